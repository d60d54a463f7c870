/*
 * Loads a native library when the class initializes and declares two native static methods that
 * return byte arrays.
 */
package com.linecorp.game.commons.android;

import android.content.Context;

public final class Lspg {

    static {
        System.loadLibrary("line-game-commons-android");
    }

    private Lspg() {
    }

    public static native byte[] gk(Context ctx, int groupId);

    public static native byte[] g16bk(String key);

}
