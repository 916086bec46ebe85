/*
 * Handles a failed apps request by parsing the last cached apps response with
 * AppsFetcher.parseApps and passing the resulting list to the AppsCallback. The list is null when
 * nothing usable is cached, so callbacks must accept null. withCallback must be called before use,
 * since the callback starts unset.
 */
package com.calbevan.platform;

import com.android.volley.Response.ErrorListener;
import com.android.volley.VolleyError;
import com.calbevan.analytics.Logger;
import com.calbevan.app.AppInfo;

import java.util.ArrayList;

import org.json.JSONObject;

class AppsErrorListener implements ErrorListener {
    final AppsFetcher owner;
    private AppsCallback callback;

    AppsErrorListener(AppsFetcher owner) {
        this.owner = owner;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        Logger.debug("Volley error calling apps api", volleyError);

        //Load previous response if we have one
        JSONObject response = com.calbevan.analytics.ApiResponseCache.getLastApiResponse("apps");

        ArrayList<AppInfo> apps = owner.parseApps(response);

        callback.onAppsReceived(apps);
    }

    ErrorListener withCallback(AppsCallback callback) {
        this.callback = callback;

        return this;
    }
}
