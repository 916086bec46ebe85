package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.io.IOException;

/**
 * Stand-in for the advertising id client on a device without Play services:
 * getAdvertisingIdInfo always throws GooglePlayServicesNotAvailableException
 * (com.google.android.gms.common.a).
 */
public class AdvertisingIdClient {

    public static Info getAdvertisingIdInfo(Context context)
            throws IOException, com.google.android.gms.common.a, com.google.android.gms.common.b {
        // Thrown on every call here; Play services' client returns an Info when the services are
        // present.
        throw new com.google.android.gms.common.a();
    }

    public static final class Info {
        private final String id;
        private final boolean limitAdTracking;

        public Info(String id, boolean limitAdTracking) {
            this.id = id;
            this.limitAdTracking = limitAdTracking;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTracking;
        }
    }
}
