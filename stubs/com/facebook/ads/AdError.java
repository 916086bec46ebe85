package com.facebook.ads;

/**
 * Stand-in for the ad network's error: a() is its code.
 */
public class AdError {
    public static final int NO_FILL = 1001;

    private final int code;

    public AdError(int code) {
        this.code = code;
    }

    public int a() {
        return code;
    }
}
