/*
 * Data-set observer that logs each change it is told about and then asks the owning fragment to
 * recompute its background dim.
 */
package com.calbevan.locker;

import android.database.DataSetObserver;

import com.calbevan.analytics.Logger;

class NotificationListObserver extends DataSetObserver {
    final NotificationListFragment fragment;

    NotificationListObserver(NotificationListFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onChanged() {
        super.onChanged();
        Logger.debug(fragment.logTag + ".notificationListObserver called");
        fragment.updateBackgroundDim();
    }
}
