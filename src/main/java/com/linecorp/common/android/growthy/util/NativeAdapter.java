/*
 * Loads a native library when the class initializes and exposes two native static getters, one for
 * bytes and one for a string.
 */
package com.linecorp.common.android.growthy.util;

public final class NativeAdapter {

    static {
        System.loadLibrary("line-game-growthy-android");
    }

    private NativeAdapter() {
    }

    public static native byte[] getSeed();

    public static native String getKey();

}
