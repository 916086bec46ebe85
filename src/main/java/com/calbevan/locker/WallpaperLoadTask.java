/*
 * Reads the system wallpaper drawable off the UI thread in doInBackground, then hands it to
 * applyWallpaper in onPostExecute on the UI thread. If the read fails, the null result makes the
 * lockscreen's wallpaperView show the bundled default wallpaper instead.
 */
package com.calbevan.locker;

import android.app.WallpaperManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import com.calbevan.analytics.Logger;
import com.calbevan.widget.R;

/**
 * Loads the wallpaper in background thread.
 */
class WallpaperLoadTask extends AsyncTask<Void, Void, Drawable> {
	
	final Lockscreen lockscreen;
	/**
	 * The prefix for this task's log messages.
	 */
	private String tag = "UpdateWallpaperTask";
	
	WallpaperLoadTask(Lockscreen lockscreen) {
		this.lockscreen = lockscreen;
	}
	
	@Override
	protected Drawable doInBackground(Void... p) {
		return loadWallpaper(p);
	}
	
	@Override
	protected void onPostExecute(Drawable d) {
		applyWallpaper(d);
	}
	
	protected Drawable loadWallpaper(Void... p) {
		Logger.debug(tag + ".doInBackground Called");
		WallpaperManager wpm = WallpaperManager.getInstance(lockscreen.self);
		Drawable d = null;
		try {
			// Any exception leaves d null, which applyWallpaper turns into the default image.
			d = wpm.getDrawable();
		} catch(Exception e) {
			// This can be normal behavior if the user hasn't selected a wallpaper
			Logger.error(tag + " exception in getDrawable. System wallpaper probably not set.");
		}
		return d;
	}
	
	protected void applyWallpaper(Drawable d) {
		if(d != null) {
			lockscreen.wallpaperView.setImageDrawable(d);
		} else {
			lockscreen.wallpaperView.setImageResource(R.drawable.default_wallpaper);
			Logger.info("No wallpaper defined, using app default.");
		}
	}
	
}
