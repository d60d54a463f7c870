/*
 * Login outcomes, each carrying a fixed integer code read back through getCode.
 */
package com.linecorp.lgcorelite.state;

public enum LGLoginState {
    SUCCESS(0),
    FAIL(1),
    CANCEL(2);

    private final int code;

    LGLoginState(int code) {
        this.code = code;
    }

    public int getCode() {
        return this.code;
    }
}
