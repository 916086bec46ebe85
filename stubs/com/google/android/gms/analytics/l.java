package com.google.android.gms.analytics;

import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the analytics tracker; no analytics service is reached. a(screenName) sets the screen
 * of later hits, and a(hit) completes a hit with that screen and hands it to the logger as info.
 */
public class l {
    private final j logger;
    private String screenName;

    public l(j logger) {
        this.logger = logger;
    }

    public void a(String screenName) {
        this.screenName = screenName;
    }

    public void a(Map<String, String> hit) {
        Map<String, String> sent = new TreeMap<String, String>(hit);
        if (screenName != null) {
            sent.put("&cd", screenName);
        }
        // Only logged as info here; the Analytics tracker dispatches the hit instead.
        logger.b("hit " + sent);
    }
}
