/*
 * The application class, which builds the shared singletons in onCreate and hands them out through
 * static getters. These are the app context, the analytics tracker, the network request queue, and
 * an image loader backed by a bitmap cache. It also wraps the app-wide settings and ad timestamps
 * stored in PrefsStore. Every getter returns null until onCreate has run, and the image loader and
 * cache are paired, so trimming the cache affects every image load.
 */
package com.calbevan.widget;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.calbevan.analytics.BitmapLruCache;
import com.calbevan.analytics.GaLogger;
import com.calbevan.analytics.PrefsStore;
import com.calbevan.analytics.ResourceUtils;

/**
 * The application: holds the app context, the analytics tracker, the request queue and image
 * loader, and the app-wide settings and timestamps.
 */
public class AppKey extends Application {

	/**
	 * Set first in onCreate; every other static helper that needs a context reads it.
	 */
	private static Context appContext;
	private static com.google.android.gms.analytics.l tracker;
	private static RequestQueue requestQueue;
	private static ImageLoader imageLoader;
	/**
	 * The same cache instance the image loader uses, so evicting it clears the loader's memory
	 * cache.
	 */
	private static BitmapLruCache imageCache;

	/**
	 * Milliseconds of the last screen on, the last screen off and the last lockscreen start.
	 */
	public static long screenOnTime = 0;
	public static long screenOffTime = 0;
	public static long lockscreenStartTime = 0;

	/**
	 * The image cache takes an eighth of the heap.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned before the others, because the code below and the helpers it calls may read it.
		appContext = getApplicationContext();
		tracker = new com.google.android.gms.analytics.l(new GaLogger());
		requestQueue = Volley.newRequestQueue(appContext);
		// maxMemory() is in bytes, so a 256 MiB limit gives 268435456 / 8 = 33554432.
		imageCache = new BitmapLruCache((int) (Runtime.getRuntime().maxMemory() / 8));
		imageLoader = new ImageLoader(requestQueue, imageCache);
	}

	public static Context getAppContext() {
		return appContext;
	}

	public static com.google.android.gms.analytics.l getAnalyticsTracker() {
		return tracker;
	}

	public static RequestQueue getRequestQueue() {
		return requestQueue;
	}

	public static ImageLoader getImageLoader() {
		return imageLoader;
	}

	public static void trimImageLoaderCache() {
		// Evicted images are requested again the next time they are shown.
		imageCache.evictAll();
	}

	/**
	 * The lockscreen lists notifications through the notification listener, which needs API 18.
	 */
	public static boolean isLockscreenSupported() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
	}

	public static boolean isLockscreenEnabled() {
		// The lockscreen stays off until it has been enabled once.
		return PrefsStore.getBoolean(ResourceUtils.getResourceString(R.string.PREFKEY_LOCKSCREEN_ENABLED), false);
	}

	public static void setLockscreenEnabled(boolean enabled) {
		PrefsStore.putBoolean(ResourceUtils.getResourceString(R.string.PREFKEY_LOCKSCREEN_ENABLED), enabled);
	}

	public static boolean isTestMode() {
		// Unlike the settings above, this key is a literal string, not a resource.
		return PrefsStore.getBoolean("TEST_MODE", false);
	}

	public static void setTestMode(boolean testMode) {
		PrefsStore.putBoolean("TEST_MODE", testMode);
	}

	/**
	 * Milliseconds after which the next lockscreen ad may load; 0 until the first check.
	 */
	public static long getNextAdTimestamp() {
		// The ad timestamps are in milliseconds, unlike getCurrentTimeSeconds.
		return PrefsStore.getLong("NEXT_AD_TIMESTAMP", 0);
	}

	public static void setNextAdTimestamp(long timestamp) {
		PrefsStore.putLong("NEXT_AD_TIMESTAMP", timestamp);
	}

	/**
	 * Milliseconds of the last lockscreen ad; 0 when none was shown.
	 */
	public static long getLastAdTimestamp() {
		return PrefsStore.getLong("LAST_AD_TIMESTAMP", 0);
	}

	public static void setLastAdTimestamp(long timestamp) {
		PrefsStore.putLong("LAST_AD_TIMESTAMP", timestamp);
	}

	public static long getCurrentTimeSeconds() {
		// Seconds, as used by the usage upload timestamps.
		return System.currentTimeMillis() / 1000;
	}

	/**
	 * Whether uploaded logs carry their times relative to a time_offset instead of absolute.
	 */
	public static boolean isTimeOffsetEnabled() {
		return appContext.getResources().getBoolean(R.bool.time_offset_enabled);
	}

	/**
	 * The offset for a log whose earliest time is ticks seconds: that time, or now when the log has
	 * none.
	 */
	public static long toTimeOffset(long ticks) {
		// A log whose earliest time is 5000 gives 5000. A log with no times reports 0 or less and
		// gets the current seconds.
		return ticks > 0 ? ticks : getCurrentTimeSeconds();
	}
}
