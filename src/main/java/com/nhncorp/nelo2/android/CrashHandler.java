/*
 * Installs itself as the default handler when constructed, keeping the one it replaced. On a crash
 * in DIALOG mode it opens CrashReportDialog and leaves sending to it; in any other mode it logs
 * the crash for its instance, flushes, and waits until the queue has nothing pending or 5 s pass.
 * In both cases the replaced handler runs afterwards. stopCrashHandler undoes the installation
 * only while no later handler has replaced this one.
 */
package com.nhncorp.nelo2.android;

import android.app.Application;
import android.content.Intent;
import android.util.Log;

import com.nhncorp.nelo2.android.errorreport.BrokenInfo;
import com.nhncorp.nelo2.android.util.StringUtils;

/**
 * The process-wide uncaught-exception handler. It reports the crash under its instance name, then
 * hands the crash on to the handler that was the default before it.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "[NELO2] CrashHandler";

    /**
     * How long a crash waits for the queued events to go out before the previous handler runs.
     */
    private static final long SEND_WAIT_MILLIS = 5000;

    private final Application application;
    private final CrashReportMode crashReportMode;
    private final String instanceName;
    private final boolean debug;
    private final Thread.UncaughtExceptionHandler previousHandler;
    private NeloCrashCallback neloCrashCallback = null;

    public CrashHandler(Application application, CrashReportMode crashReportMode, String instanceName, boolean debug) {
        this.application = application;
        this.crashReportMode = crashReportMode;
        this.instanceName = instanceName;
        this.debug = debug;
        // Read before the set below so the chain reaches the handler that was in place; a second
        // instance built later chains to the first.
        this.previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    public void setNeloCrashCallback(NeloCrashCallback neloCrashCallback) {
        this.neloCrashCallback = neloCrashCallback;
    }

    /**
     * Puts the previous handler back, if this one is still the default.
     */
    public boolean stopCrashHandler() {
        // If another handler was installed after this one, restoring previousHandler would remove
        // that one, so nothing changes and false is returned.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            return false;
        }
        Thread.setDefaultUncaughtExceptionHandler(previousHandler);
        return true;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // An Exception while reporting is only logged, so the previous handler still runs.
        try {
            printDebugMessage("[CrashHandler] uncaughtException : " + throwable + " / mode : " + crashReportMode);
            // The dialog branch neither flushes nor waits; sending is left to the dialog activity.
            if (crashReportMode == CrashReportMode.DIALOG) {
                startCrashReportDialog(throwable);
            } else {
                // The crash is logged under this handler's instance name, with the cause or
                // message passed through defaultIsNull and the throwable's string form.
                NeloLog.crashWithInstanceName(instanceName, throwable, StringUtils.defaultIsNull(throwable.getCause(), throwable.getMessage()), throwable.toString());
                NeloLog.flush(instanceName);
                // Flush runs first, then the wait covers events that the send thread is still
                // working on.
                waitForSend();
            }
        } catch (Exception e) {
            Log.e(TAG, "[CrashHandler] uncaughtException error occur : " + e.getMessage());
        }

        // With no previous handler the method just returns; nothing here ends the process.
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, throwable);
        }
    }

    private void startCrashReportDialog(Throwable throwable) {
        Nelo2Configuration config = NeloLog.getConfig();
        // Copies the instance's current settings and dialog resources so the dialog activity can
        // carry on with them.
        BrokenInfo brokenInfo = new BrokenInfo(throwable, config.resDialogIcon(), config.resDialogTitle(), config.resDialogText(),
                crashReportMode, NeloLog.getNeloSendMode(instanceName), NeloLog.getNeloEnable(instanceName),
                NeloLog.getDebug(instanceName), NeloLog.getMaxFileSize(instanceName), NeloLog.getSendInitLog(instanceName));

        Intent intent = new Intent(application, CrashReportDialog.class);
        // NEW_TASK is needed because the activity is started from the Application context, not
        // from an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(Nelo2Constants.NELO_FIELD_SESSIONID, NeloLog.getSessionID(instanceName));
        intent.putExtra(Nelo2Constants.BROKEN_INFO, brokenInfo);
        application.startActivity(intent);
    }

    /**
     * The log send thread may have taken the crash event before flush; waits, bounded, until it is
     * sent.
     */
    private void waitForSend() throws InterruptedException {
        // The deadline is now plus 5000 ms; polling every 20 ms gives at most about 250 checks.
        long end = System.currentTimeMillis() + SEND_WAIT_MILLIS;
        // pending counts both queued events and events taken but not yet marked sent, so an event
        // the send thread holds keeps the wait going.
        while (NeloLog.getLogQueue().pending() > 0 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
    }

    private void printDebugMessage(String msg) {
        if (debug) {
            Log.d(TAG, msg);
        }
    }
}
