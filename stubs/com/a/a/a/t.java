package com.a.a.a;

import android.graphics.Bitmap;

import com.android.volley.toolbox.ImageLoader;

/**
 * Stand-in for Volley's image container under its short name, wrapping the real one: b() is the
 * bitmap (null while loading) and a() cancels the request.
 */
public class t {
    private final ImageLoader.ImageContainer container;

    t(ImageLoader.ImageContainer container) {
        this.container = container;
    }

    public Bitmap b() {
        return container.getBitmap();
    }

    public void a() {
        container.cancelRequest();
    }
}
