/*
 * Holds the header's root view together with its whoops panel and lockscreen switch widgets, built
 * once and cached by AppListAdapter.createHeaderView.
 */
package com.calbevan.app;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

class SwitcherViewHolder {
	View root;
	// whoops
	RelativeLayout whoopsLayout;
	View whoopsArrow;
	TextView whoopsDetail;
	// switcher
	ImageView switcherImage;
	TextView switcherTitle;
	TextView switcherDetail;
	Switch switcherToggle;
}
