package com.facebook.ads;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Stand-in for the ad network's native ad; no ad service is reached. a() loads on the main thread:
 * with a test device added through d.a(...) a plain test ad, else the error NO_FILL. Its icon comes
 * from the local platform stand-in when the calbevan.platform.url setting names one. a(view)
 * registers the view: a click reports onAdClicked and opens the ad's link.
 */
public class j implements Ad {
    private final Context context;
    private final String placementId;
    private AdListener listener;
    private boolean loaded = false;

    public j(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public void a(AdListener listener) {
        this.listener = listener;
    }

    public void a() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Here any added hash makes the load succeed and no request is sent, whereas the
                // Audience Network SDK asks its servers for an ad and serves test ads only to a
                // device whose own hash was added.
                loaded = !d.testDevices.isEmpty();
                if (loaded) {
                    listener.onAdLoaded(j.this);
                } else {
                    listener.onError(j.this, new AdError(AdError.NO_FILL));
                }
            }
        });
    }

    public Image d() {
        String platform = System.getProperty("calbevan.platform.url");
        return loaded ? new Image(platform == null ? null : platform + "images/ad_square.png") : null;
    }

    public String e() {
        return loaded ? "Test ad" : null;
    }

    public String f() {
        return loaded ? "A test ad for placement " + placementId : null;
    }

    public String g() {
        return loaded ? "Install" : null;
    }

    public void a(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAdClicked(j.this);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://ads.example/test/" + placementId));
                context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        });
    }

    public static class Image {
        private final String url;

        Image(String url) {
            this.url = url;
        }

        public String a() {
            return url;
        }
    }
}
