/*
 * Fetches an image by URL through the shared Volley queue and blocks the calling thread until the
 * image arrives. The String overload parses the URL and passes it to the URL overload. Every
 * failure, from a malformed URL to a failed or interrupted request, yields null.
 */
package com.calbevan.analytics;

import android.graphics.Bitmap;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.RequestFuture;
import com.calbevan.widget.AppKey;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.ExecutionException;

public class BitmapLoader {
	
	private RequestQueue requestQueue = AppKey.getRequestQueue();
	
	/**
	 * CachedImageRequest also reads this as its log prefix.
	 */
	String className = getClass().getSimpleName();
	
	public Bitmap getBitmap(String uri) {
		Bitmap bitmap = null;
		try {
			URL url = new URL(uri);
			bitmap = this.getBitmap(url);
		} catch (MalformedURLException e) {
			Logger.debug(className+".get Exception parsing url", e);
		}
		return bitmap;
	}
	
	public Bitmap getBitmap(URL url) {
		Bitmap bitmap = null;
		Logger.verbose(className+".get Called");

		// load synchronously, blocking until the request completes

		RequestFuture<Bitmap> future = RequestFuture.newFuture();
		// The future acts as both the success and the error listener. Zero width and height ask
		// Volley not to downscale, so the bitmap keeps its decoded size.
		CachedImageRequest request = new CachedImageRequest(this, url.toString(), future, 0, 0, null, future);
		requestQueue.add(request);
		
	    try {
	      bitmap = future.get();
	    } catch (InterruptedException e) {
	    	Logger.debug(className+".get InterruptedException");
	    } catch (ExecutionException e) {
	    	Logger.debug(className+".get ExecutionException");
	    }
		if (bitmap != null) {
			// web bitmap loaded
			Logger.debug(className+".get Bitmap loaded. getWidth()="+bitmap.getWidth()+", getHeight()="+bitmap.getHeight());
		}
		    
		return bitmap;
	}

}
