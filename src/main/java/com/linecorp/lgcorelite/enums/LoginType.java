/*
 * Login kinds, each with a fixed integer code from getCode. Codes skip 2 and 3, so after
 * GUEST_LOGIN ordinal() no longer equals the code.
 */
package com.linecorp.lgcorelite.enums;

public enum LoginType {
    LINE_LOGIN(0),
    GUEST_LOGIN(1),
    FACEBOOK_LOGIN(4),
    NAVER_LOGIN(5),
    GAMECENTER_LOGIN(6),
    GOOGLE_LOGIN(7)
    ;
    private final int code;

    LoginType(int i){
        code = i;
    }

    public int getCode() { return code; }
}
