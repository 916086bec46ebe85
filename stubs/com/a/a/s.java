package com.a.a;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

/**
 * Stand-in for Volley's request queue under its short name: the real RequestQueue with a disk cache
 * and the HttpURLConnection stack, started at once; a(request) adds a request.
 */
public class s extends RequestQueue {

    public s(Context context) {
        super(new DiskBasedCache(new File(context.getCacheDir(), "volley")), new BasicNetwork(new HurlStack()));
        start();
    }

    public <T> Request<T> a(Request<T> request) {
        return add(request);
    }
}
