/*
 * Content that the list tells to let go of its resources once its item is gone.
 */
package com.calbevan.locker.provider;

/**
 * The content behind a provider's list item, released when the item leaves the list.
 */
public interface AKContentItem {
	void onUnload();
}
