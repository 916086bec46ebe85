/*
 * Runnable that FreeAppsFragment.loadApps starts on a new thread. It asks appsApi to fetch apps in
 * MIXED mode with the given icon size and item width, and results go to the fragment's
 * appsCallback.
 */
package com.calbevan.app;

import com.calbevan.platform.BenefitMode;

class AppsLoadTask implements Runnable {
	final FreeAppsFragment fragment;
	final int iconSize;
	final int itemWidth;
	
	AppsLoadTask(FreeAppsFragment fragment, int iconSize, int itemWidth){
		this.fragment = fragment;
		this.iconSize = iconSize;
		this.itemWidth = itemWidth;
	}
	
	@Override
	public void run(){
		fragment.appsApi.fetchApps(fragment.appsCallback, BenefitMode.MIXED, 15, iconSize, itemWidth);
	}

}
