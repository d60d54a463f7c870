/*
 * Hands out one connector per factory. It is created on first use and replaced only when the held
 * one is no longer valid. The protocol, compared case-insensitively, picks Thrift over TCP or
 * HTTPS. A creation failure is logged and rethrown as Nelo2Exception.
 */
package com.nhncorp.nelo2.android;

import android.util.Log;

import com.nhncorp.nelo2.android.exception.Nelo2Exception;

import java.nio.charset.Charset;

/**
 * Makes the connector for the protocol: "thrift" gives a ThriftConnector, anything else an
 * HttpsConnector. A connector that is still open is handed out again.
 */
public class Nelo2ConnectorFactory {

    private static final String TAG = "[NELO2] Nelo2ConnectorFactory";

    private final String server;
    private final int port;
    private final Charset charset;
    private final int timeout;
    private final String protocol;
    /**
     * Read only when a ThriftConnector is built, so a later change affects just the next connector
     * made.
     */
    private boolean debug = false;

    private Nelo2Connector connector = null;

    public Nelo2ConnectorFactory(String server, int port, Charset charset, int timeout, String protocol) {
        this.server = server;
        this.port = port;
        this.charset = charset;
        this.timeout = timeout;
        this.protocol = protocol;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public synchronized Nelo2Connector getConnector() throws Nelo2Exception {
        // Synchronized, so concurrent callers share one connector; reuse turns on isValid, not
        // isOpen.
        if (connector != null && connector.isValid()) {
            return connector;
        }
        try {
            // For example, "thrift" or "THRIFT" picks Thrift, and a null protocol picks HTTPS. The
            // HTTPS connector gets only the server, not port, charset or timeout.
            if (Nelo2Constants.THRIFT.equalsIgnoreCase(protocol)) {
                connector = new ThriftConnector(server, port, charset, timeout, "tcp", debug);
            } else {
                connector = new HttpsConnector(server);
            }
        } catch (Exception e) {
            // Clearing the field makes the next call build afresh instead of handing out a
            // half-made connector.
            connector = null;
            Log.e(TAG, "[Nelo2ConnectorFactory] getConnector failed : " + e.toString());
            throw new Nelo2Exception("Connector create failed : " + e.getMessage());
        }
        return connector;
    }
}
