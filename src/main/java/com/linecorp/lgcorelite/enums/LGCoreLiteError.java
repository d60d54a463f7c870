/*
 * Enumerates failure kinds, each with a fixed integer code that getCode returns. The codes have
 * gaps and UNKNOWN uses -1, so never derive a code from ordinal().
 */
package com.linecorp.lgcorelite.enums;

public enum LGCoreLiteError {
    NONE(0),
    INTERNAL_ERROR(1),
    INVALID_INPUT_PARAM(2),

    LOGIN_CANCEL(12),

    LOGIN_PROFILE_ERROR(13),
    LOGIN_WEB_AUTH_FAIL (17),

    EXPIRED_ACCESS_TOKEN(21),
    NOT_EXIST_ACCESS_TOKEN(22),

    CHANNEL_API_FAIL (31),

    UNKNOWN(-1)
    ;

    private final int code;

    LGCoreLiteError(int i) {
        code = i;
    }

    public int getCode() {
        return code;
    }
}
