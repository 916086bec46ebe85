package com.a.a;

import com.android.volley.Response;

/**
 * Stand-in for Volley's error listener under its short name.
 */
public interface u extends Response.ErrorListener {
}
