package com.nhncorp.nelo2.android.util;

public class StringUtils {

    /**
     * The value's text, or defaultValue when the value is null.
     */
    public static String defaultIsNull(Object value, String defaultValue) {
        // For example, 5 gives "5" and null gives the default.
        return value == null ? defaultValue : value.toString();
    }

    public static boolean isNotEmpty(String str) {
        return str != null && str.length() > 0;
    }

    /**
     * True for ASCII letters and digits only.
     */
    public static boolean isAlNum(char c) {
        // Non-ASCII letters and digits, such as 'é', give false.
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9');
    }
}
