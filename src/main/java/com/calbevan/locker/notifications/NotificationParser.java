/*
 * Copies what the lockscreen list needs out of a posted notification into a new NotificationInfo:
 * the ids used for matching, the texts, the pictures and the icons. Steps that vary by API level
 * are guarded, and a failed icon lookup leaves that icon null instead of losing the whole entry.
 * The result has no provider, so the list treats it as an ordinary notification.
 */
package com.calbevan.locker.notifications;

import android.annotation.TargetApi;
import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;

import com.calbevan.widget.AppKey;

/**
 * Turns a status bar notification into a NotificationInfo: its ids, texts, lines, pictures, icons,
 * time and content intent.
 */
@TargetApi(Build.VERSION_CODES.M)
public class NotificationParser {

	public static NotificationInfo parse(StatusBarNotification sbn) {
		Context context = AppKey.getAppContext();
		NotificationInfo ni = new NotificationInfo();
		ni.statusBarNotification = sbn;
		ni.packageName = sbn.getPackageName();
		ni.tag = sbn.getTag();
		ni.id = sbn.getId();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
			// getKey exists only from API 20; before that the key stays null and equality falls
			// back to package, tag and id.
			ni.key = sbn.getKey();
		}
		ni.postTime = sbn.getPostTime();
		Notification n = sbn.getNotification();
		if (n != null) {
			Bundle extras = n.extras;
			ni.title = extras.getCharSequence(Notification.EXTRA_TITLE);
			// The expanded big text is preferred, and the short text is used only when there is
			// none.
			ni.message = extras.getCharSequence(Notification.EXTRA_BIG_TEXT);
			if (ni.message == null) {
				ni.message = extras.getCharSequence(Notification.EXTRA_TEXT);
			}
			// Set only by notifications that show separate lines, otherwise null.
			ni.textLines = extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
			ni.picture = toBitmap(extras.get(Notification.EXTRA_PICTURE), context);
			ni.largeIcon = toBitmap(extras.get(Notification.EXTRA_LARGE_ICON), context);
			// When the notification does not say, the time is shown only if it has a nonzero when.
			ni.showWhen = extras.getBoolean(Notification.EXTRA_SHOW_WHEN, n.when != 0);
			ni.contentIntent = n.contentIntent;
			try {
				// The small icon is a resource of the posting app, so it has to be loaded through
				// a context for that package.
				Context appContext = context.createPackageContext(ni.packageName, 0);
				// From API 23 the small icon is an Icon object; before that it is a resource id in
				// n.icon.
				ni.smallIcon = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? n.getSmallIcon().loadDrawable(appContext)
						: appContext.getResources().getDrawable(n.icon);
			} catch (Exception e) {
				ni.smallIcon = null;
			}
		}
		try {
			// The posting app's own icon is looked up separately, as a fallback when there is no
			// large icon.
			ni.icon = context.getPackageManager().getApplicationIcon(ni.packageName);
		} catch (Exception e) {
			ni.icon = null;
		}
		return ni;
	}

	/**
	 * A bitmap extra may be stored as a Bitmap or, from API 23, as an Icon.
	 */
	private static Bitmap toBitmap(Object extra, Context context) {
		// Only a BitmapDrawable yields a bitmap. An Icon that loads into another kind of drawable,
		// or any other value, gives null.
		if (extra instanceof Icon) {
			extra = ((Icon) extra).loadDrawable(context);
		}
		if (extra instanceof BitmapDrawable) {
			extra = ((BitmapDrawable) extra).getBitmap();
		}
		return extra instanceof Bitmap ? (Bitmap) extra : null;
	}
}
