/*
 * Holds a shortcut row's label and icon views, stored by ShortcutAdapter as the row's tag for
 * reuse.
 */
package com.calbevan.app;

import android.widget.ImageView;
import android.widget.TextView;

class ShortcutViewHolder {
	public TextView labelView;
	public ImageView iconView;
	final ShortcutAdapter adapter;
	
	ShortcutViewHolder(ShortcutAdapter adapter){
		this.adapter = adapter;
	}
}
