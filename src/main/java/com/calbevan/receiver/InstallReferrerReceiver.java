/*
 * Stores the "referrer" extra in PrefsStore under INSTALL_REFERRER when it is present. It then
 * announces receipt with an app broadcast and passes the same intent to Google Analytics'
 * CampaignTrackingReceiver so campaign tracking sees it too.
 */
package com.calbevan.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calbevan.analytics.Logger;
import com.calbevan.analytics.PrefsStore;
import com.google.android.gms.analytics.CampaignTrackingReceiver;

public class InstallReferrerReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.debug("InstallReferrerReceiver.onReceive Called");
		String referralCode = intent.getStringExtra("referrer");
		Logger.debug("INSTALL_REFERRER = "+referralCode);
		if (referralCode != null) {
			Logger.debug("INSTALL_REFERRER = "+referralCode);
			PrefsStore.putString("INSTALL_REFERRER", referralCode);
		}
		// Sent even when no referrer extra arrived, so listeners must read PrefsStore to learn
		// whether one was stored.
		context.sendBroadcast(new Intent("com.calbevan.app.REFERRER_RECEIVED"));
		new CampaignTrackingReceiver().onReceive(context,intent);
	}
}
