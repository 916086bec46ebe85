/*
 * Static helpers for the rest of the app, most of them reading the package manager, resources or
 * display metrics through the application context held by AppKey. They keep no state of their own,
 * so they can be called in any order once AppKey has been created. Others read the install
 * referrer from shared preferences, format times and durations, and tidy JSON fields and ids.
 */
package com.calbevan.analytics;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import com.calbevan.widget.AppKey;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * Small helpers shared by the app: versions and packages, time formats, sizes and ids.
 */
public class Utils {

	/**
	 * The JSON text, or "null" for a null object.
	 */
	public static String toJsonString(JSONObject json) {
		return json == null ? "null" : json.toString();
	}

	/**
	 * The manifest's versionName, or null when the package lookup fails.
	 */
	public static String getWidgetVersion() {
		try {
			Context context = AppKey.getAppContext();
			// Looks up this app's own package info with no flags, which is enough to read
			// versionName.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * The package of the default home screen, or null when none is set.
	 */
	public static String getLauncherPackage() {
		Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
		ResolveInfo resolveInfo = AppKey.getAppContext().getPackageManager().resolveActivity(home, PackageManager.MATCH_DEFAULT_ONLY);
		// Both the match and its activityInfo are checked, so a missing resolution gives null
		// instead of an exception.
		return resolveInfo == null || resolveInfo.activityInfo == null ? null : resolveInfo.activityInfo.packageName;
	}

	/**
	 * The install referrer stored by InstallReferrerReceiver, or null.
	 */
	public static String getInstallReferrer(Context context) {
		// The preferences file and key names must match those of whatever stores the referrer, or
		// this always returns null.
		return context.getSharedPreferences("APPKEY_PREFS", Context.MODE_PRIVATE).getString("INSTALL_REFERRER", null);
	}

	/**
	 * The referrer's utm_source, else the whole referrer; null without a referrer.
	 */
	public static String getReferrerTag() {
		String referrer = getInstallReferrer(AppKey.getAppContext());
		if (referrer == null || referrer.length() == 0) {
			return null;
		}
		// Prefixing "?" lets the referrer parse as a query string: "utm_source=store&utm_medium=x"
		// yields "store", while a referrer without utm_source, such as "abc", is returned whole.
		String source = Uri.parse("?" + referrer).getQueryParameter("utm_source");
		return source != null ? source : referrer;
	}

	public static boolean isPackageInstalled(String packageName) {
		// The lookup succeeds only for an installed package; NameNotFoundException is taken to
		// mean not installed.
		try {
			AppKey.getAppContext().getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Colours the window's status bar, where the platform allows it (API 21).
	 */
	public static void applyStatusBarColor(Window window, int color) {
		// setStatusBarColor exists only from API 21, and without the system-bar-background flag
		// the window would not draw the colour.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(color);
		}
	}

	/**
	 * Darkens a lockscreen icon, drawn light for the dark lockscreen, for a light list.
	 */
	public static void adjustDrawable(Drawable drawable) {
		// mutate() keeps the filter off other drawables that share this one's state, such as other
		// uses of the same icon resource; SRC_ATOP paints dark grey only over the icon's opaque
		// pixels.
		drawable.mutate().setColorFilter(Color.DKGRAY, PorterDuff.Mode.SRC_ATOP);
	}

	/**
	 * Milliseconds since the epoch as local date and time, e.g. "2026-12-15 12:30:05".
	 */
	public static String formatTime(long millis) {
		// A new formatter is made on each call, and it uses the device's default time zone.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
	}

	/**
	 * A duration in milliseconds as hours, minutes and seconds, e.g. "5h 03m 09s".
	 */
	public static String formatDuration(long millis) {
		// Integer division drops the sub-second part: 18189000 ms becomes 18189 s, which gives 5
		// h, (303 % 60) = 3 m and 9 s, so "5h 03m 09s". Hours never wrap, so 90000 s gives "25h
		// 00m 00s".
		long seconds = millis / 1000;
		return String.format("%dh %02dm %02ds", seconds / 3600, (seconds / 60) % 60, seconds % 60);
	}

	public static int dpToPx(int dp) {
		// density is pixels per dp, so 48 dp at density 2.625 becomes 126 px after rounding.
		return Math.round(dp * AppKey.getAppContext().getResources().getDisplayMetrics().density);
	}

	/**
	 * The width in pixels that a full-width list item gets in the activity.
	 */
	public static int getItemWidth(Activity activity) {
		// This is the whole display width, so it takes no account of any padding or margins around
		// the list.
		return activity.getResources().getDisplayMetrics().widthPixels;
	}

	public static String getMemoryStats() {
		Runtime runtime = Runtime.getRuntime();
		// All three values are bytes divided by 1024. "used" is the allocated part of the current
		// heap, and "max" is the limit that the heap may grow to.
		return "used=" + (runtime.totalMemory() - runtime.freeMemory()) / 1024 + "K, total=" + runtime.totalMemory() / 1024
				+ "K, max=" + runtime.maxMemory() / 1024 + "K";
	}

	public static long nowMillis() {
		return System.currentTimeMillis();
	}

	/**
	 * The field's text, or null when it is absent, null or empty.
	 */
	public static String optField(JSONObject json, String name) {
		// isNull is checked first because it covers both an absent field and a JSON null, and
		// optString would turn a JSON null into the text "null". Numbers come back as their text,
		// so 5 gives "5".
		String value = json.isNull(name) ? null : json.optString(name, null);
		return value == null || value.length() == 0 ? null : value;
	}

	/**
	 * The id with everything but letters and digits removed, e.g. "38400000-8cf0" -> "384000008cf0".
	 */
	public static String normalizeId(String id) {
		// The class is ASCII only, so accented letters and other non-ASCII characters are removed
		// as well.
		return id.replaceAll("[^A-Za-z0-9]", "");
	}

	public static boolean resBool(int resourceId) {
		// This throws if the id is not a boolean resource.
		return AppKey.getAppContext().getResources().getBoolean(resourceId);
	}
}
