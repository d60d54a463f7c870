/*
 * HttpURLConnection backend for API levels above 8: each send queues one worker on a shared pool,
 * passing the timeouts and no custom SSL socket factory.
 */
package com.linecorp.common.android.growthy.httpclient;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class HttpClientImplHttpUrlConnection implements IHttpClientImpl {

	private static final String TAG = HttpClientImplHttpUrlConnection.class.getName();
	/**
	 * Same pool shape as the Apache backend: up to five workers and no queue, so a sixth
	 * concurrent request is rejected and the exception propagates out of send.
	 */
	protected static ExecutorService ex = new ThreadPoolExecutor(0, 5, 120L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>());

	@Override
	public void send(String reqMethod, boolean isHttps,String reqUrl, Map<String, String> param, Map<String, String> prop, String requestbody, HttpClient.Response callback, int connectionTimerMillis, int readTimerMillis)throws Exception {
		
		ex.execute(new HttpClientThreadHttpUrlConnection(reqMethod, isHttps, reqUrl, param, prop, requestbody, callback,connectionTimerMillis, readTimerMillis, null));
		
	}
	

}
