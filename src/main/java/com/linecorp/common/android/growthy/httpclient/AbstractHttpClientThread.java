/*
 * Base for the request workers run on the executor pools: it holds the request fields a subclass
 * fills in its constructor, and the scheme strings its run method uses to build URLs.
 */
package com.linecorp.common.android.growthy.httpclient;

import java.util.Map;

abstract class AbstractHttpClientThread implements Runnable {
	
	protected static final String prefixHttps = "https";
	protected static final String prefixHttp = "http";
	protected static final String schemeSeparator = "://";
	
	protected String reqMethod;
	protected boolean isHttps;
	protected String reqUrl;
	protected Map<String, String> param;
	protected Map<String, String> prop;
	protected String requestBody;
	protected HttpClient.Response callback;
	protected int connectionTimerMillis;
	protected int readTimerMillis;

	@Override
	public abstract void run();

}
