/*
 * Bitmap cache for Volley's ImageLoader, backed by LruCache and keyed by URL. Because entries are
 * sized in bytes, maxSize is a byte budget, and the least recently used bitmaps are evicted once
 * it is exceeded.
 */
package com.calbevan.analytics;

import android.graphics.Bitmap;

import com.android.volley.toolbox.ImageLoader;

public class BitmapLruCache extends android.support.v4.util.LruCache<String, Bitmap> implements ImageLoader.ImageCache {
    private final String tag = this.getClass().getSimpleName();

    public BitmapLruCache(int maxSize) {
        super(maxSize);
    }

    /**
     * Example: a bitmap 50 rows high with 400 bytes per row counts as 20,000 toward maxSize.
     */
    @Override
    protected int sizeOf(String key, Bitmap value) {
        // The cache size will be measured in bytes rather than number of items.
        return value.getRowBytes() * value.getHeight();
    }

    @Override
    public Bitmap getBitmap(final String url) {
    	// A miss returns null, which ImageLoader takes as not cached.
    	Bitmap bmp = super.get(url);
    	if (bmp == null) {
        	Logger.verbose(tag + ".get size=null, url=" + url);
    	} else {
    		Logger.verbose(tag + ".get size=" + bmp.getRowBytes() * bmp.getHeight() + ", url=" + url);
    	}
    	return bmp;
    }

    @Override
    public void putBitmap(final String url, final Bitmap bitmap) {
        super.put(url, bitmap);
    	Logger.verbose(tag + ".put size=" + bitmap.getRowBytes() * bitmap.getHeight() + ", total size=" + size() + ", maxSize=" + maxSize() + ", url=" + url);
    }
}
