package com.nhncorp.nelo2.android;

/**
 * SLIENT sends a crash without asking; DIALOG asks the user through CrashReportDialog first.
 */
public enum CrashReportMode {
    /**
     * CrashHandler treats every mode other than DIALOG the same as this one.
     */
    SLIENT,
    DIALOG
}
