/*
 * Builds a random UUID string with its hyphens removed, leaving 32 hex characters.
 */
package com.linecorp.game.commons.android;

import java.util.UUID;

public class LGTxid {

    public static String get() {
        return UUID.randomUUID().toString().replaceAll("-", "");
    }

}
