/*
 * Collects device, locale, app and network-operator details and formats them into either a
 * semicolon-delimited identification line or a client-info object. Both builders draw on the same
 * helpers and pass most free-text values through replaceString, so spaces, dots, semicolons,
 * commas and slashes become underscores and cannot collide with the delimiters. Two static caches
 * hold the formatted UTC offset and the version string read from the assets file. The version
 * string is guarded by a lock and read at most once per process. Most lookups that can fail fall
 * back to an empty string or a fixed placeholder code instead of throwing.
 */
package com.linecorp.common.android.growthy;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;
import java.util.TimeZone;

class DeviceInfos {
    /**
     * Cache for getOffsetStringLocalTimeFromUTC. The string is rebuilt only when the current raw
     * offset differs from the one it was built for, and the null check forces the first build.
     */
    private static long sLastRawOffsetInTimeZone = Long.MIN_VALUE;
    private static String sCachedOffsetStringLocalTimeFromUTC = null;
    private static final int MCC_LENGTH = 3;
    /**
     * Result of getLGCVersion and the flag that makes it final; both are written only while
     * holding sInstanceLock.
     */
    private static String sLGCVersion = "";
    private static boolean sHasReadFile = false;
    private static final Object sInstanceLock = new Object();

    /**
     * Characters that replaceString turns into the replacement token; when no tokens are passed,
     * all five are used.
     */
    private enum ReplacedToken {
        SPACE(" "),
        DOT("."),
        SEMICOLON(";"),
        COMMMA(","),
        SLASH("/");
        private String value;

        ReplacedToken(String value) {
            this.value = value;
        }

        private String getValue() {
            return value;
        }
    }

    private DeviceInfos() {}

    /**
     * Throws if the telephony service is absent or the SIM country comes back null; getCountryCode
     * catches that and moves on to the next source.
     */
    private static String getCountryCodeBySim(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getSimCountryIso().toUpperCase(Locale.ENGLISH);
    }

    public static String getCountryCodeByLocale() {
        return Locale.getDefault().getCountry().toUpperCase(Locale.ENGLISH);
    }

    public static String getCountryCodeByConfig(Context context) {
        Resources rs = context.getResources();
        Configuration cf = rs.getConfiguration();
        return cf.locale.getCountry().toUpperCase(Locale.ENGLISH);
    }

    /**
     * Tries the SIM country, then the resource configuration locale, then the default Locale, and
     * returns the first that passes isValidCountryCode. If the last source also fails or throws,
     * it returns the placeholder "ZZ". For example, a device whose SIM country is empty but whose
     * configuration locale is en_GB gives "GB".
     */
    public static String getCountryCode(Context context) {
        try {
            String result = getCountryCodeBySim(context);
            if (isValidCountryCode(result)) {
                return result;
            }
        } catch (Exception ignore) {
        }
        try {
            String result = getCountryCodeByConfig(context);
            if (isValidCountryCode(result)) {
                return result;
            }
        } catch (Exception ignore) {
        }
        try {
            String result = getCountryCodeByLocale();
            if (!isValidCountryCode(result)) {
                return "ZZ";
            }
            return result;
        } catch (Exception ignore) {
            return "ZZ";
        }
    }

    /**
     * Accepts any non-empty code of at most two characters. Longer codes, null and empty strings
     * are rejected.
     */
    private static boolean isValidCountryCode(String countryCode) {
        if (TextUtils.isEmpty(countryCode)) return false;
        if (countryCode.length() > 2) return false;
        return true;
    }

    /**
     * Formats the zone's raw offset, which leaves out daylight saving, as a sign, unpadded hours,
     * a colon and two-digit minutes. For example, 19800000 ms is 5 hours with 1800000 ms left
     * over, which gives "+5:30". An offset of -12600000 ms gives "-3:30", and zero gives "+0:00".
     */
    public static String getOffsetStringLocalTimeFromUTC() {
        long offsetMillis = TimeZone.getDefault().getRawOffset();
        if (sCachedOffsetStringLocalTimeFromUTC != null && sLastRawOffsetInTimeZone == offsetMillis) {
            return sCachedOffsetStringLocalTimeFromUTC;
        }
        // Stored before the sign is flipped below, so it matches the raw value compared on the
        // next call.
        sLastRawOffsetInTimeZone = offsetMillis;
        StringBuilder sb = new StringBuilder();
        if (offsetMillis < 0) {
            sb.append("-");
            offsetMillis *= -1;
        } else sb.append("+");
        sb.append(offsetMillis / Constants.OneHourMillis);
        sb.append(":");
        offsetMillis = offsetMillis % Constants.OneHourMillis;
        long minutes = offsetMillis / Constants.OneMinuteMillis;
        if (minutes < 10) sb.append("0");
        sb.append(minutes);
        sCachedOffsetStringLocalTimeFromUTC = sb.toString();
        return sCachedOffsetStringLocalTimeFromUTC;
    }

    /**
     * Returns the default locale's language code, or "zz" if that comes back null.
     */
    public static String getLanguage() {
        String result = Locale.getDefault().getLanguage();
        if (result == null) result = "zz";
        return result;
    }

    /**
     * Reads versionName from the package manager. A missing package and a null versionName both
     * give an empty string.
     */
    public static String getApplicationVersion(Context context) {
        String appVer = "";
        try {
            PackageInfo i = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVer = i.versionName;
            if (appVer == null) appVer = "";
        } catch (PackageManager.NameNotFoundException e) {
        }
        return appVer;
    }

    private static String replaceString(String string, ReplacedToken... replacedTokens) {
        return replaceString(string, "_", replacedTokens);
    }

    /**
     * Replaces every occurrence of each chosen token in turn. Null input gives an empty string, a
     * null replacement becomes an underscore, and an empty token list means all tokens. For
     * example, "8.1 Go" becomes "8_1_Go".
     */
    private static String replaceString(String string, String replaceToken, ReplacedToken... replacedTokens) {
        if (string == null) {
            return "";
        }
        if (replaceToken == null) {
            replaceToken = "_";
        }
        if (replacedTokens.length == 0) {
            replacedTokens = ReplacedToken.values();
        }
        for (ReplacedToken replacedToken : replacedTokens) {
            string = string.replace(replacedToken.getValue(), replaceToken);
        }
        return string;
    }

    /**
     * Builds the version string once per process: the literal prefix followed by the sdkVersion
     * property of the LGCore.properties asset. If the context is null, the asset is missing or
     * loading fails, the result is the prefix alone. The finally block sets sHasReadFile on every
     * path, including the early return, so later calls reuse the first result even when that
     * result came from a null context.
     */
    public static String getLGCVersion(Context context) {
        synchronized (sInstanceLock) {
            if (sHasReadFile) {
                return sLGCVersion;
            }
            // The default is LGC.
            sLGCVersion = "LGC";
            InputStream inputStream = null;
            try {
                if (context != null) {
                    inputStream = context.getAssets().open("LGCore.properties");
                    Properties properties = new Properties();
                    properties.load(inputStream);
                    if (properties != null) {
                        String versionValue = properties.getProperty("sdkVersion", "");
                        sLGCVersion += versionValue;
                        return sLGCVersion;
                    }
                }
            } catch (Exception e) {
            } finally {
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (IOException e) {
                }
                sHasReadFile = true;
            }
            return sLGCVersion;
        }
    }

    public static String getCarrier(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String result = tm.getNetworkOperator();
            if (result == null) result = "";
            // An operator string shorter than three characters, such as the empty string when no
            // operator is known, makes substring throw, and the method then returns an empty
            // string. Otherwise "310260" becomes "310/260".
            String mnc = result.substring(MCC_LENGTH);
            String mcc = result.substring(0, MCC_LENGTH);
            return mcc + "/" + mnc;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Returns the first three characters of the network operator, or an empty string on any
     * failure, including an operator string that is too short.
     */
    public static String getMCC(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String result = tm.getNetworkOperator();
            return result.substring(0, MCC_LENGTH);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Returns everything after the first three characters of the network operator, or an empty
     * string on any failure.
     */
    public static String getMNC(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String result = tm.getNetworkOperator();
            return result.substring(MCC_LENGTH);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Builds one semicolon-delimited line with these fields in order: SDK version, app id with app
     * version, OS type with release, terminal id, model, country, language, mId, network type,
     * login type, carrier, market code, mId again, a local timestamp and a version string. appId,
     * tId and marketCode are appended as given, while the device-derived text passes through
     * replaceString. When lineGameVersionInfo is null, the value from getLGCVersion is used in its
     * place.
     */
    public static String getGrowthyUa(
            Context context,
            String appId,
            String tId,
            String mId,
            int loginType,
            String marketCode,
            String lineGameVersionInfo) {

        StringBuffer sb = new StringBuffer();
        sb.append("Growthy/");
        sb.append(Constants.getVersion());
        sb.append(";");
        sb.append(appId);
        sb.append("/");
        sb.append(replaceString(getApplicationVersion(context)));
        sb.append(";");
        sb.append(Constants.OS_TYPE);
        sb.append("/");
        sb.append(replaceString(Build.VERSION.RELEASE));
        sb.append(";");
        sb.append(tId);
        sb.append(";");
        sb.append(replaceString(Build.MODEL));
        sb.append(";");
        sb.append(replaceString(getCountryCode(context)));
        sb.append(";");
        sb.append(replaceString(getLanguage()));
        sb.append(";");
        sb.append(replaceString(mId));
        sb.append(";");
        sb.append(NetworkReachability.getCurrentNetworkType());
        sb.append(";");
        sb.append(loginType);
        sb.append(";"); // Carrier
        sb.append(replaceString(getCarrier(context)));
        sb.append(";"); // Market
        sb.append(marketCode);
        sb.append(";");
        sb.append(replaceString(mId));
        sb.append(";"); // YYYY-MM-DDTHH:mm:ss+hh:mm
        // A new formatter is built on each call, so no instance is shared between threads.
        // Locale.UK fixes the digits and symbols regardless of the device locale.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ", Locale.UK);
        String formattedDate = sdf.format(new Date());
        sb.append(formattedDate);
        sb.append(";");
        if (lineGameVersionInfo == null) {
            sb.append(getLGCVersion(context));
        } else {
            sb.append(lineGameVersionInfo);
        }

        return sb.toString();
    }

    /**
     * Fills the same values as the header line into a client-info object. Unlike the header line,
     * it keeps MCC and MNC as separate fields instead of the combined carrier, and it always takes
     * the version from getLGCVersion.
     */
    static GrowthyClientInfo getClientInfo(
            Context context,
            String appId,
            String tId,
            String mId,
            int loginType,
            String marketCode) {

        GrowthyClientInfo info = new GrowthyClientInfo();
        info.sdkVersion = Constants.getVersion();
        info.applicationIdentifier = appId;
        info.applicationVersion = replaceString(getApplicationVersion(context));
        info.platformType = GrowthyClientInfo.PLATFORM_TYPE_ANDROID;
        info.platformVersion = replaceString(Build.VERSION.RELEASE);
        info.terminalIdentifier = tId;
        info.deviceName = replaceString(Build.MODEL);
        info.countryCode = replaceString(getCountryCode(context));
        info.languageCode = replaceString(getLanguage());
        info.mid = replaceString(mId);
        info.networkStatus = NetworkReachability.getCurrentNetworkType();
        info.loginType = loginType;
        info.marketCode = marketCode;
        info.mobileCountryCode = getMCC(context);
        info.mobileNetworkCode = getMNC(context);
        // YYYY-MM-DDTHH:mm:ss+hh:mm
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ", Locale.UK);
        info.clientTimestamp = sdf.format(new Date());
        info.lineGameSdkVersion = getLGCVersion(context);

        return info;
    }
}
