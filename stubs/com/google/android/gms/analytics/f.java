package com.google.android.gms.analytics;

/**
 * Stand-in for the analytics event builder: a(category), b(action), c(label), a(index, value) sets
 * a custom metric, a() builds the hit.
 */
public class f extends HitBuilder {

    public f() {
        super("event");
    }

    public f a(String category) {
        fields.put("&ec", category);
        return this;
    }

    public f b(String action) {
        fields.put("&ea", action);
        return this;
    }

    public f c(String label) {
        fields.put("&el", label);
        return this;
    }

    public f a(int index, float value) {
        fields.put("&cm" + index, Float.toString(value));
        return this;
    }
}
