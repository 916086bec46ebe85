/*
 * Uploads a profile of the device and the widget install to the widget_info API, at most about
 * once a week. As an IntentService it runs onHandleIntent on a worker thread, so the blocking
 * sleep and ApiClient.postToApi, which returns its response directly, stay off the main thread.
 * The throttle is kept in PrefsStore under LAST_PLATFORM_SYNC_TIMESTAMP, and that value is only
 * advanced when the API returns a response.
 */
package com.calbevan.platform;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import com.calbevan.analytics.ApiClient;
import com.calbevan.analytics.DeviceInfo;
import com.calbevan.analytics.LocationHelper;
import com.calbevan.analytics.Logger;
import com.calbevan.analytics.PrefsStore;
import com.calbevan.analytics.Utils;
import com.calbevan.widget.AppKey;

import java.util.Locale;

import org.json.JSONObject;

public class PlatformSyncService extends IntentService {
    private String logTag = this.getClass().getSimpleName();

    public PlatformSyncService() {
        super("Platform Sync Service");
    }

    public PlatformSyncService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Logger.debug(logTag+" Called");

        //Check timestamp so the upload doesn't run too often (at most once a week, in seconds)
        long lastUploadTimestamp = PrefsStore.getLong("LAST_PLATFORM_SYNC_TIMESTAMP", 0L);
        // 604800 is 7 × 24 × 3600 seconds. With no stored timestamp, the default of 0 makes
        // elapsed equal the current time itself.
        long elapsed = AppKey.getCurrentTimeSeconds() - lastUploadTimestamp;
        if (elapsed > 604800L) {
            try {
                // Waits 5 seconds before uploading; an interrupt just cuts the wait short, and the
                // upload still runs.
                Thread.sleep(5000L);
            } catch (InterruptedException e) {}

            uploadWidgetInfo();
        } else {
            Logger.debug(logTag+" skipping upload. Last upload "+elapsed + " seconds ago");
        }
    }

    /**
     * Any exception, including one from building the request, is logged and leaves the timestamp
     * unchanged, so the next intent tries again.
     */
    private void uploadWidgetInfo() {
        Logger.debug(logTag+".uploadWidgetInfo Called");

        try {
            JSONObject request = new JSONObject();

            request.put("device_id", DeviceInfo.getDeviceId());
            request.put("widget_version", Utils.getWidgetVersion());

            LocationHelper locationHelper = new LocationHelper();
            String countryCode = locationHelper.getCountryCode();
            // Optional fields such as country, referrer, installer and market handlers are
            // included only when a value is available.
            if (countryCode != null) {
                request.put("country_code", countryCode);
            }

            String languageCode = Locale.getDefault().getLanguage();
            request.put("language_code", languageCode);

            String ua = System.getProperty("http.agent");
            request.put("ua", ua);

            // adb_enabled is true only when the system setting reads exactly 1.
            request.put("adb_enabled", isAdbEnabled());

            //Put Android API level
            request.put("android_version", android.os.Build.VERSION.SDK_INT);
            request.put("android_model", Build.MODEL);
            request.put("android_release", Build.VERSION.RELEASE);
            request.put("android_manufacturer", Build.MANUFACTURER);

            //Put launcher name
            String launcher = Utils.getLauncherPackage();
            request.put("launcher_package", launcher);

            //Put package name
            request.put("flavor_package", getPackageName());

            //Put referrer
            String referrer = Utils.getInstallReferrer(AppKey.getAppContext());
            if (referrer != null && referrer.length() > 0) {
                request.put("install_referrer", referrer);
            }

            //Put info on the installer and on package handlers
            String installer = DeviceInfo.getInstallerPackage();
            if (installer != null) {
                request.put("installer_packagename", installer);
            }

            String handlers = DeviceInfo.getMarketPackages();
            if (handlers != null) {
                request.put("market_handlers", handlers);
            }

            //Hit platform api
            Logger.debug(logTag+" Calling widget_info api with: " + Utils.toJsonString(request));
            JSONObject apiResponse = ApiClient.postToApi("widget_info", request);

            // A null response means failure; leaving the timestamp alone lets the next intent
            // retry instead of waiting a week.
            if (apiResponse == null) {
                Logger.debug(logTag+" failed: widget_info unsuccessful");
            } else {
                Logger.debug(logTag+" success: widget_info successful");
                PrefsStore.putLong("LAST_PLATFORM_SYNC_TIMESTAMP", AppKey.getCurrentTimeSeconds());
            }
        } catch (Exception e) {
            Logger.error("Exception occurred", e);
        }
    }

    /**
     * Settings.Global exists from API 17, hence the version check and the lint suppression; older
     * releases read the same flag from Settings.Secure. A missing setting counts as disabled.
     */
    @SuppressLint("NewApi")
    private boolean isAdbEnabled() {
        boolean adbEnabled;

        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                adbEnabled = Settings.Global.getInt(getContentResolver(), Settings.Global.ADB_ENABLED) == 1;
            } else {
                adbEnabled = Settings.Secure.getInt(getContentResolver(), Settings.Secure.ADB_ENABLED) == 1;
            }
        } catch (Settings.SettingNotFoundException e) {
            adbEnabled = false;
        }

        return adbEnabled;
    }
}
