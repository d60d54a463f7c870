package com.nhncorp.nelo2.android;

import android.util.Log;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * The process-wide queue of events waiting to be sent; LogSendThread takes from it and flush
 * drains it.
 */
public class LogQueue {

    private static final String TAG = "[NELO2] LogQueue";

    private final LinkedBlockingQueue<NeloEvent> queue = new LinkedBlockingQueue<NeloEvent>();
    private boolean debug = false;

    public void put(NeloEvent event) {
        queue.offer(event);
        printDebugMessage("[LogQueue] put : size " + queue.size());
    }

    /**
     * Returns the next event, or null when the queue is empty.
     */
    public NeloEvent get() {
        return queue.poll();
    }

    /**
     * Waits until an event is there.
     */
    public NeloEvent take() throws InterruptedException {
        return queue.take();
    }

    public int size() {
        return queue.size();
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    private void printDebugMessage(String msg) {
        if (debug) {
            Log.d(TAG, msg);
        }
    }
}
