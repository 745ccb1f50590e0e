// Stand-in for Google Play services' AdvertisingIdClient: the advertising id is generated once
// per process and kept; ad tracking is never limited.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import com.google.android.gms.common.c_2;

import java.io.IOException;
import java.util.UUID;

public final class AdvertisingIdClient {

    private static String advertisingId;

    private AdvertisingIdClient() {
    }

    public static synchronized Info getAdvertisingIdInfo(Context context) throws IOException, c_2 {
        if (advertisingId == null) {
            advertisingId = UUID.randomUUID().toString();
        }
        return new Info(advertisingId, false);
    }

    public static final class Info {

        private final String id;
        private final boolean limitAdTracking;

        Info(String id, boolean limitAdTracking) {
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
