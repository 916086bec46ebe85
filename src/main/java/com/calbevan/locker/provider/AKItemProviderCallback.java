/*
 * The channel through which a provider hands its new items to the lockscreen list.
 */
package com.calbevan.locker.provider;

import com.calbevan.locker.notifications.NotificationInfo;

/**
 * Receives the items that a provider posts into the lockscreen list.
 */
public interface AKItemProviderCallback {
	/**
	 * The item's provider and contentItem fields should be set so the list can render and release
	 * it.
	 */
	void onNewAKItemPosted(NotificationInfo newItem);
}
