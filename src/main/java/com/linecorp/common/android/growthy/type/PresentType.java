/*
 * Pairs each of the two constants with the fixed lowercase string that getValue returns.
 */
package com.linecorp.common.android.growthy.type;

/**
 * User or admin only
 */
public enum PresentType {
    USER("user"),
    ADMIN("admin");

    private final String value;

    PresentType(String v) {
        this.value = v;
    }

    public String getValue() {
        return this.value;
    }
}
