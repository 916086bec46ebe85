/*
 * Holds one app row's child views so AppListAdapter can rebind recycled rows without repeated
 * lookups.
 */
package com.calbevan.app;

import android.widget.ImageView;
import android.widget.TextView;

class AppViewHolder {
	TextView nameView;
	TextView developerView;
	AKNetworkImageView iconView;
	TextView descriptionView;
	ImageView keyIcon;
	TextView installedView;
	int viewType;

}
