/*
 * Gates Android logging on one static threshold and adds a "[method:line]" prefix to each message.
 * setDebugLevel maps the names HIGH, MIDDLE, LOW and NONE to that threshold. flood splits long
 * text into 900-character debug lines.
 */
package com.linecorp.game.commons.android;

public class Log {

    public static final int DEBUG = 3;
    public static final int INFO = 4;
    public static final int ERROR = 6;
    public static final int NONE = 8;

    /**
     * Starts at NONE (8), so all d, i and e calls return -1 until the threshold is lowered.
     */
    private static int mLoggingLevel = NONE;

    private Log() {
    }

    public static void setLoggingLevel(int loggingLevel) {
        mLoggingLevel = loggingLevel;
    }

    /**
     * The tag plays no part; only the level is compared against the threshold.
     */
    public static boolean isLoggable(String tag, int level) {
        return level >= mLoggingLevel;
    }

    public static int d(String tag, String msg) {
        if (isLoggable(tag, DEBUG)) {
            // Frame 1 of a fresh Throwable is the caller of this method, so the prefix names the
            // calling method and line.
            StackTraceElement ste = new Throwable().getStackTrace()[1];
            msg = "[" + ste.getMethodName() + ":" + ste.getLineNumber() + "] " + msg;
            return android.util.Log.d(tag, msg);
        }
        return -1;
    }

    public static int d(String tag, String msg, Throwable tr) {
        if (isLoggable(tag, DEBUG)) {
            // Uses the top frame of tr, so the prefix marks where the throwable was created.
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

    /**
     * HIGH, MIDDLE and LOW set their level and NONE or empty turn logging off, case-insensitively;
     * unknown strings leave the current level unchanged.
     */
    public static void setDebugLevel(String TAG, String debugLevel) {
        // Logs straight through android.util.Log, so this line appears whatever the current
        // threshold is.
        android.util.Log.i(TAG, "Set Debug Level: " + debugLevel);
        if ("HIGH".equalsIgnoreCase(debugLevel)) {
            Log.setLoggingLevel(Log.DEBUG);
        } else if ("MIDDLE".equalsIgnoreCase(debugLevel)) {
            Log.setLoggingLevel(Log.INFO);
        } else if ("LOW".equalsIgnoreCase(debugLevel)) {
            Log.setLoggingLevel(Log.ERROR);
        } else if ("NONE".equalsIgnoreCase(debugLevel) || "".equalsIgnoreCase(debugLevel)) {
            android.util.Log.i(TAG, "DON'T DISPLAY DEBUG LOG. debugLevel: " + debugLevel);
            Log.setLoggingLevel(Log.NONE);
        }
        
    }

    public static void flood(String TAG, String text) {
        if (TAG == null || text == null)
            return;

        // Each piece holds at most 900 characters.
        int maxLogSize = 900;
        // Runs length / 900 + 1 times. For 2000 characters that gives [0,900), [900,1800) and
        // [1800,2000). For exactly 1800 or 0 characters, the last pass logs an empty string.
        for (int i = 0; i <= text.length() / maxLogSize; i++) {
          int start = i * maxLogSize;
          int end = (i+1) * maxLogSize;
          end = end > text.length() ? text.length() : end;
          // Goes out at debug level, so nothing shows unless the threshold is DEBUG, and each
          // piece is prefixed with flood as the caller.
          Log.d(TAG, text.substring(start, end));
        }
    }
}
