package com.nhncorp.nelo2.android;

import android.util.Log;

/**
 * Takes events from the queue one by one and sends each through the transport of its instance.
 */
public class LogSendThread extends Thread {

    private static final String TAG = "[NELO2] LogSendThread";

    private final LogQueue logQueue;
    private boolean debug = false;
    private volatile boolean sending = false;

    public LogSendThread(LogQueue logQueue) {
        super("NELO2-LogSendThread");
        this.logQueue = logQueue;
        setDaemon(true);
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /**
     * True while an event taken from the queue is being sent.
     */
    public boolean isSending() {
        return sending;
    }

    @Override
    public void run() {
        while (true) {
            try {
                NeloEvent event = logQueue.take();
                sending = true;
                Transport transport = NeloLog.getTransport(event.getInstanceName());
                if (transport == null) {
                    Log.w(TAG, "[LogSendThread] no transport for instance : " + event.getInstanceName());
                    continue;
                }
                transport.sendNeloEvent(event);
                if (debug) {
                    Log.d(TAG, "[LogSendThread] sent, queue size : " + logQueue.size());
                }
            } catch (InterruptedException e) {
                Log.w(TAG, "[LogSendThread] interrupted");
                return;
            } catch (Exception e) {
                Log.e(TAG, "[LogSendThread] error occur : " + e.getMessage());
            } finally {
                sending = false;
            }
        }
    }
}
