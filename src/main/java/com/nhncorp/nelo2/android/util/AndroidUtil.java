package com.nhncorp.nelo2.android.util;

import android.telephony.TelephonyManager;

import java.io.File;
import java.util.Locale;

public class AndroidUtil {

    /**
     * Only these three fixed paths are checked, so an su binary anywhere else is not found.
     */
    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su"};

    /**
     * True when an su binary is found in one of the usual places.
     */
    public static boolean isRooted() {
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    public static String getLocale() {
        // For example "en_US".
        return Locale.getDefault().toString();
    }

    /**
     * The network's country code, else the SIM's, else "Unknown".
     */
    public static String getCountry(TelephonyManager telephonyManager) {
        String country = telephonyManager.getNetworkCountryIso();
        if (!StringUtils.isNotEmpty(country)) {
            country = telephonyManager.getSimCountryIso();
        }
        // Upper-cased with the default locale, so "us" gives "US".
        return StringUtils.isNotEmpty(country) ? country.toUpperCase() : "Unknown";
    }
}
