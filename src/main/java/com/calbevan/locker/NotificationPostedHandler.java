/*
 * Passes each posted status-bar notification straight to the owning fragment's addItem, with no
 * filtering or checks here.
 */
package com.calbevan.locker;

import android.service.notification.StatusBarNotification;

class NotificationPostedHandler implements NotificationPostListener {
    final NotificationListFragment fragment;

    NotificationPostedHandler(NotificationListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        fragment.addItem(sbn);
    }
}
