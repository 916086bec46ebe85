/*
 * Passes each removed status-bar notification straight to the owning fragment's
 * removeNotification, with no filtering or checks here.
 */
package com.calbevan.locker;

import android.service.notification.StatusBarNotification;

class NotificationRemovedHandler implements NotificationRemoveListener {
    final NotificationListFragment fragment;

    NotificationRemovedHandler(NotificationListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        fragment.removeNotification(sbn);
    }
}
