package com.a.a;

import com.android.volley.VolleyError;

/**
 * Stand-in for Volley's error under its short name, wrapping the real one.
 */
public class aa extends VolleyError {

    public aa(VolleyError cause) {
        super(cause);
    }
}
