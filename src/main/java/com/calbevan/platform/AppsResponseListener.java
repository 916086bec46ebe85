/*
 * Parses a fresh apps reply and passes the list to the AppsCallback. A reply that parses to a
 * list, even an empty one, replaces the cache. One that parses to null is swapped for the cached
 * reply, which is parsed again and may itself yield null. withCallback must run before use.
 */
package com.calbevan.platform;

import com.android.volley.Response.Listener;
import com.calbevan.analytics.ApiResponseCache;
import com.calbevan.analytics.Logger;
import com.calbevan.app.AppInfo;

import java.util.ArrayList;

import org.json.JSONObject;

class AppsResponseListener implements Listener<JSONObject> {
    final AppsFetcher owner;
    private AppsCallback callback;

    AppsResponseListener(AppsFetcher owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(JSONObject response) {
        ArrayList<AppInfo> apps = owner.parseApps(response);

        if (apps == null) {
            Logger.debug("Using cached copy of api response");
            response = ApiResponseCache.getLastApiResponse("apps");
            apps = owner.parseApps(response);
        } else {
            ApiResponseCache.putLastApiResponse("apps", response);
        }

        callback.onAppsReceived(apps);
    }

    Listener<JSONObject> withCallback(AppsCallback callback) {
        this.callback = callback;

        return this;
    }
}
