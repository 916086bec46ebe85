/*
 * Gathers device facts for analytics: an identifier, installer and market packages, a density
 * bucket and a tablet flag. getDeviceId prefers the advertising ID and falls back to a UUID
 * generated once and kept in PrefsStore, normalizing either through Utils and upper-casing it. The
 * two package queries go through PackageManager and return null instead of throwing when they
 * fail.
 */
package com.calbevan.analytics;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.DisplayMetrics;

import com.calbevan.widget.AppKey;
import com.calbevan.widget.R;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.IOException;
import java.util.List;
import java.util.UUID;

public class DeviceInfo {

	/**
	 * @return Advertising ID, if one is present. Otherwise a persistent, app-generated UUID is returned. 
	 */
	public static String getDeviceId() {
		// A null from getAdvertisingId covers both a failed lookup and a user who limited ad
		// tracking, so either case gets the app UUID instead.
		String deviceId = DeviceInfo.getAdvertisingId();
		if (deviceId != null) { /* GMS */
			deviceId = Utils.normalizeId(deviceId).toUpperCase();
		}
		else {
			deviceId = Utils.normalizeId(DeviceInfo.getPersistentUuid()).toUpperCase();
		}

		return deviceId;
	}
	
	/**
	 * Returns null when ad tracking is limited or when one of the three caught exceptions occurs;
	 * those exceptions are logged and not rethrown.
	 */
	public static String getAdvertisingId() {
		String advertisingId = null;
		try {
			AdvertisingIdClient.Info advertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(AppKey.getAppContext());
			if (!advertisingIdInfo.isLimitAdTrackingEnabled()) {
				advertisingId = advertisingIdInfo.getId();
			} else {
				advertisingId = null;
			}
		}
		catch (IOException ioex) {
			Logger.warn("IOException getting Google Play AdvertisingId", ioex);
		} catch (com.google.android.gms.common.a gpsex) {
			// Google Play services is not available
			Logger.warn("GooglePlayServicesNotAvailableException getting Google Play AdvertisingId", gpsex);
		} catch (com.google.android.gms.common.b gpsrex) {
			Logger.info("GooglePlayServicesRepairableException getting Google Play AdvertisingId. Ignoring", gpsrex);
		} 
		
		return advertisingId;
	}
	
	/**
	 * The UUID is created on the first call and stored under PERSISTENT_UUID, so later calls read
	 * back the same value.
	 */
	private static String getPersistentUuid() {
		String persistentUuid = PrefsStore.getString("PERSISTENT_UUID", null);
		
		if (persistentUuid == null) {
			persistentUuid = UUID.randomUUID().toString();
			PrefsStore.putString("PERSISTENT_UUID", persistentUuid);
		}
		return persistentUuid;
	}

	public static String getInstallerPackage() {
		String installerPackage = null;
		try
		{
			// A null or empty installer name ends as null: an empty one is cleared below, and a
			// null one makes the length call throw, which the catch absorbs.
			installerPackage = AppKey.getAppContext().getPackageManager().getInstallerPackageName(AppKey.getAppContext().getPackageName());
			if (installerPackage.length() <= 0) {
				installerPackage = null;
			}
		} catch (Exception e) { /* do nothing */ }
		return installerPackage;
	}

	public static String getMarketPackages() {
		String result = null;
		
		try
		{
			final String appPackageName = AppKey.getAppContext().getPackageName();
			final Intent testMarketPageIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=" + appPackageName));
			
			List<ResolveInfo> activities = AppKey.getAppContext().getPackageManager().queryIntentActivities(testMarketPageIntent, 0);
			for (ResolveInfo act : activities) {
				ActivityInfo actInfo = act.activityInfo;
				if (actInfo != null) {
					// Starting from "" on the first hit puts commas only between entries.
					if (result == null) {
						result = "";
					}
					else {
						result += ",";
					}
					result += actInfo.packageName;
				}
			}
		}
		catch (Exception ex) {
			result = null;
		}
		return result;
	}
	
	public static String getDensityBucket() {
		//- ldpi - 0.75
		//- mdpi - 1
		//- hdpi - 1.5
		//- xhdpi - 2
		//- xxhdpi - 3
		//- xxxhdpi - 4
	    String density;
	    int densityCode = AppKey.getAppContext().getResources().getDisplayMetrics().densityDpi;
	    // Only the six exact bucket values map to names. Any other density, such as 420 dpi, is
	    // returned as its number, "420".
	    switch (densityCode) {
	    case DisplayMetrics.DENSITY_LOW:
	        density = "ldpi";
	        break;
	    case DisplayMetrics.DENSITY_MEDIUM:
	        density = "mdpi";
	        break;
	    case DisplayMetrics.DENSITY_HIGH:
	        density = "hdpi";
	        break;
	    case DisplayMetrics.DENSITY_XHIGH:
	        density = "xhdpi";
	        break;
	    case DisplayMetrics.DENSITY_XXHIGH:
	    	density = "xxhdpi";
	    	break;
	    case DisplayMetrics.DENSITY_XXXHIGH:
	    	density = "xxxhdpi";
	        break;
	    default:
	    	density = String.valueOf(densityCode);
	    }
	    return density;
	}

	public static boolean isTablet() {
		// The answer comes from the R.bool.isTablet resource, so it follows whatever value the
		// resources give for the current configuration rather than being measured here.
		return AppKey.getAppContext().getResources().getBoolean(R.bool.isTablet);
	}
	
}
