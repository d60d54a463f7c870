package com.linecorp.common.android.growthy.httpclient.apachehttpclientwrap;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;

/**
 * The Apache HTTP client used on API 8 and lower.
 */
public class HttpClientWrap extends DefaultHttpClient {

    /**
     * Adds nothing to DefaultHttpClient; the connection manager and params are used as given.
     */
    public HttpClientWrap(ClientConnectionManager conman, HttpParams params) {
        super(conman, params);
    }
}
