/*
 * An image view that shows the picture at a URL by requesting it from a shared image loader,
 * keeping at most one request in flight. setImageUrl cancels the previous request before starting
 * a new one, and a callback that holds this view receives the result. The default and error
 * resource ids must be set before the URL for them to take effect.
 */
package com.calbevan.app;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;

/**
 * An ImageView that loads its image from a url through the image loader, showing the default image
 * while it loads and the error image when it fails.
 */
public class AKNetworkImageView extends ImageView {
	final String logTag = getClass().getSimpleName();
	/**
	 * 0 means no resource has been set.
	 */
	int defaultImageResId = 0;
	int errorImageResId = 0;
	private String url = null;
	/**
	 * The container of the current load. It is kept only so the load can be cancelled when the URL
	 * changes.
	 */
	private ImageLoader.ImageContainer request = null;

	public AKNetworkImageView(Context context) {
		super(context);
	}

	public AKNetworkImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDefaultImageResId(int defaultImageResId) {
		this.defaultImageResId = defaultImageResId;
	}

	public void setErrorImageResId(int errorImageResId) {
		this.errorImageResId = errorImageResId;
	}

	/**
	 * Loads url, cancelling the load of an earlier url; a null or empty url shows the default image.
	 */
	public void setImageUrl(String url, ImageLoader imageLoader) {
		// Binding the same non-null URL again keeps the running or finished load instead of
		// restarting it. Repeated null or empty URLs still fall through and reset the default
		// image.
		if (url != null && url.equals(this.url)) {
			return;
		}
		if (request != null) {
			// Cancelling means a late response for the old URL cannot overwrite the image of the
			// new one.
			request.cancelRequest();
			request = null;
		}
		this.url = url;
		if (url == null || url.length() == 0) {
			setImageResource(defaultImageResId);
		} else {
			// Passing 0, 0 as the maximum width and height asks the loader not to scale the
			// decoded image down.
			request = imageLoader.get(url, new ImageLoadCallback(this, true), 0, 0);
		}
	}
}
