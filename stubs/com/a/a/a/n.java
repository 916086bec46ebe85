package com.a.a.a;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

/**
 * Stand-in for Volley's image loader under its short name, handing on to the real ImageLoader:
 * a(url, listener, maxWidth, maxHeight) loads an image (0 means no limit) on the main thread.
 */
public class n {
    private final ImageLoader loader;

    public n(com.a.a.s requestQueue, s cache) {
        loader = new ImageLoader(requestQueue, cache);
    }

    public t a(String url, final u listener, int maxWidth, int maxHeight) {
        return new t(loader.get(url, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                listener.a(new t(response), isImmediate);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                listener.a(new com.a.a.aa(error));
            }
        }, maxWidth, maxHeight));
    }
}
