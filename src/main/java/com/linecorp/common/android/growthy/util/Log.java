/*
 * Gates Android logging on one static threshold that every method compares against. Each call adds
 * a "[method:line]" prefix before passing the message to android.util.Log. Calls below the
 * threshold return -1 instead.
 */
package com.linecorp.common.android.growthy.util;

public class Log {

    public static final int DEBUG = 3;
    public static final int INFO = 4;
    public static final int ERROR = 6;
    public static final int NONE = 8;

    /**
     * Starts at NONE (8), above every level used here, so nothing logs until setLoggingLevel
     * lowers it.
     */
    private static int mLoggingLevel = NONE;

    private Log() {
    }

    public static void setLoggingLevel(int loggingLevel) {
        mLoggingLevel = loggingLevel;
    }

    /**
     * Ignores tag. With the threshold at DEBUG (3), INFO (4) passes; with it at ERROR (6), INFO is
     * dropped.
     */
    public static boolean isLoggable(String tag, int level) {
        return level >= mLoggingLevel;
    }

    public static int d(String tag, String msg) {
        if (isLoggable(tag, DEBUG)) {
            // Frame 0 of a fresh Throwable is this method, so frame 1 is its caller, and the
            // prefix names the calling method and line.
            StackTraceElement ste = new Throwable().getStackTrace()[1];
            msg = "[" + ste.getMethodName() + ":" + ste.getLineNumber() + "] " + msg;
            return android.util.Log.d(tag, msg);
        }
        return -1;
    }

    public static int d(String tag, String msg, Throwable tr) {
        if (isLoggable(tag, DEBUG)) {
            // Takes the top frame of the given throwable, so the prefix shows where tr was
            // created, not who called this method.
            StackTraceElement ste = tr.getStackTrace()[0];
            msg = "[" + ste.getMethodName() + ":" + ste.getLineNumber() + "] " + msg;
            return android.util.Log.d(tag, msg, tr);
        }
        return -1;
    }

    public static int i(String tag, String msg) {
        if (isLoggable(tag, INFO)) {
            StackTraceElement ste = new Throwable().getStackTrace()[1];
            msg = "[" + ste.getMethodName() + ":" + ste.getLineNumber() + "] " + msg;
            return android.util.Log.i(tag, msg);
        }
        return -1;
    }

    public static int i(String tag, String msg, Throwable tr) {
        if (isLoggable(tag, INFO)) {
            StackTraceElement ste = tr.getStackTrace()[0];
            msg = "[" + ste.getMethodName() + ":" + ste.getLineNumber() + "] " + msg;
            return android.util.Log.i(tag, msg, tr);
        }
        return -1;
    }

    public static int e(String tag, String msg) {
        if (isLoggable(tag, ERROR)) {
            StackTraceElement ste = new Throwable().getStackTrace()[1];
            msg = "[" + ste.getMethodName() + ":" + ste.getLineNumber() + "] " + msg;
            return android.util.Log.e(tag, msg);
        }
        return -1;
    }

    public static int e(String tag, String msg, Throwable tr) {
        if (isLoggable(tag, ERROR)) {
            StackTraceElement ste = tr.getStackTrace()[0];
            msg = "[" + ste.getMethodName() + ":" + ste.getLineNumber() + "] " + msg;
            return android.util.Log.e(tag, msg, tr);
        }
        return -1;
    }

}
