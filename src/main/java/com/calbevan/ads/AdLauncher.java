/*
 * Opens an ad's click URL in whichever app handles it, then records the click as an analytics
 * event under the caller's category and label.
 */
package com.calbevan.ads;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.calbevan.analytics.Analytics;

/**
 * Opens an ad's click url and reports the click.
 */
public class AdLauncher {

	/**
	 * Opens clickUrl in a new task and sends a "click" event of the category, labelled with label.
	 */
	public static void launch(Context context, String clickUrl, String category, String label) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(clickUrl));
		// The new-task flag is needed because the context may not be an activity, such as the
		// application context, and starting an activity from one without this flag throws.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		Analytics.sendEventWithLabel(category, "click", label);
	}
}
