package com.calbevan.platform;

import org.json.JSONObject;

/**
 * Callback for when AppKey platform returns a response with a list of ads
 */
public interface AdsCallback {
    /**
     * response may be null, or a cached copy from an earlier call.
     */
    void onAdsReceived(JSONObject response);

}
