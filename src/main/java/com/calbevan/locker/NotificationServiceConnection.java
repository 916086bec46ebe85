package com.calbevan.locker;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.calbevan.analytics.Logger;

/**
 * Gives the fragment a direct reference to the listener service once bound, then loads
 * notifications.
 */
class NotificationServiceConnection implements ServiceConnection {
    final NotificationListFragment fragment;

    NotificationServiceConnection(NotificationListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        Logger.debug("notificationListFragment..onServiceConnected Called");
        // This is called when the connection with the service has been
        // established; the binder is cast to its concrete class to
        // reach the service directly.
        fragment.listenerService = ((ServiceBinder) service).getService();
        // Loading waits until listenerService is set, so it never runs against a null service.
        fragment.loadNotifications();
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        Logger.debug("notificationListFragment..onServiceDisconnected Called");
        // This is called when the connection with the service has been
        // unexpectedly disconnected.
        fragment.listenerService = null;
    }
}
