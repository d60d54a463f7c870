/*
 * Three profile name categories, each holding a fixed display label that getName returns.
 */
package com.linecorp.lgcorelite.enums;

public enum LGProfileNameType {
    UNKNOWN("Unknown User"),
    EXPIRED("Expired User"),
    DEFAULT("Default User")
    ;

    private final String name;

    LGProfileNameType(String s) {
        name = s;
    }

    public String getName() {
        return name;
    }
}
