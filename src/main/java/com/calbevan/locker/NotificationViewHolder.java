package com.calbevan.locker;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * ViewHolder for holding references to views inside of notification_normal.xml and notification_expanded.xml
 */
class NotificationViewHolder {	
	/**
	 * Always 0 or 1. lines and image are set only for type 1, and smallIcon and expand only for
	 * type 0.
	 */
	int viewType;
	TextView title; 
	TextView message;
	LinearLayout lines;
	ImageView image;
	TextView when;
	ImageView smallIcon;
	ImageView icon;
	ImageView expand;
}
