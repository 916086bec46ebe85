package com.calbevan.locker;

import android.service.notification.StatusBarNotification;

/**
 * Callback indicating that an existing notification has been removed.
 */
public interface NotificationRemoveListener {	
	/**
	 * Callback for when a notification is removed.
	 * @param sbn The removed <code>StatusBarNotification</code>.
	 */
	void onNotificationRemoved(StatusBarNotification sbn);
}
