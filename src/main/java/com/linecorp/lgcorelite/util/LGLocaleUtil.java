package com.linecorp.lgcorelite.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.linecorp.game.commons.android.Log;

import java.util.Locale;

public class LGLocaleUtil {

    private static final String TAG = "LGLocalUtil";

    /**
     * SIM국가코드를 구한다.
     *
     * @param context
     * @return SIM국가코드
     */
    public static String getCountryCodeBySim(Context context) {
        // Assumes the telephony service exists; a device without it would fail here with a null
        // manager.
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String simCountryIso = tm.getSimCountryIso();
        Log.d(TAG, "simCountryIso:" + simCountryIso);
        return simCountryIso;
    }

    /**
     * 운영체제 Locale국가코드를 구한다.
     *
     * @return 운영체의 Locale국가코드
     */
    public static String getCountryCodeByLocale() {
        String defaultLocaleCountryIso = Locale.getDefault().getCountry();
        Log.d(TAG, "defaultLocaleCountryIso:" + defaultLocaleCountryIso);
        return defaultLocaleCountryIso;
    }

    /**
     * Configuration Locale국가코드를 구한다.
     *
     * @param context 어플리케이션 컨텍스트
     * @return Configuration의 Locale국가코드
     */
    public static String getCountryCodeByConfig(Context context) {
        Resources rs = context.getResources();
        Configuration cf = rs.getConfiguration();

        return cf.locale.getCountry();
    }

    /**
     * 국가코드를 구한다.
     *
     * @param context 어플리케이션 컨텍스트
     * @return 국가코드
     */
    public static String getCountryCode(Context context) {
        String result = null;
        result = getCountryCodeBySim(context);

        if (isValidCountryCode(result)) {
            return result;
        }

        result = getCountryCodeByConfig(context);

        if (isValidCountryCode(result)) {
            return result;
        }

        result = getCountryCodeByLocale();

        if (isValidCountryCode(result)) {
            return result;
        }

        return "ZZ";

    }

    /**
     * 유효한 국가코드인지 체크한다.
     *
     * @param countryCode 국가코드
     * @return 국가코드가 유효하면 true, 아니면 false
     */
    private static boolean isValidCountryCode(String countryCode) {
        if (TextUtils.isEmpty(countryCode)) {
            return false;
        }

        if (countryCode.length() > 2) {
            return false;
        }

        return true;
    }

    /**
     * 언어코드를 구한다.
     *
     * @param context 어플리케이션 컨텍스트
     * @return 언어코드 (예:ja, en,...)
     */
    public static String getLanguageCode(Context context) {
        return LanguageUtil.getLanguageCode(context.getResources().getConfiguration().locale);
    }
}
