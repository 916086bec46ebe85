/*
 * Long-click handler for a notification row's icon. It reads the row position from the icon's tag
 * and publishes that item's StatusBarNotification through the adapter's static
 * selectedNotification. It then opens NotificationDumpActivity.
 */
package com.calbevan.locker;

import android.content.Intent;
import android.view.View;

import com.calbevan.locker.notifications.NotificationDumpActivity;
import com.calbevan.locker.notifications.NotificationInfo;

class NotificationLongClickListener implements View.OnLongClickListener {

	final NotificationListAdapter adapter;
	
	NotificationLongClickListener(NotificationListAdapter adapter) {
		this.adapter = adapter;
	}
	
	@Override
	public boolean onLongClick(View v) {
		Intent intent = new Intent(adapter.activity, NotificationDumpActivity.class);
		// The tag is the Integer position set on the icon in NotificationListAdapter.getView.
		int position = (Integer) v.getTag();
		
		// The selected notification is handed to NotificationDumpActivity through a static field.
		NotificationListAdapter.selectedNotification = ((NotificationInfo) adapter.getItem(position)).statusBarNotification;
		
		adapter.activity.startActivity(intent);
		// Returning false reports the long click as not consumed.
		return false;
	}

}
