/*
 * Shows the shortcuts passed to setItems as label-and-icon rows for GlowPadPreference. Rows are
 * inflated with the preference's context, and their views are cached in a ShortcutViewHolder tag.
 */
package com.calbevan.app;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbevan.locker.shortcuts.ShortcutInfo;
import com.calbevan.widget.R;

import java.util.ArrayList;

class ShortcutAdapter extends BaseAdapter {
	final GlowPadPreference preference;
	ArrayList<ShortcutInfo> items = null;
	
	ShortcutAdapter(GlowPadPreference pref){
		super();
		preference = pref;
	}
	
	public void setItems(ArrayList<ShortcutInfo> items){
		this.items = items;
	}
	
	@Override
	public int getCount() {
		// Before setItems is called, the list is empty.
		return (items != null? items.size() : 0);
	}

	@Override
	public Object getItem(int position) {
		// A position at or past the end returns null; with 3 items, position 3 gives null.
		return (items != null && (items.size() -1) >= position ? items.get(position) :  null);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so rows cannot be told apart by id.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ShortcutViewHolder vh;
		if (convertView != null){
			// Recycled rows are taken to come from this adapter and so to carry the holder set
			// below.
			vh = (ShortcutViewHolder) convertView.getTag();
		} else {
			vh = new ShortcutViewHolder(this);
			LayoutInflater inflater = LayoutInflater.from(preference.context);
			convertView = inflater.inflate(R.layout.shortcut_listitem, parent, false);
			vh.labelView = (TextView) convertView.findViewById(R.id.shortcut_listitem_label);
			vh.iconView = (ImageView) convertView.findViewById(R.id.shortcut_listitem_icon);
			convertView.setTag(vh);
		}
		
		// now populate
		ShortcutInfo si = (ShortcutInfo) getItem(position);
		vh.labelView.setText(si.label);
		vh.iconView.setImageDrawable(si.icon);
		
		return convertView;
	}
}
