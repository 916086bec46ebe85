package com.calbevan.app;

import android.graphics.Bitmap;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.calbevan.analytics.Logger;

/**
 * Receives the image load results for an AKNetworkImageView.
 */
class ImageLoadCallback implements ImageLoader.ImageListener
{
    /**
     * Handles both the error result and the success result for one image view.
     */
    final AKNetworkImageView imageView;
    final boolean animate;

    ImageLoadCallback(AKNetworkImageView imageView, boolean animate)
    {
        this.imageView = imageView;
        this.animate = animate;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError)
    {
        // 0 means no error image is configured. The view is then left as it was.
        if (imageView.errorImageResId != 0) {
            imageView.setImageResource(imageView.errorImageResId);
        }
    }

    @Override
    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate)
    {
        // An immediate result is re-posted and arrives again with isImmediate false. That second
        // delivery sets the bitmap instead of posting again.
        if (isImmediate && animate) {
            // defer setting the image by posting back to the main thread
            imageView.post(new BitmapLoadRunnable(this, response));
            return;
        }

        if (response.getBitmap() != null) {
            int width = imageView.getWidth();
            Bitmap bitmap = response.getBitmap();

            Logger.verbose(imageView.logTag + " ImageLoader bitmap loaded. bitmap.getHeight=" + bitmap.getHeight() + ", .getWidth=" + bitmap.getWidth());

            int imageWidth = bitmap.getWidth();

            // Bitmaps are only scaled up, never down. Example: view 720 wide, bitmap 360x200 gives
            // scale 2.0 and 720x400. A view not yet laid out has width 0, so no scaling happens.
            if (imageWidth < width) {
                // we need to scale up to the view width, keeping the aspect ratio
                float scale = (float) width / (float) imageWidth;
                // The cast truncates toward zero.
                int adjustedHeight = (int)(scale * bitmap.getHeight());

                Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, width, adjustedHeight, true);
                imageView.setImageBitmap(scaledBitmap);
            }
            else {
                // just set the bitmap, no scaling needed
                imageView.setImageBitmap(bitmap);
            }

        } else if (imageView.defaultImageResId != 0) {
            imageView.setImageResource(imageView.defaultImageResId);
        }
    }
}
