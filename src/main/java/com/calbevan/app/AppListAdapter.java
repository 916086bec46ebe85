/*
 * Feeds the fragment's app list. Position 0 is always a lockscreen header. The other rows are
 * either the fragment's apps or, until loading finishes, a single loading/retry row. The adapter
 * holds no data of its own: it reads the fragment's shared state (loadState, apps, fanMarker, the
 * FAN load time, listeners and image loader). The fragment's callbacks change that state and then
 * call notifyDataSetChanged to redraw. getView picks a layout from getItemViewType, reuses
 * AppViewHolder tags on recycled rows, and keeps single cached instances of the header and FAN
 * views.
 */
package com.calbevan.app;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.calbevan.analytics.Logger;
import com.calbevan.analytics.PrefsStore;
import com.calbevan.widget.AppKey;
import com.calbevan.widget.R;

class AppListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * Built on the first header request and reused on each later call, so the switcher widgets are
	 * looked up only once.
	 */
	private SwitcherViewHolder switcherHolder = null;
	/**
	 * Inflated on first use and shown instead of the switcher whenever the lockscreen is not
	 * supported.
	 */
	private View unlockHeader = null;
	/**
	 * Single FAN ad row, filled from fragment.fanAd when first built and returned unchanged on
	 * every later call.
	 */
	private View fanView = null;
	final FreeAppsFragment fragment;
	
	public AppListAdapter(FreeAppsFragment fragment, LayoutInflater inflater) {
		super();
		this.fragment = fragment;
		this.inflater = inflater;
	}

	@Override
	public int getCount() {
		// Once loaded, there is one row per app plus the header: 15 apps give 16 rows. While
		// LOADING or RETRY, it is the header plus one status row, so 2.
		return (fragment.loadState==LoadState.LOADED? fragment.apps.size() + 1: 2);
	}
	
	@Override
	public int getItemViewType(int position) {
		// Each returned type must stay below getViewTypeCount's 5, because the list keeps a
		// separate recycle pool per type.
		if (position == 0) return 2; //switcher item
		if (fragment.loadState!=LoadState.LOADED) return 3; //progress/retry item
		AppInfo app = (AppInfo) getItem(position);
		if (app.feature) {
			return 0; //featured item
		} else if ((app.overrideValue.equals(fragment.fanMarker)) && (fragment.isFanFresh())){
			return 4; //featured FAN item
		} else {
			return 1; //regular item
		}
	}
	
	@Override
	public int getViewTypeCount() {
		// Covers types 0 to 4 as returned by getItemViewType.
		return 5;
	}

	@Override
	public Object getItem(int position) {
		// Shifted by one because the header takes position 0; for example, position 3 returns
		// apps[2], and position 0 has no item.
		if (position > 0) return fragment.apps.get(position - 1);
		else return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (position == 0) {
			// always return the same switcher view
			convertView = createHeaderView(parent);
		} else {
			
			AppViewHolder holder = null;
			int viewType = getItemViewType(position);
			
			// A recycled view is reused only when its tag is an AppViewHolder; any other view
			// falls through to a fresh inflate below.
			if (convertView != null) {
				Object o = convertView.getTag();
				if ((o != null) && (o instanceof AppViewHolder))
					holder = (AppViewHolder) o;
			}
			
			switch (viewType) {
			case (0): // featured app
				// A missing holder, or one not reporting type 0, gets a newly inflated feature
				// layout with its child views cached in the tag.
				if ((holder == null) || (holder.viewType != 0)) {
					convertView = inflater.inflate(
							R.layout.fragment_applist_feature, parent, false);
					holder = new AppViewHolder();
					holder.nameView = (TextView) convertView
							.findViewById(R.id.fragment_applist_feature_name);
					holder.developerView = (TextView) convertView
							.findViewById(R.id.fragment_applist_feature_developer);
					holder.iconView = (AKNetworkImageView) convertView
							.findViewById(R.id.fragment_applist_feature_image);
					holder.descriptionView = (TextView) convertView
							.findViewById(R.id.fragment_applist_feature_description);
					holder.keyIcon = (ImageView) convertView
							.findViewById(R.id.fragment_applist_feature_key);
					holder.installedView = (TextView) convertView
							.findViewById(R.id.fragment_applist_feature_installed);
					convertView.setTag(holder);
				}
				break;
			case (4): //fan view; without one, fall through to a normal app row
				// Returns the shared cached FAN view. Because viewType is 4, the app binding after
				// the switch is skipped for it.
				convertView = createFanView(parent);
				if (convertView != null) {
					break;
				}
			case (1): // normal app
				if ((holder == null) || (holder.viewType != 1)) {
					convertView = inflater.inflate(
							R.layout.fragment_applist_app, parent, false);
					holder = new AppViewHolder();
					holder.nameView = (TextView) convertView
							.findViewById(R.id.fragment_applist2_app_name);
					holder.developerView = (TextView) convertView
							.findViewById(R.id.fragment_applist2_app_developer);
					holder.iconView = (AKNetworkImageView) convertView
							.findViewById(R.id.fragment_applist2_app_image);
					holder.descriptionView = (TextView) convertView
							.findViewById(R.id.fragment_applist2_app_description);
					holder.keyIcon = (ImageView) convertView
							.findViewById(R.id.fragment_applist2_app_key);
					holder.installedView = (TextView) convertView
							.findViewById(R.id.fragment_applist2_app_installed);
					convertView.setTag(holder);
				}
				break;
			case (3): // progress/retry
				// Inflated fresh on each call and never recycled, so visibility always starts from
				// the layout's defaults.
				convertView = inflater.inflate(
						R.layout.fragment_applist_loading, parent, false);	
				Button retryButton = (Button) convertView.findViewById(R.id.fragment_applist_retry_button);
				TextView retryText = (TextView) convertView.findViewById(R.id.fragment_applist_retry_text);
				ProgressBar pb = (ProgressBar) convertView.findViewById(R.id.progressBar);
				// Only LOADING or RETRY can reach here, since LOADED yields app types. Each state
				// shows either the spinner or the retry controls.
				if (fragment.loadState == LoadState.LOADING) {
					retryButton.setVisibility(View.INVISIBLE);
					retryText.setVisibility(View.INVISIBLE);
					pb.setVisibility(View.VISIBLE);
				}
				if (fragment.loadState == LoadState.RETRY) {
					retryButton.setVisibility(View.VISIBLE);
					retryText.setVisibility(View.VISIBLE);
					pb.setVisibility(View.INVISIBLE);
					retryButton.setOnClickListener(fragment.retryListener);
				}				
				break;
			}

			// Only app rows are bound. holder is non-null here because both the feature and
			// regular branches assign it.
			if ((viewType == 1) || (viewType == 0)) {
				AppInfo app = (AppInfo) getItem(position);
				holder.nameView.setText(app.name);
				holder.developerView.setText(app.developer);
				if (app.hasUnlockBenefit) {
					// With a benefit, a non-empty short description goes on its own line before
					// the prefix and benefit. A null or empty one leaves just the prefix followed
					// by the benefit.
					String description = (app.descriptionShort != null && app.descriptionShort.length() > 0? app.descriptionShort + "\n" + fragment.getResources().getString(R.string.fragment_applist_benefitprefix):fragment.getResources().getString(R.string.fragment_applist_benefitprefix)) + app.unlockBenefit;
					holder.descriptionView.setText(description);
					holder.keyIcon.setVisibility(View.VISIBLE);
				} else {
					holder.descriptionView.setText(app.descriptionShort);
					holder.keyIcon.setVisibility(View.INVISIBLE);
				}
				if (app.installed) {
					holder.installedView.setText(R.string.fragment_applist_installed);
					holder.installedView.setBackgroundResource(R.color.layout_list_installed_background);
				} else {
					holder.installedView.setText(R.string.fragment_applist_notinstalled);
					holder.installedView.setBackgroundResource(R.color.layout_list_installed_background_notinstalled);
				}
				// Set on every bind because a recycled row keeps whatever the previous app
				// configured.
				holder.iconView.setErrorImageResId(R.drawable.image_default);
				holder.iconView.setDefaultImageResId(R.drawable.image_default);
				
				// Featured rows load the feature image URL, while regular rows load the icon URL.
				switch(viewType) {
				case(0): // featured
					holder.iconView.setImageUrl(app.featureImageUrl, fragment.imageLoader);
					break;
				case(1): // normal
					holder.iconView.setImageUrl(app.iconImageUrl,
							fragment.imageLoader);
					break;
				}
			}

		}
		
		return convertView;
	}
	
	/**
	 * Returns the unlock header when the lockscreen is unsupported. Otherwise it returns the
	 * cached switcher view, reapplying its panel visibility, toggle, title, colour, detail and
	 * image from AppKey on every call so a redraw shows the current setting.
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private View createHeaderView(ViewGroup parent) {
		View convertView = null;
		
		Logger.debug(fragment.logTag + "getHeaderView supported=" + AppKey.isLockscreenSupported()
				+ ", lockscreenEnabled=" + AppKey.isLockscreenEnabled());
		if (!AppKey.isLockscreenSupported()) {
			// lockscreen not supported, so return the unlock view
			if (unlockHeader == null) {
				unlockHeader = inflater.inflate(
						R.layout.fragment_applist_unlock_header, parent,
						false);
			}
			convertView = unlockHeader;
		} else {
			if (switcherHolder == null) {
				switcherHolder = new SwitcherViewHolder();
				switcherHolder.root = inflater.inflate(
						R.layout.fragment_applist_switcher, parent, false);
				// the whoops view
				switcherHolder.whoopsLayout = (RelativeLayout) switcherHolder.root.findViewById(R.id.fragment_applist_whoops_layout);
				switcherHolder.whoopsArrow = switcherHolder.root.findViewById(R.id.fragment_applist_whoops_arrow);
				switcherHolder.whoopsDetail = (TextView) switcherHolder.root.findViewById (R.id.fragment_applist_whoops_detail);
				// the switcher view
				switcherHolder.switcherImage = (ImageView) switcherHolder.root
						.findViewById(R.id.fragment_applist_switcher_image);
				switcherHolder.switcherTitle = (TextView) switcherHolder.root
						.findViewById(R.id.fragment_applist_switcher_title);
				switcherHolder.switcherDetail = (TextView) switcherHolder.root
						.findViewById(R.id.fragment_applist_switcher_detail);
				switcherHolder.switcherToggle = (Switch) switcherHolder.root
						.findViewById(R.id.fragment_applist_switcher_switch);
			}

			if (AppKey.isLockscreenEnabled() || !fragment.isFromSdk()) {
				// if unlock is enabled, or not started from the SDK, don't show
				// the whoops view
				switcherHolder.whoopsLayout.setVisibility(View.GONE);
				switcherHolder.whoopsArrow.setVisibility(View.GONE);
			}
			else {
				// show the whoops view
				switcherHolder.whoopsLayout.setVisibility(View.VISIBLE);
				switcherHolder.whoopsArrow.setVisibility(View.VISIBLE);
				// With no stored benefit, the detail text keeps whatever the layout or an earlier
				// call left there.
				String benefit = PrefsStore.getString("LAST_BENEFIT_RECEIVED", null);
				if (benefit != null) {
					String benefitFmt = fragment.getResources().getString(R.string.applist_switcher_whoops_detail_benefit);
					String benefitText = String.format(benefitFmt, benefit);
					switcherHolder.whoopsDetail.setText(benefitText);
				}
			}
			
			// the switcher view
			switcherHolder.switcherToggle
					.setOnCheckedChangeListener(fragment.lockSwitchListener);
			// setThumbResource needs API 16, so older devices keep the default switch thumb.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				switcherHolder.switcherToggle
						.setThumbResource(R.drawable.switch_inner_appkey);
			}
			// The title colour is set in both branches because the cached view would otherwise
			// keep the colour from the last call.
			if (AppKey.isLockscreenEnabled()) {
				switcherHolder.switcherToggle.setChecked(true);
				switcherHolder.switcherTitle
						.setText(R.string.applist_switcher_on_title);
				switcherHolder.switcherTitle.setTextColor(fragment.getResources().getColor(R.color.appkey_green));
				switcherHolder.switcherDetail
						.setText(R.string.applist_switcher_on_detail);
				switcherHolder.switcherImage
						.setImageResource(R.drawable.switcher_crown);
			} else {
				switcherHolder.switcherToggle.setChecked(false);
				switcherHolder.switcherTitle
						.setText(R.string.applist_switcher_off_title);
				switcherHolder.switcherTitle.setTextColor(Color.parseColor("#212121"));
				switcherHolder.switcherDetail
						.setText(R.string.applist_switcher_off_detail);
				switcherHolder.switcherImage
						.setImageResource(R.drawable.switcher_lock);
			}
			convertView = switcherHolder.root;
		}
		
		return convertView;
	}
	
	/**
	 * Inflates the FAN row once, fills its image, texts and button from fragment.fanAd, then
	 * passes the view to fanAd. Later calls return the same view untouched. The method needs fanAd
	 * to exist, which initializeFan ensures when it finds the marker.
	 */
	private View createFanView(ViewGroup parent) {
		Logger.debug(fragment.logTag + ".getFANView called");
		if (fanView == null){
			fanView = inflater.inflate(R.layout.fragment_applist_fan, parent, false);
			AKNetworkImageView iconView = (AKNetworkImageView) fanView.findViewById(R.id.fragment_applist_fan_image);
			iconView.setImageUrl(fragment.fanAd.d().a(), fragment.imageLoader);
			TextView titleView =  (TextView) fanView.findViewById(R.id.fragment_applist_fan_title);
			titleView.setText(fragment.fanAd.e());
			TextView bodyView = (TextView) fanView.findViewById(R.id.fragment_applist_fan_body);
			bodyView.setText(fragment.fanAd.f());
			Button b = (Button) fanView.findViewById(R.id.fragment_applist_fan_button);
			b.setText(fragment.fanAd.g());
			fragment.fanAd.a(fanView);
		}
		return fanView;
	}
}
