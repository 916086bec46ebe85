package com.calbevan.app;

import android.support.v4.app.Fragment;

/**
 * Pages come straight from activity.fragments, whose order and size define the pager.
 */
public class GuidePagerAdapter extends android.support.v4.app.aa {
	final GuideActivity activity;
	
	public GuidePagerAdapter(GuideActivity act, android.support.v4.app.t fm) {
		super(fm);
		activity = act;
	}
	
	@Override
	public Fragment a(int position) {
		return activity.fragments.get(position);
	}
	
	@Override
	public int b() {
		return activity.fragments.size();
	}
}
