// Stand-in for the platform's ad-id service (tests and the example only): the members that
// AdvertisingIdHelper calls by reflection. The id is this device's advertising id, a random UUID
// made once and kept; limit-ad-tracking is off unless a test's own call turns it on.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.util.UUID;

public final class AdvertisingIdClient {

    private static final String ID = UUID.randomUUID().toString();
    private static volatile boolean sLimitAdTracking;

    private AdvertisingIdClient() {
    }

    /** The device's ad-id settings as the service reports them. */
    public static final class Info {
        private final String mId;
        private final boolean mLimitAdTracking;

        Info(String id, boolean limitAdTracking) {
            mId = id;
            mLimitAdTracking = limitAdTracking;
        }

        public String getId() {
            return mId;
        }

        public boolean isLimitAdTrackingEnabled() {
            return mLimitAdTracking;
        }
    }

    /**
     * Ignores context and never throws; the Play services call throws when made on the main
     * thread.
     */
    public static Info getAdvertisingIdInfo(Context context) {
        return new Info(ID, sLimitAdTracking);
    }

    /** A test's switch for the device's limit-ad-tracking setting. */
    public static void setLimitAdTracking(boolean limit) {
        sLimitAdTracking = limit;
    }
}
