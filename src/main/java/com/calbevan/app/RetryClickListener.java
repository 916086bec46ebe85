/*
 * Retry handler that marks the list LOADING, starts a new fetch and invalidates the adapter so the
 * spinner replaces the retry controls.
 */
package com.calbevan.app;

import android.view.View;

class RetryClickListener implements View.OnClickListener {
	final FreeAppsFragment fragment;

	RetryClickListener(FreeAppsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.loadState = LoadState.LOADING;
		fragment.loadApps();
		fragment.appListAdapter.notifyDataSetInvalidated();
	}

}
