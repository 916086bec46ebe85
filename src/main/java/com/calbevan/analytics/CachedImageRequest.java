/*
 * Extends Volley's ImageRequest only to log when a request is answered from the cache, using the
 * owning loader's class name as the prefix.
 */
package com.calbevan.analytics;

import android.graphics.Bitmap;

import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;

class CachedImageRequest extends ImageRequest {

	final BitmapLoader loader;
	
	CachedImageRequest(BitmapLoader loader, String url, Response.Listener<Bitmap> listener, int maxWidth, int maxHeight, Bitmap.Config decodeConfig, Response.ErrorListener errorListener) {
		super(url, listener, maxWidth, maxHeight, decodeConfig, errorListener);
		this.loader = loader;
	}
	
	@Override
	public void addMarker(String tag) {
		super.addMarker(tag);
		// Volley adds the "cache-hit" marker when a cached entry serves the request.
		if (tag.equals("cache-hit")) {
			Logger.debug(loader.className+" request filled from cache");
		}
	}

}
