/*
 * Counts app events per metric in persistent preferences and, at most once every 24 hours, hands
 * the accumulated counts to a background DailyMetricsTask that sends and clears them.
 * incrementMetric is the entry point: it bumps the counter, records the first lockscreen load,
 * then checks the last-send timestamp. Screen views and events go through the tracker from AppKey,
 * and screen views also carry device and state flags gathered by the private helpers. The public
 * methods synchronize on the class, so concurrent calls to them run one at a time.
 */
package com.calbevan.analytics;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

import com.calbevan.widget.AppKey;

import java.util.Date;

public class Analytics {
	public static final int METRIC_LOCKSCREEN_LOADS = 1;
	public static final int METRIC_NOTIFICATION_CLEAR = 2;
	public static final int METRIC_UNLOCKS = 3;
	public static final int METRIC_UNLOCKS_NOTIFICATION = 4;
	public static final int METRIC_UNLOCKS_SHORTCUT = 5;
	public static final int METRIC_NOTIFICATION_EXPAND = 8;
	public static final int METRIC_SCREEN_ON = 9;

	
	/**
	 * In-process copy of the USER_TRIED_LOCKSCREEN preference, set by markLockscreenTried so that
	 * preference is written at most once per process.
	 */
	private static boolean lockscreenTried = false;
	
	public static synchronized void incrementMetric(int metric) {
		
		// Only values 1 through 9 pass, and anything else is logged and not counted. Values 6 and
		// 7 pass the check although no constant names them, and they get an empty name in the
		// debug log.
		if ((metric < METRIC_LOCKSCREEN_LOADS) || (metric > METRIC_SCREEN_ON)) {
			Logger.error("Analytics.incrementMetric metric=" + metric + " is out of range");
		}
		else {
			if (metric == METRIC_LOCKSCREEN_LOADS) {
				markLockscreenTried();
			}
			
			// Each metric has its own long counter in PrefsStore. For example, METRIC_UNLOCKS (3)
			// uses key DAILY_METRIC3, and because a missing key reads as 0, the first increment
			// stores 1.
			String key = "DAILY_METRIC" + Integer.toString(metric);
			long metricValue = PrefsStore.getLong(key, 0) + 1;
			PrefsStore.putLong(key, metricValue);
			
			// This runs after the new count is stored, so a count that triggers a send includes
			// the event that triggered it.
			sendMetricsIfDue();

			if (Logger.isLoggingEnabled()) {
				String metricName = "";
				switch (metric) {
				case METRIC_LOCKSCREEN_LOADS:
					metricName = "METRIC_LOCKSCREEN_LOADS";
					break;
				case METRIC_NOTIFICATION_CLEAR:
					metricName = "METRIC_NOTIFICATION_CLEAR";
					break;
				case METRIC_UNLOCKS:
					metricName = "METRIC_UNLOCKS";
					break;
				case METRIC_UNLOCKS_NOTIFICATION:
					metricName = "METRIC_UNLOCKS_NOTIFICATION";
					break;
				case METRIC_UNLOCKS_SHORTCUT:
					metricName = "METRIC_UNLOCKS_SHORTCUT";
					break;
				case METRIC_NOTIFICATION_EXPAND:
					metricName = "METRIC_NOTIFICATION_EXPAND";
					break;
				case METRIC_SCREEN_ON:
					metricName = "METRIC_SCREEN_ON";
					break;
				}
				Logger.debug("Analytics.incrementMetric " + metricName + " incremented to " + metricValue);
			}
		}
	}
	
	/**
	 * Decides from LAST_DAILY_METRIC_TIMESTAMP whether a daily send is due. In this class it is
	 * reached only from incrementMetric, so a send happens only when some metric is counted, not
	 * on a timer.
	 */
	private static synchronized void sendMetricsIfDue() {
		long now = new Date().getTime();
		long lastTimestamp = PrefsStore.getLong("LAST_DAILY_METRIC_TIMESTAMP", 0);
		boolean send = false;
		// A stored 0 means there is no timestamp yet, so the first call only starts the 24-hour
		// window and sends nothing.
		if (lastTimestamp == 0) {
			Logger.debug("Analytics.sendMetrics timestamp initialized");
			PrefsStore.putLong("LAST_DAILY_METRIC_TIMESTAMP", now);
		}
		else {
			// 1000*60*60*24 = 86,400,000 ms, which fits in an int. Example: with the last send at
			// 08:00, a count at 07:59 the next day skips, while one at 08:30 sends and moves the
			// window start to 08:30.
			if (now - lastTimestamp >= 1000 * 60 * 60 * 24) /* 24 hours */ {
				Logger.debug("Analytics.sendMetrics preparing to send Metrics");
				PrefsStore.putLong("LAST_DAILY_METRIC_TIMESTAMP", now);
				send = true;
			} else {
				Logger.debug("Analytics.sendMetrics " + Utils.formatDuration(now - lastTimestamp) + " since last send, skipping");
			}
		}
		
		if (send) {
			// Runs off the caller's thread. now is already the last-send time, so increments made
			// while the task runs start no second one; the task stores it again when it finishes.
			new Thread(new DailyMetricsTask(now)).start();
		}		
	}

	/**
	 * Returns the stored long counter widened to float, which is the form DailyMetricsTask passes
	 * with each index.
	 */
	static float getDailyMetric(int metric) {
		return PrefsStore.getLong("DAILY_METRIC" + Integer.toString(metric), 0);
	}

	/**
	 * Stores 0 rather than removing the key; getDailyMetric reads a missing key and a 0 the same
	 * way.
	 */
	static void resetDailyMetric(int metric) {
		PrefsStore.putLong("DAILY_METRIC" + Integer.toString(metric), 0);
	}
	
	public static synchronized void sendScreenView(String screen) {
		Logger.debug("Analytics.sendScreenView Called. screen=" + screen);
					
		// send the screen name
		com.google.android.gms.analytics.l t = AppKey.getAnalyticsTracker();
		t.a(screen);
		
		// send custom dimensions
		com.google.android.gms.analytics.i dimensionBuilder = new com.google.android.gms.analytics.i();
		// Indexes 4 and 5 are set only when their value is non-null. The other five always get a
		// string: flags as "true" or "false", and the SDK level as decimal text, e.g. "21".
		dimensionBuilder.a(1, getSupportedFlag());
		dimensionBuilder.a(2, getTabletFlag());
		dimensionBuilder.a(3, Integer.toString(Build.VERSION.SDK_INT));

		String uiState = KeyguardUtils.getKeyguardType();
		if (uiState != null) {
			dimensionBuilder.a(4, uiState);
		}
		
		String referrerTag = Utils.getReferrerTag();
		if (referrerTag != null) {
			dimensionBuilder.a(5, referrerTag);
		}
		
		dimensionBuilder.a(6, getMusicActiveFlag());
		dimensionBuilder.a(7, getLockscreenTriedFlag());

		
		t.a(dimensionBuilder.a());
		
	}

	/**
	 * sendEvent and sendEventWithLabel differ only in the extra c(eventLabel) call, and both fetch
	 * the tracker from AppKey on each call.
	 */
	public static synchronized void sendEvent(String eventCategory, String eventAction) {
		Logger.debug("Analytics.sendEvent Called. category=" + eventCategory + ", action=" + eventAction);
		com.google.android.gms.analytics.l t = AppKey.getAnalyticsTracker();
        t.a(new com.google.android.gms.analytics.f()
	        .a(eventCategory)
	        .b(eventAction)
	        .a());   
	}
	
	public static synchronized void sendEventWithLabel(String eventCategory, String eventAction, String eventLabel) {
		Logger.debug("Analytics.sendEvent Called. category=" + eventCategory + ", action=" + eventAction + ", label=" + eventLabel);
		com.google.android.gms.analytics.l t = AppKey.getAnalyticsTracker();
        t.a(new com.google.android.gms.analytics.f()
	        .a(eventCategory)
	        .b(eventAction)
	        .c(eventLabel)
	        .a());   
	}
	
	private static String getSupportedFlag() {
		return (AppKey.isLockscreenSupported() ? "true" : "false");
	}

	private static String getTabletFlag() {
		return (DeviceInfo.isTablet() ? "true" : "false");
	}

	/**
	 * Falls back to "false" if the audio service lookup or the query throws, so the screen view is
	 * still built.
	 */
	private static String getMusicActiveFlag() {
		String result = "false";
		try {
			AudioManager am = (AudioManager)AppKey.getAppContext().getSystemService(Context.AUDIO_SERVICE);
			result = (am.isMusicActive() ? "true" : "false");
		}
		catch (Exception ex) {
		}
		return result;
	}
	
	private static void markLockscreenTried() {
		if (!Analytics.lockscreenTried)	{
			PrefsStore.putBoolean("USER_TRIED_LOCKSCREEN", true);
			Analytics.lockscreenTried = true;
		}
	}
	
	private static String getLockscreenTriedFlag() {
		// True if the flag was marked in this process or in an earlier one through the saved
		// preference, so the flag survives a restart.
		boolean result = Analytics.lockscreenTried || PrefsStore.getBoolean("USER_TRIED_LOCKSCREEN", false);
		return (result ? "true" : "false");
	}

}
