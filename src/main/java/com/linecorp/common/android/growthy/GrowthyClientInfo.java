package com.linecorp.common.android.growthy;

/**
 * Plain data holder filled by DeviceInfos.getClientInfo. Device-derived strings and mid have
 * separators replaced by "_".
 */
public class GrowthyClientInfo {
    public static final int NETWORK_STATUS_OFFLINE = 0;
    public static final int NETWORK_STATUS_WLAN = 1;
    public static final int NETWORK_STATUS_WIFI = 2;

    /**
     * getClientInfo always sets PLATFORM_TYPE_ANDROID.
     */
    public static final int PLATFORM_TYPE_IOS = 1;
    public static final int PLATFORM_TYPE_ANDROID = 2;
    public static final int PLATFORM_TYPE_WINDOWSPHONE = 3;

    /** sdk version */
    public String sdkVersion;
    /** app id */
    public String applicationIdentifier;
    /** app version number */
    public String applicationVersion;
    /** os type */
    public int platformType;
    /** os version */
    public String platformVersion;
    /** a terminal id */
    public String terminalIdentifier;
    /** device name */
    public String deviceName;
    /** country code */
    public String countryCode;
    /** language code */
    public String languageCode;
    /** network status */
    public int networkStatus;
    /** login type */
    public int loginType;
    public String mid;
    /** mobile CC */
    public String mobileCountryCode;
    /** mobile NC */
    public String mobileNetworkCode;
    /** market code */
    public String marketCode;
    /** client timestamp */
    public String clientTimestamp;
    /** lgsdk */
    public String lineGameSdkVersion;

}
