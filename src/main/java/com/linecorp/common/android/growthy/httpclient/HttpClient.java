/*
 * Static entry point for asynchronous GET and POST requests. Each call uses a backend chosen once
 * by API level and hands it the request with the current timeouts. It returns at once, and the
 * result later reaches the Response callback on a worker thread. When the hand-off itself throws,
 * as when the pool is full, the callback runs on the calling thread with code 600 and the
 * exception.
 */
package com.linecorp.common.android.growthy.httpclient;

import android.os.Build;

import com.linecorp.common.android.growthy.util.Log;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class HttpClient {


	private static final String TAG = HttpClient.class.getName();

	public static final boolean MODE_HTTPS = true;
	public static final boolean MODE_HTTP = false;
	
	
	/**
	 * Called for each request. data may be null, and resCode is an HTTP status, an HTTPConstants
	 * code, -1, 600 or Integer.MIN_VALUE, depending on the backend and the failure.
	 */
	public interface Response {


		abstract public void onResponse(final InputStream data, final int resCode, final Exception exception);
	}

	/**
	 * Read at each send, so a setter call affects only requests made after it.
	 */
	protected static int connectionTOMillis = 5000;
	protected static int readTOMillis = 10000;
	public static void setConnectionTimeout(int connectionTOMillis) {
		HttpClient.connectionTOMillis = connectionTOMillis;
	}
	public static void setReadTimeout(int readTOMillis) {
		HttpClient.readTOMillis = readTOMillis;
	}

	private static IHttpClientImpl httpClientImpl = null;
	
	/**
	 * Made on first use and kept in the static field. API level 8 and below get the Apache client;
	 * later levels get HttpURLConnection.
	 */
	private static IHttpClientImpl getHttpClientImpl(){
		if(Build.VERSION.SDK_INT <=8){
			if(httpClientImpl == null){
				httpClientImpl = new HttpClientImplApacheHttpClient();
			}
			return httpClientImpl;
		}
		
		if(httpClientImpl == null){
			httpClientImpl = new HttpClientImplHttpUrlConnection();
		}
		return httpClientImpl;
	}
	
	public static void aSyncPost(boolean isHttps, String url,Map<String, String> param,Map<String, String> prop,String requestbody,
			HttpClient.Response callback) {
		IHttpClientImpl httpClient = getHttpClientImpl();
		     
		Log.d(TAG,"HTTP URL : " + url);
		
		try {
			httpClient.send(IHttpClientImpl.TYPE_POST, isHttps, url, param, prop, requestbody, callback, connectionTOMillis, readTOMillis);
		}catch(Exception e) {
			Log.e(TAG, "aSyncPost "+e.getLocalizedMessage(), e);
			if (callback != null) {
				callback.onResponse(null,600,e);
			}
		}
	}
	
	public static void aSyncGet(boolean isHttps, String url, Map<String, String> param,final Map<String, String> prop,final HttpClient.Response callback) {
		
		IHttpClientImpl httpClient = getHttpClientImpl();
		     
		Log.d(TAG,"HTTP URL : " + url);
		
		
		try {
			httpClient.send(IHttpClientImpl.TYPE_GET, isHttps, url, param, prop, null, callback, connectionTOMillis, readTOMillis);
		}catch(Exception e) {
			Log.e(TAG, "aSyncGet "+e.getLocalizedMessage(), e);
			if (callback != null) {
				callback.onResponse(null,600,e);
			}
		}
	}
	
	/**
	 * Map オブジェクトをHTTPのPOSTパラメータ形式に変換
	 * 
	 * @param map
	 *        Map<String, String> パラメータハッシュ
	 * @return String パラメータ(map)の要素キー名と値を「key1=value1&key2=value2」といった形式にパースした文字列
	 */
	public static String mapToPostString(Map<String, String> map) {
	    StringBuilder queryString = new StringBuilder("");
	    boolean isFirst = true;
	    // Keys go in as they are and values are UTF-8 URL-encoded, in the map's iteration order:
	    // {a=1, b="x y"} gives "a=1&b=x+y", and an empty map gives "".
	    for (Map.Entry<String, String> entry : map.entrySet()) {
	    	if (isFirst)
	    		isFirst = false;
	    	else
	    		queryString.append("&");
	        queryString.append(entry.getKey()).append("=");
	        try
	        {
	        	queryString.append(URLEncoder.encode(entry.getValue(),"UTF-8"));
	        }
	        catch (UnsupportedEncodingException e)
	        {
	        	e.printStackTrace();
	        }
	    }
	    return queryString.toString();
	}

}
