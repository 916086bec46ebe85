/*
 * Receives a serve_ads reply, caches it when isResponseGood accepts it and otherwise substitutes
 * the last cached reply, which may be null, before passing it to the AdsCallback. withCallback
 * must run first, since the callback starts unset.
 */
package com.calbevan.platform;

import com.android.volley.Response.Listener;
import com.calbevan.analytics.ApiResponseCache;

import org.json.JSONObject;

class AdsResponseListener implements Listener<JSONObject> {
    final AdsRequester owner;
    private AdsCallback callback;

    AdsResponseListener(AdsRequester owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(JSONObject response) {
        if (owner.isResponseGood(response)) {
            ApiResponseCache.putLastApiResponse("serve_ads", response);
        } else {
            response = ApiResponseCache.getLastApiResponse("serve_ads");
        }

        callback.onAdsReceived(response);
    }

    Listener<JSONObject> withCallback(AdsCallback callback) {
        this.callback = callback;

        return this;
    }
}
