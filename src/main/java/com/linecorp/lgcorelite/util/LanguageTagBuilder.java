/*
 * Builds a short language tag from a Locale: the language, then a script subtag for Chinese only,
 * so zh_TW gives "zh-Hant" and en_US gives "en".
 */
package com.linecorp.lgcorelite.util;

import java.util.Locale;

public final class LanguageTagBuilder {

    private LanguageTagBuilder() {
    }

    /**
     * @param locale locale
     * @return String language tag
     */
    public static String build(Locale locale) {
        if (locale == null) {
            return "";
        }

        String lang = locale.getLanguage();
        if (StringUtils.isEmpty(lang)) {
            return "";
        }

        // Maps the legacy code for Indonesian to its current form, so a locale reporting "in"
        // yields "id".
        if ("in".equals(lang)) {
            lang = "id";
        }

        String script = null;
        if ("zh".equals(lang)) {
            String country = locale.getCountry();
            // No country, CN, SG or MY gives simplified Han; any other country, such as TW or HK,
            // gives traditional.
            if (StringUtils.isEmpty(country)
                    || Locale.SIMPLIFIED_CHINESE.getCountry().equals(country)
                    || "SG".equals(country) || "MY".equals(country)) {
                script = "Hans";
            } else {
                script = "Hant";
            }
        }

        return build(lang, script, null);
    }

    static String build(String lang, String script, String region) {
        if (StringUtils.isEmpty(lang)) {
            return "";
        }

        StringBuilder sb = new StringBuilder(10);
        sb.append(lang);
        if (StringUtils.isNotEmpty(script)) {
            sb.append('-').append(script);
        }

        return sb.toString();
    }

}
