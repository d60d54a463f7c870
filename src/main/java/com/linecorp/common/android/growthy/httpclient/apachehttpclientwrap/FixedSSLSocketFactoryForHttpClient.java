package com.linecorp.common.android.growthy.httpclient.apachehttpclientwrap;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * The https socket factory of the Apache HTTP client used on API 8 and lower.
 */
public final class FixedSSLSocketFactoryForHttpClient {

    private FixedSSLSocketFactoryForHttpClient() {
    }

    /**
     * Returns the HTTP client library's default factory; this class adds no settings of its own.
     */
    public static SSLSocketFactory getInstance() {
        return SSLSocketFactory.getSocketFactory();
    }
}
