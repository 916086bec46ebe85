package com.calbevan.analytics;

import android.graphics.Bitmap;

import com.a.a.a.v;
import com.a.a.u;

class CachedImageRequest extends v {

	/**
	 * Kept only for its className, which serves as the log prefix.
	 */
	final BitmapLoader loader;
	
	CachedImageRequest(BitmapLoader loader, String url, com.a.a.v listener, int maxWidth, int maxHeight, Bitmap.Config decodeConfig, u errorListener) {
		super(url, listener, maxWidth, maxHeight, decodeConfig, errorListener);
		this.loader = loader;
	}
	
	@Override
	public void a(String tag) {
		super.a(tag);
		// The superclass runs first for every tag; only a "cache-hit" tag also logs.
		if (tag.equals("cache-hit")) {
			Logger.debug(loader.className+" request filled from cache");
		}
	}

}
