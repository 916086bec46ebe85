/*
 * Turns swipe gestures on the notification list into actions: a left swipe dismisses and cancels
 * the notification, and a right swipe opens it. Both directions look up the item through the
 * fragment's adapter using the first swiped position. Tutorial items go to the fragment's tutorial
 * handler. Other items are removed from the fragment's list before anything is sent to the
 * listener service the fragment holds. Cancel and send failures are logged and not rethrown, so a
 * row can leave the list while its system notification remains.
 */
package com.calbevan.locker;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.widget.ListView;

import com.calbevan.analytics.Analytics;
import com.calbevan.analytics.Logger;
import com.calbevan.locker.notifications.NotificationInfo;
import com.calbevan.widget.AppKey;
import com.libs.TouchCallback;

class NotificationSwipeHandler implements TouchCallback {
    final NotificationListFragment fragment;

    NotificationSwipeHandler(NotificationListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean isSwipeable(int position) {
        // Every row can be swiped, tutorial rows included; the swipe callbacks below tell them
        // apart.
        return true;
    }

    @Override
    public void onSwipeLeft(ListView lv, int[] position) {
        // Only the first entry of the position array is handled, and any further swiped positions
        // are ignored.
        int pos = position[0];
        NotificationInfo ni = (NotificationInfo) fragment.adapter.getItem(pos);
        Logger.verbose(fragment.logTag + ".onSwipeLeft " +
                "ni.sbn=" + ni.statusBarNotification +
                ", ni.packagename=" + ni.packageName +
                ", ni.tag=" + ni.tag +
                ", ni.id=" + ni.id +
                ", ni.tutorialType=" + ni.tutorialType);
        // Tutorial rows are not real notifications, so nothing is removed or cancelled here; the
        // fragment decides what a left swipe means.
        if (ni.tutorialType != null) {
            fragment.onTutorialAction(pos, ni, SwipeDirection.LEFT);
            return;
        }
        // The row is removed first, so it leaves the list even when the item has no status-bar
        // notification or the cancel below throws.
        fragment.removeItem(pos);
        // Close is same as cancel()
        if (ni.statusBarNotification != null) {
            try {
                // From Lollipop on a notification is cancelled by its key; older platforms
                // identify it by package, tag and id.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    fragment.listenerService.cancelNotification(ni.key);
                } else {
                    fragment.listenerService.cancelNotification(ni.packageName, ni.tag, ni.id);
                }
                // The clear metric is counted only when the cancel call did not throw.
                Analytics.incrementMetric(Analytics.METRIC_NOTIFICATION_CLEAR);
            } catch (Exception e) {
                Logger.error("Exception canceling notification - " + ni.toString());
            }
        }
    }


    @Override
    public void onSwipeRight(ListView lv, int[] position) {
        int pos = position[0];
        NotificationInfo ni = (NotificationInfo) fragment.adapter.getItem(pos);
        Logger.verbose(fragment.logTag + ".onSwipeRight " +
                "ni.sbn=" + ni.statusBarNotification +
                ", ni.packagename=" + ni.packageName +
                ", ni.tag=" + ni.tag +
                ", ni.id=" + ni.id +
                ", ni.tutorialType=" + ni.tutorialType);
        if (ni.tutorialType != null) {
            // if it is a tutorial then check for tutorial action
            fragment.onTutorialAction(pos, ni, SwipeDirection.RIGHT);
            return;
        }
        // A provider handles opening its own item, and the row stays in the list when onSwipeOpen
        // returns false.
        if (ni.provider != null) {
            if (ni.provider.onSwipeOpen(ni)) {
                fragment.removeItem(pos);
            }
        } else {
            // Without a provider the row is always removed, and then the content intent is fired
            // if there is one.
            fragment.removeItem(pos);
            // Open is same as execute contentIntent
            if (ni.contentIntent != null) {
                try {
                    Intent notificationIntent = new Intent();
                    // This intent is passed as fill-in data for the pending intent and asks for a
                    // new task with the home screen behind it.
                    notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
                    // Request code is 0; the unlock metric is counted only if send did not throw
                    // CanceledException.
                    ni.contentIntent.send(AppKey.getAppContext(), 0, notificationIntent);
                    Analytics.incrementMetric(Analytics.METRIC_UNLOCKS_NOTIFICATION);
                } catch (PendingIntent.CanceledException e) {
                    Logger.error("CanceledException thrown when executing a pendingIntent from " + ni.packageName);
                }
            }
            // If NotificationFlag.AUTO_CANCEL is set then close() it as well
            if (ni.statusBarNotification != null) {
                // Auto-cancel notifications are also cancelled after they are opened, matching
                // what a tap would do. Failures are only logged, and the clear metric is not
                // counted on this path.
                if ((ni.statusBarNotification.getNotification().flags & android.app.Notification.FLAG_AUTO_CANCEL)
                        != 0) {
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            fragment.listenerService.cancelNotification(ni.key);
                        } else {
                            fragment.listenerService.cancelNotification(ni.packageName, ni.tag, ni.id);
                        }
                    } catch (Exception e) {
                        Logger.error("Exception canceling notification - " + ni.toString());
                    }
                }
            }
        }
    }
}
