/*
 * Sends one daily summary through the AppKey tracker on a worker thread, then zeroes the counters
 * it sent and writes the send timestamp again. Each counter is read from PrefsStore while the
 * chain is built, so the values sent are those present when run executes, not when the task was
 * created.
 */
package com.calbevan.analytics;

import com.calbevan.locker.shortcuts.ShortcutHelper;
import com.calbevan.widget.AppKey;

final class DailyMetricsTask implements Runnable {
	/**
	 * The time Analytics stored as the last send when it started this task.
	 */
	final long timestampMillis;
					
	DailyMetricsTask(long timestampMillis) {
		this.timestampMillis = timestampMillis;
	}
	
	@Override
	public void run() {
		com.google.android.gms.analytics.l t = AppKey.getAnalyticsTracker();

        // Index 6 carries the current shortcut count and index 7 a fixed 1, neither of which comes
        // from a daily counter. The other seven indexes reuse the METRIC_ constants as their
        // numbers.
        t.a(new com.google.android.gms.analytics.f()
	        .a("fullday")
	        .b("elapsed")
	        .a(Analytics.METRIC_LOCKSCREEN_LOADS, Analytics.getDailyMetric(Analytics.METRIC_LOCKSCREEN_LOADS))
	        .a(Analytics.METRIC_UNLOCKS, Analytics.getDailyMetric(Analytics.METRIC_UNLOCKS))
	        .a(Analytics.METRIC_UNLOCKS_NOTIFICATION, Analytics.getDailyMetric(Analytics.METRIC_UNLOCKS_NOTIFICATION))
	        .a(Analytics.METRIC_UNLOCKS_SHORTCUT, Analytics.getDailyMetric(Analytics.METRIC_UNLOCKS_SHORTCUT))
	        .a(Analytics.METRIC_NOTIFICATION_CLEAR, Analytics.getDailyMetric(Analytics.METRIC_NOTIFICATION_CLEAR))
	        .a(6, ShortcutHelper.countShortcuts())
	        .a(7, 1f) // constant value
	        .a(Analytics.METRIC_NOTIFICATION_EXPAND, Analytics.getDailyMetric(Analytics.METRIC_NOTIFICATION_EXPAND))
	        .a(Analytics.METRIC_SCREEN_ON, Analytics.getDailyMetric(Analytics.METRIC_SCREEN_ON))
	        .a());   

        
        // Reset the metrics that we just sent
        Analytics.resetDailyMetric(Analytics.METRIC_LOCKSCREEN_LOADS);
        // Only the seven counters read above are reset, because the values at indexes 6 and 7 are
        // not stored counters.
        Analytics.resetDailyMetric(Analytics.METRIC_UNLOCKS);
        Analytics.resetDailyMetric(Analytics.METRIC_UNLOCKS_NOTIFICATION);
        Analytics.resetDailyMetric(Analytics.METRIC_UNLOCKS_SHORTCUT);
        Analytics.resetDailyMetric(Analytics.METRIC_NOTIFICATION_CLEAR);
        Analytics.resetDailyMetric(Analytics.METRIC_NOTIFICATION_EXPAND);
        Analytics.resetDailyMetric(Analytics.METRIC_SCREEN_ON);
        
        // Update the timestamp for the most recently sent Metrics
		PrefsStore.putLong("LAST_DAILY_METRIC_TIMESTAMP", timestampMillis);
	}

}
