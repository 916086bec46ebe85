/*
 * Runnable that pushes the fragment's current item list into its adapter whenever it is run.
 */
package com.calbevan.locker;

class ListRefreshTask implements Runnable {
    final NotificationListFragment fragment;

    ListRefreshTask(NotificationListFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void run() {
        fragment.adapter.updateItems(fragment.items);
    }
}
