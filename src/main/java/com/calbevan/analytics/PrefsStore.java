/*
 * Wraps reads and writes of typed values in the app-private SharedPreferences file APPKEY_PREFS,
 * fetching it from the application context on every call. Each put commits synchronously on the
 * calling thread and ignores the returned success flag. KeyguardUtils and Logger keep their
 * settings here.
 */
package com.calbevan.analytics;

import android.content.Context;
import android.content.SharedPreferences;

import com.calbevan.widget.AppKey;

public class PrefsStore {
	
	public static boolean getBoolean(String key, boolean defaultValue) {
		SharedPreferences settings = AppKey.getAppContext().getSharedPreferences("APPKEY_PREFS", Context.MODE_PRIVATE);
		return settings.getBoolean(key, defaultValue);
	}
	
	public static String getString(String key, String defaultValue) {
		SharedPreferences settings = AppKey.getAppContext().getSharedPreferences("APPKEY_PREFS", Context.MODE_PRIVATE);
		return settings.getString(key, defaultValue);
	}
	
	/**
	 * Reading a key stored with another type throws ClassCastException; a missing key returns
	 * defaultValue.
	 */
	public static long getLong(String key, long defaultValue) {
		SharedPreferences settings = AppKey.getAppContext().getSharedPreferences("APPKEY_PREFS", Context.MODE_PRIVATE);
		return settings.getLong(key, defaultValue);
	}

	public static void putBoolean(String key, boolean value) {
		SharedPreferences settings = AppKey.getAppContext().getSharedPreferences("APPKEY_PREFS", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}
	
	public static void putString(String key, String value) {
		SharedPreferences settings = AppKey.getAppContext().getSharedPreferences("APPKEY_PREFS", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(key, value);
		editor.commit();
	}
	
	public static void putLong(String key, long value) {
		SharedPreferences settings = AppKey.getAppContext().getSharedPreferences("APPKEY_PREFS", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong(key, value);
		editor.commit();
	}
	
	/**
	 * Returns the whole map as text, such as {KEYGUARD_TYPE=2}, or null if reading fails.
	 */
	public static String dumpAll() {
		SharedPreferences settings = AppKey.getAppContext().getSharedPreferences("APPKEY_PREFS", Context.MODE_PRIVATE);
		String dump = null;
		try {
			dump = settings.getAll().toString();
		} catch (Exception e) {
		}
		return dump;
	}
	
}
