package com.nhncorp.nelo2.android;

/**
 * A connection to the collector that sends one event at a time.
 */
public interface Nelo2Connector {

    void sendMessage(NeloEvent event, boolean retry) throws Exception;

    /**
     * The factory hands this connector out again only while this is true.
     */
    boolean isValid();

    void dispose();

    boolean isOpen();

    /**
     * Schedules the teardown, so that the connection can still be reused for a while.
     */
    void close();
}
