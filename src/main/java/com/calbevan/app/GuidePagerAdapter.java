/*
 * Pager adapter that reads GuideActivity's fragments list directly, so page count and page order
 * follow that list.
 */
package com.calbevan.app;

import android.support.v4.app.Fragment;

public class GuidePagerAdapter extends android.support.v4.app.FragmentPagerAdapter {
	final GuideActivity activity;
	
	public GuidePagerAdapter(GuideActivity act, android.support.v4.app.FragmentManager fm) {
		super(fm);
		activity = act;
	}
	
	@Override
	public Fragment getItem(int position) {
		return activity.fragments.get(position);
	}
	
	@Override
	public int getCount() {
		return activity.fragments.size();
	}
}
