/*
 * Handles a failed serve_ads request by falling back to the last cached serve_ads response and
 * handing it to the callback, so callers get earlier ads instead of an error. The cached value may
 * be null when nothing was stored. withCallback must be called before Volley uses the listener,
 * since the callback starts unset.
 */
package com.calbevan.platform;

import com.android.volley.Response.ErrorListener;
import com.android.volley.VolleyError;
import com.calbevan.analytics.ApiResponseCache;
import com.calbevan.analytics.Logger;

import org.json.JSONObject;

class AdsErrorListener implements ErrorListener {
    final AdsRequester owner;
    private AdsCallback callback;

    AdsErrorListener(AdsRequester owner) {
        this.owner = owner;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        Logger.debug(owner.tag+".get Volley error calling serve_ads api", volleyError);

        //Load previous response if we have one
        JSONObject response = ApiResponseCache.getLastApiResponse("serve_ads");

        callback.onAdsReceived(response);
    }

    ErrorListener withCallback(AdsCallback callback) {
        this.callback = callback;

        return this;
    }
}
