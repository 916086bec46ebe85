/*
 * Builds a serve_ads POST carrying the device id, an optional location and the seconds since
 * enabling, then queues it on the queue taken from AppKey. The listeners attached to the request
 * are each bound to the caller's AdsCallback, so success and failure both end in that callback.
 * AdsResponseListener checks the reply with isResponseGood and caches it. AdsErrorListener falls
 * back to the cache.
 */
package com.calbevan.platform;

import android.location.Location;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.calbevan.analytics.DeviceInfo;
import com.calbevan.analytics.LocationHelper;
import com.calbevan.analytics.Logger;
import com.calbevan.analytics.Utils;
import com.calbevan.widget.AppKey;
import com.calbevan.widget.PlatformConfig;

import org.json.JSONObject;

public class AdsRequester {

    String tag = getClass().getSimpleName();
    RequestQueue requestQueue;

    public AdsRequester() {
        requestQueue = AppKey.getRequestQueue();
    }

    public void requestAds(AdsCallback callback, long secondsSinceEnabled, Location location) {
        JSONObject request = null;

        //Put deviceid, location, seconds since enabled
        try {
            request = new JSONObject();

            request.put("device_id", DeviceInfo.getDeviceId());

            // A fix at exactly 0,0 counts as no location, so geo is left out; location itself must
            // not be null, since its getters are called directly.
            if (location.getLatitude() != 0 || location.getLongitude() != 0) {
                request.put("geo", LocationHelper.formatLocation(location));
            }

            request.put("seconds_since_enabled", secondsSinceEnabled);
        } catch (Exception e) {
            Logger.error(tag+".get Exception building AppKey platform request", e);

            // If building fails, the request is still posted, just with a null body.
            request = null;
        }

        String url = PlatformConfig.getApiUrl() + "serve_ads";

        //Make request
        JsonObjectRequest jsonRequest = new JsonObjectRequest
                (Request.Method.POST, url, request,
                        new AdsResponseListener(this).withCallback(callback),
                        new AdsErrorListener(this).withCallback(callback));

        //Set retry policy
        final int socketTimeout = 2500;
        // With backoff multiplier 1, Volley's DefaultRetryPolicy doubles the timeout on each of up
        // to 4 retries: 2500, 5000, 10000, 20000 and 40000 ms.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 4, 1f);
        jsonRequest.setRetryPolicy(policy);

        Logger.debug(tag+".get Posting to platform: url=" + url + ", request=" + Utils.toJsonString(request));
        requestQueue.add(jsonRequest);
    }

    /**
     * True only for a non-null response whose status string is exactly success; a missing status
     * makes getString throw, which is logged and yields false.
     */
    final boolean isResponseGood(JSONObject response) {
        boolean valid = false;

        Logger.verbose(tag+".isResponseGood Called with: "+Utils.toJsonString(response));

        if (response != null) {
            //Parse json
            String status = "";

            try {
                String status2 = response.getString("status");
                status = status2 == null ? "" : status2;

                if ("success".equals(status)) {
                    valid = true;
                }
            } catch (Exception e) {
                Logger.error("Error parsing json from apps api", e);
            }
        }

        return valid;
    }

}
