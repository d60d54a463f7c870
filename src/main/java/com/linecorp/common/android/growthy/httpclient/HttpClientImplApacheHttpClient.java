/*
 * Apache HttpClient backend, used on old API levels. send builds a fresh client wrapper with its
 * own connection manager for each request and passes it to a worker on a shared pool. The worker
 * shuts that manager down after the callback. The scheme registry and the base parameters are
 * built once under the class lock and shared by every wrapper.
 */
package com.linecorp.common.android.growthy.httpclient;

import com.linecorp.common.android.growthy.httpclient.apachehttpclientwrap.FixedSSLSocketFactoryForHttpClient;
import com.linecorp.common.android.growthy.httpclient.apachehttpclientwrap.HttpClientWrap;
import com.linecorp.common.android.growthy.util.Log;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpVersion;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class HttpClientImplApacheHttpClient implements IHttpClientImpl {

	private static final String TAG = HttpClientImplApacheHttpClient.class.getName();
	/**
	 * No core threads, at most five, and idle threads end after 120 seconds. The SynchronousQueue
	 * holds nothing, so a sixth concurrent request is rejected and HttpClient reports code 600.
	 */
	protected static ExecutorService ex = new ThreadPoolExecutor(0, 5, 120L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>());

	@Override
	public void send(String reqMethod, boolean isHttps,String reqUrl, Map<String, String> param, Map<String, String> prop, String requestbody, HttpClient.Response callback, int connectionTimerMillis, int readTimerMillis)throws Exception {
		
		// Each request gets its own connection manager, which the worker shuts down when it
		// finishes, or this method when the pool rejects the request.
		HttpClientWrap httpClient = getHttpClient(connectionTimerMillis, readTimerMillis);
		try {
			ex.execute(new HttpClientThreadApacheHttpClient(reqMethod, isHttps, reqUrl, param, prop, requestbody, callback,httpClient));
		} catch (RejectedExecutionException e) {
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
			// Rethrown after cleanup so the caller still sees the rejection.
			throw e;
		}
		
	}
	
	private static SchemeRegistry schregForHttpClient = null;
	private static HttpParams paramsForHttpClient = null;

	/**
	 * synchronized so that only one thread at a time sets up the lazily built registry and
	 * parameters. Returns null when the HTTPS scheme cannot be registered.
	 */
	private static synchronized HttpClientWrap getHttpClient(int cTimer, int rTimer) {

		if (schregForHttpClient == null) {
			schregForHttpClient = new SchemeRegistry();
			try {
				schregForHttpClient.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
				schregForHttpClient.register(new Scheme("https", FixedSSLSocketFactoryForHttpClient.getInstance(), 443));
			} catch (Exception e) {
				Log.e(TAG, "getHttpClient fail. " + e.getLocalizedMessage(), e);
				// Not kept, so the next request builds the registry again.
				schregForHttpClient = null;
				return null;
			}
		}

		if (paramsForHttpClient == null) {
			paramsForHttpClient = new BasicHttpParams();
			HttpProtocolParams.setContentCharset(paramsForHttpClient, "UTF-8");
			// Charset and version are set once here, and every copy made below inherits them.
			HttpProtocolParams.setVersion(paramsForHttpClient, HttpVersion.HTTP_1_1);
		}
		// Timeouts go on each client's own copy, so every request uses the values passed to it.
		HttpParams params = paramsForHttpClient.copy();
		HttpConnectionParams.setSoTimeout(params, rTimer);
		HttpConnectionParams.setConnectionTimeout(params, cTimer);
		return new HttpClientWrap(new ThreadSafeClientConnManager(params, schregForHttpClient), params);
	}
	
	

}
