/*
 * Sets the lockscreen's wallpaperDimmer to VISIBLE or GONE as a Runnable, so the change can be
 * posted to run later.
 */
package com.calbevan.locker;

import android.view.View;

class VisibilityRunnable implements Runnable {

	final boolean visible;
	final Lockscreen lockscreen;
	
	VisibilityRunnable(Lockscreen lockscreen, boolean visible) {
		this.lockscreen = lockscreen;
		this.visible = visible;
	}
	
	@Override
	public void run() {
		if(visible) {
			lockscreen.wallpaperDimmer.setVisibility(View.VISIBLE);
		} else {
			lockscreen.wallpaperDimmer.setVisibility(View.GONE);
		}
	}
	
}
