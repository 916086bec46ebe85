/*
 * Receives FAN ad events for FreeAppsFragment. A successful load stamps fanLoadedTime and redraws
 * the list, so the marked app row can show as the ad for the next hour. Errors and clicks are sent
 * to Analytics under the ad-app category.
 */
package com.calbevan.app;

import com.calbevan.analytics.Analytics;
import com.calbevan.analytics.Logger;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;

import java.util.Date;

class FanAdListener implements AdListener {
	final FreeAppsFragment fragment;
	
	FanAdListener(FreeAppsFragment fragment){
		this.fragment = fragment;
	}
	
	@Override
	public void onError(Ad ad, AdError error) {
    	try {
    		// Wrapped so that a failure while building the error event is only logged and never
    		// escapes the ad callback.
    		Analytics.sendEventWithLabel("ad-app", "fanerror", String.valueOf(error.a()));
    	} catch (Exception e) {
    		Logger.error(fragment.logTag + ".fan.onError problem creating error event", e);
    	}
	}

	@Override
	public void onAdLoaded(Ad ad) {
    	Logger.debug(fragment.logTag + ".fan.onAdLoaded Called");
    	fragment.fanLoadedTime = new Date().getTime();
    	fragment.appListAdapter.notifyDataSetChanged();
	}

	@Override
	public void onAdClicked(Ad ad) {
		Logger.debug(fragment.logTag + ".fan.onAdClicked Called");
    	String label = "FAN";
    	// The label stays plain FAN when there is no ad or its value is null.
    	if (fragment.fanAd != null && fragment.fanAd.e() != null) label += " " + fragment.fanAd.e();
		Analytics.sendEventWithLabel("ad-app", "click", label);
	}
}
