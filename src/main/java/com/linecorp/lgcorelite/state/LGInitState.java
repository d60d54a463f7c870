package com.linecorp.lgcorelite.state;

/**
 * Each state carries a fixed integer code, so reordering constants does not change getCode values.
 */
public enum LGInitState {
    SUCCESS(0),
    FAIL(1),
    LITMUS_FAIL(2),
    // NOTE: 초기화 상태를 알수 없는 경우
    UNKNOWN(3);

    private final int code;

    LGInitState(int code) {
        this.code = code;
    }

    public int getCode() {
        return this.code;
    }
}
