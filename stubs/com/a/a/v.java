package com.a.a;

import com.android.volley.Response;

/**
 * Stand-in for Volley's response listener under its short name.
 */
public interface v<T> extends Response.Listener<T> {
}
