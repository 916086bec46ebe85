package com.calbevan.locker;

import android.service.notification.StatusBarNotification;

/**
 *  Callback indicating that a new notification has been posted.
 */
public interface NotificationPostListener {
	/**
	 * Callback for when a notification is posted.
	 * @param sbn The posted <code>StatusBarNotification</code>.
	 */
	void onNotificationPosted(StatusBarNotification sbn);
}
