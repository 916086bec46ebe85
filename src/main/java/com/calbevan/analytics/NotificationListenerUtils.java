package com.calbevan.analytics;

import android.provider.Settings;

import com.calbevan.widget.AppKey;

public class NotificationListenerUtils {

	// Checks to see if this specific app has access to Notification Listeners.
	public static boolean isNotificationListenerEnabled() {
		// Returns false when the setting is absent. The check is a substring match on the
		// setting's text.
		String enabledListeners = Settings.Secure.getString(AppKey.getAppContext().getContentResolver(), "enabled_notification_listeners");
		String packageName = AppKey.getAppContext().getPackageName();
		if (enabledListeners != null && enabledListeners.contains(packageName)) {
			return true;
		} else {
			return false;
		}
	}
}
