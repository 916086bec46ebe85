package com.google.android.gms.analytics;

/**
 * Stand-in for the analytics exception builder: a(description), then a() builds the hit.
 */
public class g extends HitBuilder {

    public g() {
        super("exception");
    }

    public g a(String description) {
        fields.put("&exd", description);
        return this;
    }
}
