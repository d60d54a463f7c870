package com.nhncorp.nelo2.android;

import android.util.Log;

import java.util.LinkedList;

/**
 * The process-wide queue of events waiting to be sent; LogSendThread takes from it and flush
 * drains it.
 */
public class LogQueue {

    private static final String TAG = "[NELO2] LogQueue";

    /**
     * Guarded by this, together with sending.
     */
    private final LinkedList<NeloEvent> queue = new LinkedList<NeloEvent>();
    private int sending = 0;
    private boolean debug = false;

    public synchronized void put(NeloEvent event) {
        queue.add(event);
        // Wakes threads that are blocked in take().
        notifyAll();
        printDebugMessage("[LogQueue] put : size " + queue.size());
    }

    /**
     * Returns the next event, or null when the queue is empty.
     */
    public synchronized NeloEvent get() {
        // Unlike take(), this does not count the event toward pending().
        return queue.poll();
    }

    /**
     * Waits for the next event; the taker calls sent() when it is done with it.
     */
    public synchronized NeloEvent take() throws InterruptedException {
        // A loop, because another taker may have emptied the queue before this thread woke.
        while (queue.isEmpty()) {
            wait();
        }
        // Counted until the taker calls sent(); pending() relies on that.
        sending++;
        return queue.poll();
    }

    public synchronized void sent() {
        sending--;
    }

    public synchronized int size() {
        return queue.size();
    }

    /**
     * Events queued or taken and not yet sent.
     */
    public synchronized int pending() {
        return queue.size() + sending;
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
