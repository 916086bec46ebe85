/*
 * Provides a native ad item for the lockscreen list. init creates the ad and load starts it with a
 * callback. When the ad loads, it records the ad timestamps and posts an item whose provider and
 * content are this object. The list then calls getView to build the row once and onSwipeOpen to
 * open it, and onUnload drops the ad and view, so the next load creates a new ad.
 */
package com.calbevan.locker.provider;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.calbevan.analytics.Analytics;
import com.calbevan.analytics.Logger;
import com.calbevan.analytics.PrefsStore;
import com.calbevan.analytics.ResourceUtils;
import com.calbevan.app.AKNetworkImageView;
import com.calbevan.locker.notifications.NotificationInfo;
import com.calbevan.widget.AppKey;
import com.calbevan.widget.R;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;

/**
 * Loads a native ad for the lockscreen list and posts it as an item, which it renders and opens
 * itself. A loaded ad sets the time of the next one, unless the ad frequency override is on.
 */
public class FANProvider implements AKItemProvider, AKContentItem, AdListener {
	/**
	 * Time between two lockscreen ads.
	 */
	static final long AD_INTERVAL_MILLIS = 4 * 60 * 60 * 1000L;

	/**
	 * Kept so load can recreate the ad after onUnload.
	 */
	private Context context = null;
	/**
	 * Null before init and after onUnload.
	 */
	private com.facebook.ads.j nativeAd = null;
	private AKItemProviderCallback callback = null;
	/**
	 * Built on the first getView and reused until onUnload.
	 */
	private View adView = null;

	/**
	 * Prepares an ad for the given context.
	 */
	public void init(Context context) {
		this.context = context;
		if (AppKey.isTestMode()) com.facebook.ads.d.a("b64352e1c1e4161eea5f874c9a82fd6c");
		// The placement id comes from resources.
		nativeAd = new com.facebook.ads.j(context, ResourceUtils.getResourceString(R.string.fan_placement_id_lockscreen));
		nativeAd.a(this);
	}

	/**
	 * Loads the ad; once it loads it is posted to the callback.
	 */
	public void load(AKItemProviderCallback callback) {
		// After onUnload, or when init was never called, the ad is recreated, falling back to the
		// application context.
		if (nativeAd == null) {
			init(context != null ? context : AppKey.getAppContext());
		}
		// Stored before loading, because onAdLoaded posts through it.
		this.callback = callback;
		nativeAd.a();
	}

	@Override
	public void onAdLoaded(Ad ad) {
		Logger.debug("FANProvider.onAdLoaded Called");
		long now = System.currentTimeMillis();
		// The saved setting wins; the resource default applies only when it has never been stored.
		boolean overrideTimer = PrefsStore.getBoolean(ResourceUtils.getResourceString(R.string.PREFKEY_AD_FREQUENCY_OVERRIDE),
				AppKey.getAppContext().getResources().getBoolean(R.bool.PREFKEYDEFAULT_AD_FREQUENCY_OVERRIDE));
		AppKey.setLastAdTimestamp(now);
		// With the override on, the next ad is allowed at once. Otherwise it is allowed four hours
		// later: at now = 1000000 the next time is 1000000 + 14400000 = 15400000.
		AppKey.setNextAdTimestamp(overrideTimer ? now : now + AD_INTERVAL_MILLIS);

		NotificationInfo item = new NotificationInfo();
		// A fixed key makes any two ad items equal, so a new ad matches the row of an earlier one.
		item.key = "FAN";
		item.title = nativeAd.e();
		item.message = nativeAd.f();
		item.postTime = now;
		item.provider = this;
		item.contentItem = this;
		// callback is set by load, so onAdLoaded relies on load having been called first.
		callback.onNewAKItemPosted(item);
	}

	@Override
	public void onError(Ad ad, AdError error) {
		// The ad's error code goes in the label as text.
		Analytics.sendEventWithLabel("ad-lockscreen", "fanerror", String.valueOf(error.a()));
	}

	@Override
	public void onAdClicked(Ad ad) {
		Analytics.sendEventWithLabel("ad-lockscreen", "click", "FAN " + nativeAd.e());
	}

	@Override
	public View getView(ViewGroup parent, NotificationInfo item) {
		// The view is built once, so later calls return it unchanged, whatever parent they pass.
		if (adView == null) {
			adView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_applist_fan, parent, false);
			// The notification rows' white: the layout has no background of its own for the home list.
			adView.setBackgroundColor(Color.WHITE);
			((AKNetworkImageView) adView.findViewById(R.id.fragment_applist_fan_image)).setImageUrl(nativeAd.d().a(), AppKey.getImageLoader());
			((TextView) adView.findViewById(R.id.fragment_applist_fan_title)).setText(nativeAd.e());
			((TextView) adView.findViewById(R.id.fragment_applist_fan_body)).setText(nativeAd.f());
			((Button) adView.findViewById(R.id.fragment_applist_fan_button)).setText(nativeAd.g());
			// Only the button takes the ad's clicks: a clickable row would keep its swipes from the list.
			nativeAd.a((Button) adView.findViewById(R.id.fragment_applist_fan_button));
		}
		return adView;
	}

	@Override
	public boolean onSwipeOpen(NotificationInfo item) {
		// Opening the ad is done by clicking its button, so a swipe has the same effect as a tap.
		// The result is false when no view has been built, or when the button has no click
		// listener.
		return adView != null && adView.findViewById(R.id.fragment_applist_fan_button).performClick();
	}

	@Override
	public void onUnload() {
		// Dropping both makes the next load build a new ad and the next getView a new row.
		adView = null;
		nativeAd = null;
	}
}
