package com.nhncorp.nelo2.android;

/**
 * Log levels in severity order; the filter lets an event through when its severity is at least the
 * filter's.
 */
public enum Nelo2LogLevel {
    DEBUG(0),
    INFO(1),
    WARN(2),
    ERROR(3),
    FATAL(4);

    /**
     * Runs from 0 (DEBUG) to 4 (FATAL). The filter compares these numbers.
     */
    private final int severity;

    Nelo2LogLevel(int severity) {
        this.severity = severity;
    }

    public int getSeverity() {
        return severity;
    }
}
