/*
 * Pairs failure names with readable text that getMsg returns. It holds no numeric code, so callers
 * must link these messages to LGCoreLiteError codes themselves.
 */
package com.linecorp.lgcorelite.enums;

public enum LGCoreLiteErrorMsg {
    NONE(""),
    INTERNAL_ERROR("Internal error."),
    INVALID_INPUT_PARAM("Invalid input parameter. Please check your input parameter."),
    LOGIN_CANCEL("User cancel the login."),
    LOGIN_PROFILE_ERROR("Login profile is empty. Please try to get profile using getMyProfile."),
    LOGIN_WEB_AUTH_FAIL("Web login failed. account or password might be wrong."),
    /**
     * These two names spell ACCESSTOKEN without the underscore used in LGCoreLiteError, so pairing
     * the two enums through name() would not match these entries. Each text holds a line break
     * before its second sentence.
     */
    EXPIRED_ACCESSTOKEN("The access token was already expired.\n Please do relogin."),
    NOT_EXIST_ACCESSTOKEN("The access token is not exist.\n Please login first."),
    LITMUS_DETECTED_APP_MODIFICATION("Litmus detected app modification."),
    LITMUS_DETECTED_CHEAT("Litmus detected cheating program."),
    LITMUS_DETECTED_BLUESTACK("Litmus detected bluestack."),
    UNKNOWN_ERROR("Unknown error.")
    ;

    private final String msg;

    LGCoreLiteErrorMsg(String m) {
        msg = m;
    }

    public String getMsg() {
        return msg;
    }
}
