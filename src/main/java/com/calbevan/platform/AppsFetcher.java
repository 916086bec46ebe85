/*
 * Requests a list of promoted apps from the platform's apps endpoint and turns the JSON reply into
 * AppInfo objects. fetchApps builds and queues the POST with listeners tied to one AppsCallback.
 * AppsResponseListener and AppsErrorListener both call back into parseApps, on the fresh reply or
 * on the cached one. The requestQueue comes from AppKey, and countryProvider supplies the country
 * code for each request.
 */
package com.calbevan.platform;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.calbevan.analytics.DeviceInfo;
import com.calbevan.analytics.LocationHelper;
import com.calbevan.analytics.Logger;
import com.calbevan.analytics.ResourceUtils;
import com.calbevan.analytics.Utils;
import com.calbevan.app.AppInfo;
import com.calbevan.widget.AppKey;
import com.calbevan.widget.PlatformConfig;
import com.calbevan.widget.R;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppsFetcher {

    RequestQueue requestQueue;
    LocationHelper countryProvider;

    public AppsFetcher() {
        requestQueue = AppKey.getRequestQueue();
        countryProvider = new LocationHelper();
    }

    public void fetchApps(AppsCallback callback, BenefitMode benefitMode, int maxApps, int iconWidth, int featureWidth) {
        // A null mode or a count of 0 returns at once without calling the callback; a negative
        // count is not rejected.
        if (benefitMode == null || maxApps == 0) {
            return;
        }

        JSONObject request = null;

        //Put deviceid, country, language
        try {
            request = new JSONObject();

            //Put std params
            request.put("flavor", ResourceUtils.getResourceString(R.string.flavor));
            request.put("test", PlatformConfig.isUsingTestPlatform());
            request.put("iconImageWidth", iconWidth);
            request.put("featureImageWidth", featureWidth);
            request.put("build", Utils.getWidgetVersion());
            request.put("deviceId", DeviceInfo.getDeviceId());
            request.put("count", maxApps);
            // putOpt leaves countryCode out when the provider returns null.
            request.putOpt("countryCode", countryProvider.getCountryCode());
            request.put("languageCode", Locale.getDefault().getLanguage());
        } catch (Exception e) {
            Logger.error("Exception building AppKey platform request", e);

            // On failure the POST still goes out, with a null body.
            request = null;
        }

        // This endpoint is built from getPlatformUrl, while serve_ads uses getApiUrl.
        String url = PlatformConfig.getPlatformUrl() + "apps";

        //Make request
        JsonObjectRequest jsonRequest = new JsonObjectRequest
                (Request.Method.POST, url, request,
                        new AppsResponseListener(this).withCallback(callback),
                        new AppsErrorListener(this).withCallback(callback));

        //Set retry policy
        final int socketTimeout = 2500;
        // Allows up to 4 retries, with the 2500 ms timeout doubling each time under multiplier 1.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 4, 1f);
        jsonRequest.setRetryPolicy(policy);

        Logger.debug("Posting to platform: url="+url+", request="+Utils.toJsonString(request));
        requestQueue.add(jsonRequest);
    }

    /**
     * Returns null for a null response, a non-success status, an empty data array or any parse
     * error. Otherwise it returns a list, possibly empty, of the entries that pass
     * AppInfo.isValid.
     */
    final ArrayList<AppInfo> parseApps(JSONObject response) {
        Logger.verbose("Response from api: "+Utils.toJsonString(response));

        ArrayList<AppInfo> apps = null;

        if (response != null) {
            //Parse json
            String status = "";

            try {
                String status2 = response.getString("status");
                status = status2 == null ? "" : status2;

                if ("success".equals(status)) {
                    JSONArray appsJson = response.getJSONArray("data");

                    Logger.debug("# of apps in the response: "+appsJson.length());

                    if (appsJson.length() > 0) {
                        apps = new ArrayList<AppInfo>();

                        for (int i = 0; i < appsJson.length(); i++) {
                            JSONObject appJson = appsJson.getJSONObject(i);

                            AppInfo app = new AppInfo();

                            // Missing fields fall back to defaults: name becomes default,
                            // developer becomes developer, unlockBenefit becomes benefit, and the
                            // other strings become empty.
                            app.name = appJson.optString("name", "default");
                            app.developer = appJson.optString("developer", "developer");
                            app.descriptionShort = appJson.optString("descriptionShort");
                            app.unlockBenefit = appJson.optString("unlockBenefit", "benefit");
                            app.featureImageUrl = appJson.optString("featureImageUrl");
                            app.iconImageUrl = appJson.optString("iconImageUrl");
                            app.clickUrl = appJson.optString("clickUrl");
                            app.packageName = appJson.optString("packageName");
                            app.feature = appJson.optBoolean("feature", false);

                            //If featureImageUrl is empty, then set feature to false so that icon is used instead
                            if (app.featureImageUrl != null && app.featureImageUrl.length() == 0) {
                                app.feature = false;
                            }

                            //Check if unlock benefit was provided
                            if (appJson.optString("unlockBenefit", "").length() > 0) {
                                app.hasUnlockBenefit = true;
                            }

                            app.overrideValue = appJson.optString("override", "");

                            // installed reflects whether packageName is present on this device at
                            // parse time, including when a cached reply is parsed.
                            app.installed = Utils.isPackageInstalled(app.packageName);

                            if (app.isValid()) {
                                apps.add(app);
                            }
                        }
                    }
                } else {
                    Logger.error("apps api request failed. response: " + response.toString(2));
                }
            } catch (Exception e) {
                Logger.error("Error parsing json from apps api", e);

                // Entries already parsed are dropped, so one malformed entry discards the whole
                // list.
                apps = null;
            }
        }

        return apps;
    }

}
