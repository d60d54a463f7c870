package com.linecorp.common.android.growthy;

/**
 * Version parts are joined by getVersion into the SDK version sent in the UA string and in client
 * info.
 */
class Constants {
    static final int MAJOR_VERSION = 1;
    static final int MINOR_VERSION = 0;
    static final int PATCH_VERSION = 5;
    static final int BUILD_VERSION = 0;
    /** preference name of 'new account'  */
    static final String PREF_NAME_NEW_ACCOUNT = "SCC_New_Account";
    /** preference key of 'saved account'  */
    static final String PREF_KEY_SAVED_ACCOUNT = "SCC_Account";
    /** preference name of play time */
    static final String PREF_NAME_PLAY = "SCC_Play";
    /** preference key of play time */
    static final String PREF_KEY_PLAYTIME = "SCC_PlayTime";
    /** preference key of finish time */
    static final String PREF_KEY_FINISH_TIME = "SCC_FinishTime";
    /** preference name of install referrer */
    static final String PREF_NAME = "SCC_PrefName";
    /** preference key of install referrer */
    static final String PREF_KEY_INSTALL_REFERRER = "InstallReferrer";
    /** preference key of launch url */
    static final String PREF_KEY_LAUNCH_URI = "LaunchURI";
    /** os type */
    static final String OS_TYPE = "2";
    /** market code */
    static final String MARKET_CODE_GP = "gp";
    /** header key name of app id */
    static final String HEADER_FIELD_APP_ID_V2 = "X-Growthy-App-ID";
    /** header key name of UA */
    static final String HEADER_FIELD_GROWTHY_UA_V2 = "X-Growthy-UA";
    // Growthy API URLs
    static final String API_URL_SANDBOX = "https://sandbox.analytics.example";
    static final String API_URL_ALPHA = "https://alpha.analytics.example";
    static final String API_URL_REAL = "https://analytics.example";
    static final long OneSecMillis = 1000;
    static final long OneMinuteMillis = OneSecMillis * 60;
    /**
     * 60 * 60 * 1000 = 3,600,000 ms; used to split a time zone offset into hours and minutes.
     */
    static final long OneHourMillis = OneMinuteMillis * 60;
    /** key string of track type */
    static final String LAUNCH_TRACK_TYPE_KEY = "trtype";
    /** key string of track id */
    static final String LAUNCH_TRACK_ID_KEY = "trid";

    private Constants() {}

    final static String getVersion() {
        return MAJOR_VERSION + "." + MINOR_VERSION + "." + PATCH_VERSION + "." + BUILD_VERSION;
    }
}
