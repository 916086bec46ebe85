package com.facebook.ads;

/**
 * Stand-in for the ad network's listener.
 */
public interface AdListener {
    void onError(Ad ad, AdError error);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);
}
