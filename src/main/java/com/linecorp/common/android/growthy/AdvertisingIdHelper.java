package com.linecorp.common.android.growthy;

import android.content.Context;

import com.linecorp.common.android.growthy.util.Log;

/**
 * Reads the advertising id from the platform's ad-id service
 * (com.google.android.gms.ads.identifier.AdvertisingIdClient) when the app has it. Must not run on
 * the UI thread. Answers null / false when the service is absent or fails.
 */
/* package */class AdvertisingIdHelper {
    private static final String TAG = AdvertisingIdHelper.class.getName();
    private static final String CLIENT = "com.google.android.gms.ads.identifier.AdvertisingIdClient";

    private AdvertisingIdHelper() {
    }

    static String getASIdentifier(Context context) {
        // Each call makes a new lookup through the service, so the two getters query it
        // separately.
        Object id = callInfo(context, "getId");
        return id == null ? null : id.toString();
    }

    /**
     * True only when the service answered Boolean.TRUE. Any failure gives false.
     */
    static boolean getASIdentifierEnabled(Context context) {
        return Boolean.TRUE.equals(callInfo(context, "isLimitAdTrackingEnabled"));
    }

    private static Object callInfo(Context context, String method) {
        try {
            Object info = Class.forName(CLIENT).getMethod("getAdvertisingIdInfo", Context.class)
                    .invoke(null, context);
            return info.getClass().getMethod(method).invoke(info);
        } catch (Throwable e) {
            Log.e(TAG, "AdvertisingIdClient is not available. " + e);
            return null;
        }
    }
}
