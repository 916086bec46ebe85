/*
 * List screen showing free apps beneath a lockscreen header. onCreate sets up the app list, image
 * loader and fetcher, and onCreateView installs AppListAdapter. Each onResume hides the divider
 * and starts a background fetch whose callback stores the apps, restores the divider, sets
 * loadState and redraws. When a fetched app carries the FAN marker, initializeFan loads an ad
 * whose listener records the load time that isFanFresh checks. Row clicks launch installed apps or
 * send others to AdLauncher.
 */
package com.calbevan.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.android.volley.toolbox.ImageLoader;
import com.calbevan.ads.AdLauncher;
import com.calbevan.analytics.Logger;
import com.calbevan.analytics.ResourceUtils;
import com.calbevan.analytics.Utils;
import com.calbevan.platform.AppsCallback;
import com.calbevan.platform.AppsFetcher;
import com.calbevan.widget.AppKey;
import com.calbevan.widget.R;
import com.facebook.ads.AdListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

@SuppressLint("ValidFragment")
public class FreeAppsFragment extends ListFragment {
	final String logTag = ResourceUtils.getResourceString(R.string.class_FreeAppsFragment);
	
	ArrayList<AppInfo> apps;
	ImageLoader imageLoader;
	AppListAdapter appListAdapter;
	AppsFetcher appsApi;
	/**
	 * Starts at LOADING so the adapter shows the spinner row before the first fetch returns. The
	 * callback and the retry listener later change it.
	 */
	LoadState loadState = LoadState.LOADING;
	com.facebook.ads.j fanAd;
	
	private Activity activity;
	
	ListView listView = null;
	/**
	 * Saved in onResume so the callback can restore it once apps arrive; the list shows no divider
	 * until then.
	 */
	Drawable divider = null;
	
	// FAN integration
	String fanMarker = "fan";
	/**
	 * Milliseconds since the epoch when the FAN ad last loaded. The value 0 means never, which
	 * isFanFresh treats as stale.
	 */
	long fanLoadedTime = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		apps = new ArrayList<AppInfo>();
		imageLoader = AppKey.getImageLoader();
		appsApi = new AppsFetcher();
		// Kept for initializeFan, which builds the ad with this activity.
		activity = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		appListAdapter = new AppListAdapter(this, inflater);
		setListAdapter(appListAdapter);
				
		// Returns ListFragment's default view; the ListView itself is fetched later in onResume.
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Done here rather than in onCreateView, because getListView needs the fragment's view to
		// be in place.
		listView = getListView();
		divider = listView.getDivider();
		listView.setDivider(null);
		
		// Fetches again on every resume and redraws at once so the list reflects the current
		// loadState before results arrive.
		loadApps();
		appListAdapter.notifyDataSetChanged();
	}
	
	// ************************************
	// Activity-related methods
	// ************************************
	
	void loadApps(){
		// The icon size is 128 dp converted to pixels for this screen.
		int iconsize = Utils.dpToPx(128);
		int itemWidth = Utils.getItemWidth(getActivity());
		Thread appsThread = new Thread(new AppsLoadTask(this, iconsize, itemWidth));
		appsThread.start();
	}
	
	/**
	 * Created at construction, so loadApps always has a callback to pass to AppsLoadTask.
	 */
	AppsCallback appsCallback = new FreeAppsCallback(this);
	
	// ************************************
	// Facebook Audience Network
	// ************************************
	
	void initializeFan(ArrayList<AppInfo> apps){
		// Stops at the first app whose overrideValue equals fanMarker. With no match, no ad is
		// built and fanAd keeps its previous value.
		boolean fanFlag = false;
		Iterator<AppInfo> iter = apps.iterator();
		while (iter.hasNext()){
			AppInfo app = iter.next();
			Logger.info(logTag +".initializeFAN app.name=" + app.name + " fan=" + app.overrideValue);
			if (app.overrideValue.equals(fanMarker)){
				fanFlag = true;
				break;
			}
		}
		if (fanFlag) {
			Logger.debug(logTag +".initializeFAN fan override found");
    		if (AppKey.isTestMode()) com.facebook.ads.d.a("b64352e1c1e4161eea5f874c9a82fd6c");
			// The placement id comes from a string resource.
			fanAd = new com.facebook.ads.j(activity, ResourceUtils.getResourceString(R.string.fan_placement_id_applist));
			fanAd.a(fanAdListener);
			fanAd.a();
			
    	} else {
    		Logger.debug(logTag +".initializeFAN fan override not found");
		}
	}
	
	/**
	 * Field initializers run at construction, so this listener exists before initializeFan can use
	 * it.
	 */
	private AdListener fanAdListener = new FanAdListener(this);
	
	/**
	 * Fresh means loaded under 3,600,000 ms ago. An ad loaded at t=1,000,000 stays fresh until
	 * just before t=4,600,000, and an unloaded ad (time 0) is never fresh.
	 */
	final boolean isFanFresh(){
		// a loaded ad counts as fresh for one hour
		if (fanLoadedTime > 0){
			Date now = new Date();
			if (now.getTime() < fanLoadedTime + (60*60*1000)){
				return true;
			}
		}
		return false;
	}

	// ************************************
	// Listeners for buttons and links
	// ************************************
	

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		
		super.onListItemClick(l, v, position, id);
		Logger.debug("App in position " + position + " clicked");
		// Position 0 is the header and is only logged. Other positions use getItem's offset, so
		// position 1 is apps[0].
		if (position == 0) {
			try{
				// the appkey header was clicked -- only log it
				Logger.error(logTag + ".onListItemClick Called with position=0, adapter.getCount=" + appListAdapter.getCount());
			} catch (Exception e) {
				Logger.error(logTag + ".onListItemClick problem logging position=0 exception", e);
			}
		} else {
			AppInfo app = (AppInfo) appListAdapter.getItem(position);
			if (app == null) {
				Logger.error(logTag + ".onListItemClick App in position " + position + " clicked, but it is null.");
			}
			else {
				if (app.installed) { // app is installed
					
					try {
						Logger.info("Launching " + app.name + " (" + app.packageName + ")");
						// Any exception, including one from a package with no launch intent, is
						// caught and logged.
						Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage(app.packageName);
						startActivity(intent);
					} catch (Exception e) {
						Logger.error(logTag + ".onListItemClick exception while launching installed app: " + app.packageName);
					}
					
				} else {
					// app not installed -- hand it to the ad launcher
					try {
						// The app's clickUrl is opened with the ad-app category and its package
						// name.
						AdLauncher.launch(getActivity(), app.clickUrl, "ad-app", app.packageName);
					} catch (Exception e){
						Logger.error(logTag + ".onListItemClick exception", e);
					}
				}

			}
		}
	}
	
	/**
	 * Asks the hosting HomeActivity whether it was started from the SDK.
	 */
	final boolean isFromSdk(){
		// The cast requires the hosting activity to be a HomeActivity.
		HomeActivity homeActivity = (HomeActivity)getActivity();
		return homeActivity.isFromSdk();
	}

	/**
	 * The adapter attaches this listener to the retry button of the status row.
	 */
	View.OnClickListener retryListener = new RetryClickListener(this);
	
	/**
	 * The adapter attaches this listener to the header's lockscreen switch.
	 */
	CompoundButton.OnCheckedChangeListener lockSwitchListener = new LockSwitchListener(this);

}
