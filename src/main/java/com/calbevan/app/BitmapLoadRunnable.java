package com.calbevan.app;

/**
 * Delivers a deferred image response back to the ImageLoadCallback.
 */
class BitmapLoadRunnable implements Runnable
{
    final ImageLoadCallback owner;
    final com.a.a.a.t response;

    BitmapLoadRunnable(ImageLoadCallback owner, com.a.a.a.t response)
    {
        this.owner = owner;
        this.response = response;
    }

    @Override
    public void run()
    {
        // Passing false means the callback applies the bitmap instead of posting once more.
        owner.a(response, false);
    }
}
