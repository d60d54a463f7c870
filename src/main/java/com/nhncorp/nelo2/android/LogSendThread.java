/*
 * Drains the shared LogQueue on one daemon thread. Each event is taken, routed to the Transport
 * that NeloLog.getTransport returns for its instance name, sent, and then reported back to the
 * queue with sent(). The loop runs until the thread is interrupted while waiting for an event.
 */
package com.nhncorp.nelo2.android;

import android.util.Log;

/**
 * Takes events from the queue one by one and sends each through the transport of its instance.
 */
public class LogSendThread extends Thread {

    private static final String TAG = "[NELO2] LogSendThread";

    private final LogQueue logQueue;
    private boolean debug = false;

    public LogSendThread(LogQueue logQueue) {
        super("NELO2-LogSendThread");
        this.logQueue = logQueue;
        // Daemon, so a thread blocked in take never keeps the process alive.
        setDaemon(true);
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    @Override
    public void run() {
        while (true) {
            NeloEvent event;
            try {
                event = logQueue.take();
            } catch (InterruptedException e) {
                Log.w(TAG, "[LogSendThread] interrupted");
                // An interrupt during take ends the thread for good; this thread sends no later
                // events.
                return;
            }
            try {
                Transport transport = NeloLog.getTransport(event.getInstanceName());
                if (transport == null) {
                    Log.w(TAG, "[LogSendThread] no transport for instance : " + event.getInstanceName());
                } else {
                    transport.sendNeloEvent(event);
                    if (debug) {
                        Log.d(TAG, "[LogSendThread] sent, queue size : " + logQueue.size());
                    }
                }
            } catch (Exception e) {
                // Any Exception is only logged, so one bad event does not stop the loop, and the
                // event is not retried here.
                Log.e(TAG, "[LogSendThread] error occur : " + e.getMessage());
            } finally {
                // Runs once for each taken event, whether it was sent, skipped for lack of a
                // transport, or failed, so every take is paired with one sent() call.
                logQueue.sent();
            }
        }
    }
}
