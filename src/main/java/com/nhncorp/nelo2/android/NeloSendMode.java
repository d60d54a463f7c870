package com.nhncorp.nelo2.android;

/**
 * When logs may be sent: ALL and SESSION_BASE on any network, the ONLY_WIFI modes on Wi-Fi only.
 * Logs that cannot be sent are saved to a file, except in ONLY_WIFI_WITHOUT_FILE_SAVE.
 */
public enum NeloSendMode {
    /**
     * BrokenInfo parcels carry these constants by name, so renaming one breaks reading them.
     */
    ALL,
    SESSION_BASE,
    ONLY_WIFI_WITH_FILE_SAVE,
    ONLY_WIFI_WITHOUT_FILE_SAVE
}
