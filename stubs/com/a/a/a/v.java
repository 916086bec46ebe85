package com.a.a.a;

import android.graphics.Bitmap;

import com.android.volley.toolbox.ImageRequest;

/**
 * Stand-in for Volley's image request under its short name: the real ImageRequest, whose markers
 * ("cache-hit" and the others) all pass through a(tag).
 */
public class v extends ImageRequest {

    @SuppressWarnings("deprecation")
    public v(String url, com.a.a.v<Bitmap> listener, int maxWidth, int maxHeight, Bitmap.Config decodeConfig, com.a.a.u errorListener) {
        super(url, listener, maxWidth, maxHeight, decodeConfig, errorListener);
    }

    @Override
    public void addMarker(String tag) {
        a(tag);
    }

    public void a(String tag) {
        super.addMarker(tag);
    }
}
