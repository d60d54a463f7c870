/*
 * Contract each backend implements: send hands one request off and returns before it completes,
 * and the result comes through the callback. send may throw when the hand-off fails.
 */
package com.linecorp.common.android.growthy.httpclient;

import java.util.Map;

public interface IHttpClientImpl {
	
	public static final String TYPE_POST = "POST";
	public static final String TYPE_GET = "GET";
	public static final boolean MODE_HTTPS = true;
	public static final boolean MODE_HTTP = false;
	
	public void send(String type, boolean isHttps,String url,Map<String, String> param,Map<String, String> prop,String requestbody,HttpClient.Response callback,int connectionTimerMillis,int readTimerMillis) throws Exception;
	
}
