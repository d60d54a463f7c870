package com.linecorp.lgcorelite.util;

import java.util.Locale;

public class LanguageUtil {

    /**
     * 국가코드 정보를 구한다.
     *
     * @return 국가코드 문자열(KR, US, ...)
     */
    public static String getCountryCode() {
        return getCountryCode(null);
    }

    /**
     * 국가코드 정보를 구한다.
     *
     * @param locale 로케일
     * @return 국가코드 문자열(KR, US, ...)
     */
    public static String getCountryCode(Locale locale) {
        // A null locale means the JVM default locale at call time.
        if (locale == null) {
            locale = Locale.getDefault();
        }
        return locale.getCountry();
    }


    public static String getLanguageCode() {
        return getLanguageCode(null);
    }


    /**
     * 언어코드 정보를 구한다.
     *
     * @param locale 로케일
     * @return 언어코드 문자열(ko, en, ja, zh-Hans, ...)
     */
    public static String getLanguageCode(Locale locale) {
        if (locale == null) {
            locale = Locale.getDefault();
        }
        return LanguageTagBuilder.build(locale);
    }
}
