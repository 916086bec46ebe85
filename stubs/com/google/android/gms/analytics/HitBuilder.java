package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the analytics hit builders' common part: the fields of one hit, built by a().
 */
abstract class HitBuilder {
    final Map<String, String> fields = new HashMap<String, String>();

    HitBuilder(String hitType) {
        fields.put("&t", hitType);
    }

    public Map<String, String> a() {
        return new HashMap<String, String>(fields);
    }
}
