package com.facebook.ads;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the ad network's settings: a(deviceHash) adds a test device, which makes native ads
 * load a plain test ad.
 */
public class d {
    static final Set<String> testDevices = new HashSet<String>();

    public static void a(String deviceHash) {
        testDevices.add(deviceHash);
    }
}
