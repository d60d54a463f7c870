package com.nhncorp.nelo2.android;

/**
 * Set on the crash handler through NeloLog.setNeloCrashCallback.
 */
public interface NeloCrashCallback {
}
