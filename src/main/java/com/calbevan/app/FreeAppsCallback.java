package com.calbevan.app;

import com.calbevan.analytics.Logger;
import com.calbevan.platform.AppsCallback;

import java.util.ArrayList;

/**
 * A null list means the fetch failed and switches to the retry row. Otherwise the list replaces
 * fragment.apps.
 */
class FreeAppsCallback implements AppsCallback {
	final FreeAppsFragment fragment;
	
	FreeAppsCallback(FreeAppsFragment fragment){
		this.fragment = fragment;
	}
	
	@Override
	public void onAppsReceived(ArrayList<AppInfo> apps) {
		if (apps != null){
			if (fragment.listView != null){
				// set the divider back if there was one initially
				fragment.listView.setDivider(fragment.divider);
			}
			Logger.info(fragment.logTag + ".appsApiCallback apps.size=" + apps.size());
			// FAN setup scans the new list before it is swapped in and the state becomes LOADED.
			fragment.initializeFan(apps);
			fragment.apps = apps;
			fragment.loadState = LoadState.LOADED;
			fragment.appListAdapter.notifyDataSetChanged();
		} else {
			// set state to retry; the adapter then shows the retry view
			fragment.loadState = LoadState.RETRY;
			fragment.appListAdapter.notifyDataSetChanged();
		}
	}
}
