package com.nhncorp.nelo2.android.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

/**
 * Turns the install id into the one line kept in the install-id file and back. It is a Base64
 * encoding, not a cipher: the tree has no key to encrypt with.
 */
public class Nelo2Security {

    public static String encrypt(String text) throws UnsupportedEncodingException {
        // NO_WRAP stops long ids from getting line breaks that would split the stored line.
        return Base64.encodeToString(text.getBytes("UTF-8"), Base64.NO_WRAP);
    }

    /**
     * Text that is not valid Base64 makes Base64.decode throw IllegalArgumentException.
     */
    public static String decrypt(String line) throws UnsupportedEncodingException {
        return new String(Base64.decode(line, Base64.NO_WRAP), "UTF-8");
    }
}
