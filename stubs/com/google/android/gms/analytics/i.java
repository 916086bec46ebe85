package com.google.android.gms.analytics;

/**
 * Stand-in for the analytics screen view builder: a(index, value) sets a custom dimension, a()
 * builds the hit.
 */
public class i extends HitBuilder {

    public i() {
        super("screenview");
    }

    public i a(int index, String dimension) {
        fields.put("&cd" + index, dimension);
        return this;
    }
}
