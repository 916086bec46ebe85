/*
 * Lets an item bring its own row view and its own open action in place of a notification's.
 */
package com.calbevan.locker.provider;

import android.view.View;
import android.view.ViewGroup;

import com.calbevan.locker.notifications.NotificationInfo;

/**
 * Renders and opens the list items that it posted.
 */
public interface AKItemProvider {
	View getView(ViewGroup parent, NotificationInfo item);

	/**
	 * Opens the item on a right swipe; true when it was opened and may leave the list.
	 */
	boolean onSwipeOpen(NotificationInfo item);
}
