/*
 * One entry in the lockscreen list, built from a posted notification or by a provider. equals and
 * hashCode decide when two entries are the same row: by key when either has one, otherwise by
 * package, tag and id. clone gives a shallow copy, so bitmaps, drawables and intents stay shared.
 */
package com.calbevan.locker.notifications;

import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.service.notification.StatusBarNotification;

import com.calbevan.locker.provider.AKContentItem;
import com.calbevan.locker.provider.AKItemProvider;

/**
 * One row of the lockscreen list: a parsed status bar notification, a tutorial card or an item of a
 * provider. Two items are equal when their keys are equal, or, without keys, their package, tag and
 * id are.
 */
public class NotificationInfo implements Cloneable {
	public StatusBarNotification statusBarNotification;
	public String packageName;
	public String tag;
	/**
	 * The poster's notification id, used for matching only when neither item has a key.
	 */
	public int id;
	public String key;
	/**
	 * Set on tutorial cards only: the card's preference name.
	 */
	public String tutorialType;
	public CharSequence title;
	public CharSequence message;
	public CharSequence[] textLines;
	public Bitmap largeIcon;
	public Bitmap picture;
	/**
	 * The posting app's icon, shown when there is no large icon.
	 */
	public Drawable icon;
	public Drawable smallIcon;
	/**
	 * Milliseconds since the epoch.
	 */
	public long postTime;
	public boolean showWhen;
	public PendingIntent contentIntent;
	/**
	 * Set on provider items, which render and open themselves.
	 */
	public AKItemProvider provider;
	public AKContentItem contentItem;
	/**
	 * 0 collapsed, 1 expanded; the adapter's view type.
	 */
	public int viewState = 0;
	/**
	 * Set by the adapter when the row has more to show when expanded.
	 */
	public boolean sticky = false;

	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			// Unreachable while the class implements Cloneable.
			throw new AssertionError(e);
		}
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof NotificationInfo)) {
			return false;
		}
		NotificationInfo other = (NotificationInfo) o;
		// If either item has a key, both must carry the same key, so a keyed item never equals an
		// unkeyed one.
		if (key != null || other.key != null) {
			return key != null && key.equals(other.key);
		}
		return id == other.id && same(packageName, other.packageName) && same(tag, other.tag);
	}

	private static boolean same(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	@Override
	public int hashCode() {
		// Consistent with equals: keyed items hash by key, and unkeyed items that are equal share
		// an id.
		return key != null ? key.hashCode() : id;
	}

	@Override
	public String toString() {
		// The message is left out, so logs show which row it was but not its text.
		return "title=" + title + ", package=" + packageName + ", key=" + key + ", viewState=" + viewState;
	}
}
