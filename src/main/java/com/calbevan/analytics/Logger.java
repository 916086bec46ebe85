/*
 * Routes the app's log output to Android's log under the tag AppKey, and builds readable text for
 * intents, window parameters, system UI flags, notifications and exceptions. Debug and verbose
 * output are gated by a flag loaded lazily from PrefsStore, while info and warn always log. Both
 * error methods log and also pass a message to the object returned by
 * AppKey.getAnalyticsTracker(); error(String, Throwable) appends a summary built by
 * exceptionSummary.
 */
package com.calbevan.analytics;

import android.annotation.TargetApi;
import android.app.Notification;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.util.Log;
import android.view.View;
import android.view.WindowManager.LayoutParams;

import com.calbevan.widget.AppKey;

import java.util.ArrayList;

public class Logger {

	/**
	 * Becomes true only when the stored LOGCAT_ENABLED preference is read as true; nothing here
	 * sets it back to false.
	 */
	private static boolean loggingEnabled = false;
	/**
	 * Guards the one-time preference read in isLoggingEnabled.
	 */
	private static boolean loggingInitialized = false;
	private static long lastTimestamp = 0;
	

	
	public static boolean isLoggingEnabled() {
		// The preference is read on the first call only. A later change needs another
		// loadLoggingFlag call, which can switch logging on but never off.
		if (!Logger.loggingInitialized) {
			Logger.loadLoggingFlag();
			Logger.loggingInitialized = true;
		}
		return Logger.loggingEnabled;
	}

	public static void loadLoggingFlag() {
		// A missing key reads as false, and a stored false leaves the current flag untouched.
		boolean enabled = PrefsStore.getBoolean("LOGCAT_ENABLED", false);
		if (enabled) {
			Logger.loggingEnabled = true;
		}
	}

	public static void debug(String message) {
		// Logs when either the stored flag is on or the system allows DEBUG for the AppKey tag, so
		// a device-level log setting can enable output without the preference.
		if (isLoggingEnabled() || Log.isLoggable("AppKey", Log.DEBUG)) {
			Log.d("AppKey", message);
		}
	}

	public static void debug(String message, Throwable e) {
		if (isLoggingEnabled() || Log.isLoggable("AppKey", Log.DEBUG)) {
			Log.d("AppKey", message, e);
		}
	}

	public static void logIntent(Intent intent) {
		// The description is built on every call but printed only when debug output is enabled.
		Logger.debug(Logger.describeIntent(intent));
	}
	
	public static String describeIntent(Intent intent) {
		// A null intent gives the text "null". Otherwise each extra is appended after the intent's
		// own text; for example, one extra id=5 adds ", extra id=5".
		String description = "null";
		if (intent != null) {
			description = intent.toString();
			Bundle extras = intent.getExtras();
			if (extras != null) {
				for (String key : extras.keySet()) {
					description += ", extra " + key + "=" + extras.get(key);
				}
			}
		}
		return description;
	}

	// always log info with simple tags
	public static void info(String message) {
		Log.i("AppKey", message);
	}
	
	public static void info(String message, Throwable e) {
		Log.i("AppKey", message, e);
	}
  
	public static void verbose(String message) {
		// Unlike debug, verbose needs both the stored flag and a VERBOSE-loggable tag.
		if (isLoggingEnabled() && Log.isLoggable("AppKey", Log.VERBOSE)) {
			Log.v("AppKey", message);
		}
	}

	public static void warn(String message) {
		// Warnings log regardless of the stored flag or the tag level.
		Log.w("AppKey", message);
	}

	public static void warn(String message, Throwable e) {
		Log.w("AppKey", message, e);
	}
	
	public static void error(String message) {
		Log.e("AppKey", message);
		// Besides logging, this passes the message through the chained calls shown to the object
		// from AppKey.getAnalyticsTracker().
		AppKey.getAnalyticsTracker().a(
				(new com.google.android.gms.analytics.g()
						).a(message)
		        .a()
		        );
	}

	public static void error(String message, Throwable e) {
		Log.e("AppKey", message, e);
		String reportMessage = message;
		// Only Exception subclasses get a summary; an Error is logged with its trace but reported
		// by its message alone. Example report: "Save failed:IOException:disk full
		// (com.calbevan.analytics.ApiClient.postToApi(ApiClient.java:40))".
		if (e instanceof Exception) reportMessage += ":"+Logger.exceptionSummary((Exception) e, "com.calbevan");
		// The report carries the message plus the summary, while the Android log gets the bare
		// message and the full trace.
		AppKey.getAnalyticsTracker().a(
				(new com.google.android.gms.analytics.g()
						).a(reportMessage)
		        .a()
		        );
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static String describeWindowParams(LayoutParams params) {
		// Each set bit among the listed FLAG_ constants adds its name, in this order. Bits not
		// listed add no name but still show in the hex value.
		ArrayList<String> flags = new ArrayList<String>(1);
		if ((params.flags & LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON) != 0) flags.add("FLAG_ALLOW_LOCK_WHILE_SCREEN_ON");
		if ((params.flags & LayoutParams.FLAG_ALT_FOCUSABLE_IM) != 0) flags.add("FLAG_ALT_FOCUSABLE_IM");
		if ((params.flags & LayoutParams.FLAG_BLUR_BEHIND) != 0) flags.add("FLAG_BLUR_BEHIND");
		if ((params.flags & LayoutParams.FLAG_DIM_BEHIND) != 0) flags.add("FLAG_DIM_BEHIND");
		if ((params.flags & LayoutParams.FLAG_DISMISS_KEYGUARD) != 0) flags.add("FLAG_DISMISS_KEYGUARD");
		if ((params.flags & LayoutParams.FLAG_DITHER) != 0) flags.add("FLAG_DITHER");
		if ((params.flags & LayoutParams.FLAG_FORCE_NOT_FULLSCREEN) != 0) flags.add("FLAG_FORCE_NOT_FULLSCREEN");
		if ((params.flags & LayoutParams.FLAG_FULLSCREEN) != 0) flags.add("FLAG_FULLSCREEN");
		if ((params.flags & LayoutParams.FLAG_HARDWARE_ACCELERATED) != 0) flags.add("FLAG_HARDWARE_ACCELERATED");
		if ((params.flags & LayoutParams.FLAG_IGNORE_CHEEK_PRESSES) != 0) flags.add("FLAG_IGNORE_CHEEK_PRESSES");
		if ((params.flags & LayoutParams.FLAG_KEEP_SCREEN_ON) != 0) flags.add("FLAG_KEEP_SCREEN_ON");
		if ((params.flags & LayoutParams.FLAG_LAYOUT_INSET_DECOR) != 0) flags.add("FLAG_LAYOUT_INSET_DECOR");
		if ((params.flags & LayoutParams.FLAG_LAYOUT_IN_OVERSCAN) != 0) flags.add("FLAG_LAYOUT_IN_OVERSCAN");
		if ((params.flags & LayoutParams.FLAG_LAYOUT_IN_SCREEN) != 0) flags.add("FLAG_LAYOUT_IN_SCREEN");
		if ((params.flags & LayoutParams.FLAG_LAYOUT_NO_LIMITS) != 0) flags.add("FLAG_LAYOUT_NO_LIMITS");
		if ((params.flags & LayoutParams.FLAG_LOCAL_FOCUS_MODE) != 0) flags.add("FLAG_LOCAL_FOCUS_MODE");
		if ((params.flags & LayoutParams.FLAG_NOT_FOCUSABLE) != 0) flags.add("FLAG_NOT_FOCUSABLE");
		if ((params.flags & LayoutParams.FLAG_NOT_TOUCHABLE) != 0) flags.add("FLAG_NOT_TOUCHABLE");
		if ((params.flags & LayoutParams.FLAG_NOT_TOUCH_MODAL) != 0) flags.add("FLAG_NOT_TOUCH_MODAL");
		if ((params.flags & LayoutParams.FLAG_SCALED) != 0) flags.add("FLAG_SCALED");
		if ((params.flags & LayoutParams.FLAG_SECURE) != 0) flags.add("FLAG_SECURE");
		if ((params.flags & LayoutParams.FLAG_SHOW_WALLPAPER) != 0) flags.add("FLAG_SHOW_WALLPAPER");
		if ((params.flags & LayoutParams.FLAG_SHOW_WHEN_LOCKED) != 0) flags.add("FLAG_SHOW_WHEN_LOCKED");
		if ((params.flags & LayoutParams.FLAG_SPLIT_TOUCH) != 0) flags.add("FLAG_SPLIT_TOUCH");
		if ((params.flags & LayoutParams.FLAG_TOUCHABLE_WHEN_WAKING) != 0) flags.add("FLAG_TOUCHABLE_WHEN_WAKING");
		if ((params.flags & LayoutParams.FLAG_TRANSLUCENT_NAVIGATION) != 0) flags.add("FLAG_TRANSLUCENT_NAVIGATION");
		if ((params.flags & LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0) flags.add("FLAG_TRANSLUCENT_STATUS");
		if ((params.flags & LayoutParams.FLAG_TURN_SCREEN_ON) != 0) flags.add("FLAG_TURN_SCREEN_ON");
		if ((params.flags & LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH) != 0) flags.add("FLAG_WATCH_OUTSIDE_TOUCH");
		 // Each test overwrites type, so a value matching several constants keeps the last name,
		 // and a value matching none prints as [null].
		 String type = null;
		    if (params.type == LayoutParams.TYPE_APPLICATION) type = "TYPE_APPLICATION";
		    if (params.type == LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG) type = "TYPE_APPLICATION_ATTACHED_DIALOG";
		    if (params.type == LayoutParams.TYPE_APPLICATION_MEDIA) type = "TYPE_APPLICATION_MEDIA";
		    if (params.type == LayoutParams.TYPE_APPLICATION_PANEL) type = "TYPE_APPLICATION_PANEL";
		    if (params.type == LayoutParams.TYPE_APPLICATION_STARTING) type = "TYPE_APPLICATION_STARTING";
		    if (params.type == LayoutParams.TYPE_APPLICATION_SUB_PANEL) type = "TYPE_APPLICATION_SUB_PANEL";
		    if (params.type == LayoutParams.TYPE_BASE_APPLICATION) type = "TYPE_BASE_APPLICATION";
		    if (params.type == LayoutParams.TYPE_CHANGED) type = "TYPE_CHANGED";
		    if (params.type == LayoutParams.TYPE_INPUT_METHOD) type = "TYPE_INPUT_METHOD";
		    if (params.type == LayoutParams.TYPE_INPUT_METHOD_DIALOG) type = "TYPE_INPUT_METHOD_DIALOG";
		    if (params.type == LayoutParams.TYPE_KEYGUARD_DIALOG) type = "TYPE_KEYGUARD_DIALOG";
		    if (params.type == LayoutParams.TYPE_PHONE) type = "TYPE_PHONE";
		    if (params.type == LayoutParams.TYPE_PRIORITY_PHONE) type = "TYPE_PRIORITY_PHONE";
		    if (params.type == LayoutParams.TYPE_PRIVATE_PRESENTATION) type = "TYPE_PRIVATE_PRESENTATION";
		    if (params.type == LayoutParams.TYPE_SEARCH_BAR) type = "TYPE_SEARCH_BAR";
		    if (params.type == LayoutParams.TYPE_STATUS_BAR) type = "TYPE_STATUS_BAR";
		    if (params.type == LayoutParams.TYPE_STATUS_BAR_PANEL) type = "TYPE_STATUS_BAR_PANEL";
		    if (params.type == LayoutParams.TYPE_SYSTEM_ALERT) type = "TYPE_SYSTEM_ALERT";
		    if (params.type == LayoutParams.TYPE_SYSTEM_DIALOG) type = "TYPE_SYSTEM_DIALOG";
		    if (params.type == LayoutParams.TYPE_SYSTEM_ERROR) type = "TYPE_SYSTEM_ERROR";
		    if (params.type == LayoutParams.TYPE_SYSTEM_OVERLAY) type = "TYPE_SYSTEM_OVERLAY";
		    if (params.type == LayoutParams.TYPE_TOAST) type = "TYPE_TOAST";
		    if (params.type == LayoutParams.TYPE_WALLPAPER) type = "TYPE_WALLPAPER";
		    
		// %05X pads the flags to at least five upper-case hex digits, so 128 prints as 00080 and
		// 0x1A0000 as 1A0000.
		String str = "flags "+String.format("%05X", params.flags)+" "+flags.toString()+", params.type="+params.type+" ["+type+"], packageName="+params.packageName+", systemUiVisibility="+params.systemUiVisibility+" "+Logger.describeSystemUiFlags(params.systemUiVisibility);
		return str;
	}

	public static String describeSystemUiFlags(int flags) {
		ArrayList<String> selected = new ArrayList<String>(1);
		
		// STATUS_BAR_VISIBLE is zero, so it is matched by equality; a mask test with zero would
		// match every value.
		if (flags == View.STATUS_BAR_VISIBLE) { selected.add("STATUS_BAR_VISIBLE"); }
		// STATUS_BAR_HIDDEN and SYSTEM_UI_FLAG_LOW_PROFILE share one bit, so a value with that bit
		// lists both names: 1 gives [STATUS_BAR_HIDDEN, SYSTEM_UI_FLAG_LOW_PROFILE].
		if ((flags & View.STATUS_BAR_HIDDEN) == View.STATUS_BAR_HIDDEN) { selected.add("STATUS_BAR_HIDDEN"); }
	    if ((flags & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) { selected.add("SYSTEM_UI_FLAG_HIDE_NAVIGATION"); }
	    if ((flags & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) == View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) { selected.add("SYSTEM_UI_FLAG_IMMERSIVE_STICKY"); }
	    if ((flags & View.SYSTEM_UI_FLAG_IMMERSIVE) == View.SYSTEM_UI_FLAG_IMMERSIVE) { selected.add("SYSTEM_UI_FLAG_IMMERSIVE"); }
	    if ((flags & View.SYSTEM_UI_FLAG_LOW_PROFILE) == View.SYSTEM_UI_FLAG_LOW_PROFILE) { selected.add("SYSTEM_UI_FLAG_LOW_PROFILE"); }
	    if ((flags & View.SYSTEM_UI_FLAG_LAYOUT_STABLE) == View.SYSTEM_UI_FLAG_LAYOUT_STABLE) { selected.add("SYSTEM_UI_FLAG_LAYOUT_STABLE"); }
	    if ((flags & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) == View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) { selected.add("SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN"); }
	    if ((flags & View.SYSTEM_UI_FLAG_FULLSCREEN) == View.SYSTEM_UI_FLAG_FULLSCREEN) { selected.add("SYSTEM_UI_FLAG_FULLSCREEN"); }
	    if ((flags & View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION) == View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION) { selected.add("SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION"); }
		return selected.toString();
	}

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	public static String describeNotification(StatusBarNotification sbn) {
    	// A null notification record yields null; otherwise the text always starts with the
    	// package name.
    	String description = null;
    	if (sbn != null) {
    		Notification notification = sbn.getNotification();
			description = "sbn.getPackageName="+sbn.getPackageName();
			String priority = null;
			if (sbn.getNotification() != null) {
				// Priorities outside the five named constants add no priority part. Priority and
				// ticker text are both skipped when the record holds no Notification.
				if (notification.priority == Notification.PRIORITY_MAX) priority = "PRIORITY_MAX";
				if (notification.priority == Notification.PRIORITY_HIGH) priority = "PRIORITY_HIGH";
				if (notification.priority == Notification.PRIORITY_DEFAULT) priority = "PRIORITY_DEFAULT";
				if (notification.priority == Notification.PRIORITY_LOW) priority = "PRIORITY_LOW";
				if (notification.priority == Notification.PRIORITY_MIN) priority = "PRIORITY_MIN";
				if (priority != null) description += ", .priority="+priority;
				description += ", .tickerText="+sbn.getNotification().tickerText;
			}
			description += ", .isOngoing="+sbn.isOngoing();
			description += ", .isClearable="+sbn.isClearable();
			description += ", .getPostTime="+Utils.formatTime(sbn.getPostTime());
    	}
		return description;
	}

    /**
     * Builds "Name:message (frame)". Name is the simple class of the deepest cause, but message
     * and frame come from e itself, and frame is the first stack entry whose class name starts
     * with classPrefix. For example, RuntimeException("wrap", ioException) thrown in com.calbevan
     * code gives "IOException:wrap (" plus that frame and ")".
     */
    private static String exceptionSummary(Exception e, String classPrefix) {
        try {
        	if (e == null) {
        		return "null exception";
        	} else {
        		String exceptionClassName = "";
        		Throwable t = e;
        		try {
        			// walk to the bottom of the cause chain to get the original exception class name
        			while (t.getCause() != null) t = t.getCause();
        			exceptionClassName = t.getClass().getSimpleName();
        		} catch (Exception ee) {}
	            try {
	            	String exceptionName = exceptionClassName == null ? "" : exceptionClassName;
	            	String exceptionMessage = null;
	            	try {
	            		exceptionMessage=e.getMessage();
	        		} catch (Exception ee) {}
	        		exceptionMessage = (exceptionMessage == null ? "" : exceptionMessage);
	            	String culprit = null;
	            	StackTraceElement[] stackElements = e.getStackTrace();
	            	// Frames run from the throw point outward, so the first match is the innermost
	            	// frame in classPrefix code. If no frame matches, a fixed note takes its
	            	// place.
	            	for (int i=0;i<stackElements.length;i++) {
	            		StackTraceElement stackElement = stackElements[i];
	            		if (stackElement.getClassName().startsWith(classPrefix)) {
	            			culprit = stackElement.toString();
	            			break;
	            		}
	            	}
					return exceptionName+":"+exceptionMessage+" ("+(culprit == null ? "no stack elements match package prefix" : culprit)+")";
				} catch (Exception ee) {
					// A failure while summarizing yields this fixed text instead of an exception.
					return "Exception while generating exception summary";
				}
			}
		} catch (Exception e2) {
			return "Exception while generating exception summary";
		}
    }
}
