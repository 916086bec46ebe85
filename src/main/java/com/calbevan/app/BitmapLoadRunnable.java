/*
 * Holds an image response from an immediate load and, when run, hands it back to
 * ImageLoadCallback.onResponse.
 */
package com.calbevan.app;

import com.android.volley.toolbox.ImageLoader;

/**
 * Delivers a deferred image response back to the ImageLoadCallback.
 */
class BitmapLoadRunnable implements Runnable
{
    final ImageLoadCallback owner;
    final ImageLoader.ImageContainer response;

    BitmapLoadRunnable(ImageLoadCallback owner, ImageLoader.ImageContainer response)
    {
        this.owner = owner;
        this.response = response;
    }

    @Override
    public void run()
    {
        // Passing false marks the delivery as not immediate, so the callback sets the bitmap
        // instead of posting itself again.
        owner.onResponse(response, false);
    }
}
