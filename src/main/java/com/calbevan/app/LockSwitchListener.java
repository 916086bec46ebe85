/*
 * Handles the header switch. It stores the new lockscreen setting, redraws the list so the header
 * follows it, then starts AppKeyService.
 */
package com.calbevan.app;

import android.content.Intent;
import android.widget.CompoundButton;

import com.calbevan.analytics.Logger;
import com.calbevan.widget.AppKey;
import com.calbevan.widget.AppKeyService;

class LockSwitchListener implements CompoundButton.OnCheckedChangeListener {
	final FreeAppsFragment fragment;

	LockSwitchListener(FreeAppsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		Logger.debug(fragment.logTag + ".onCheckedChanged called");
		// Saved before the redraw, because createHeaderView reads AppKey.isLockscreenEnabled to
		// pick title, image and panel.
		AppKey.setLockscreenEnabled(isChecked);
		fragment.appListAdapter.notifyDataSetChanged();
		// start the service so it picks up the new setting
		Intent appkeyIntent = new Intent(fragment.getActivity(), AppKeyService.class);
		fragment.getActivity().startService(appkeyIntent);
	}
}
