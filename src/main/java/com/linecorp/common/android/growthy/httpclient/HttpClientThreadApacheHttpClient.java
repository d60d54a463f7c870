/*
 * Worker that runs one request through the Apache client. It rebuilds the URL from isHttps and
 * reqUrl, adds query parameters and headers, and executes the request. It reports to the callback,
 * unwrapping gzip bodies, then shuts down the connection manager it was given. Whether a body is
 * present, not reqMethod, picks the method.
 */
package com.linecorp.common.android.growthy.httpclient;

import android.net.Uri;
import android.text.TextUtils;

import com.linecorp.common.android.growthy.NetworkReachability;
import com.linecorp.common.android.growthy.httpclient.apachehttpclientwrap.HttpClientWrap;

import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;

public class HttpClientThreadApacheHttpClient extends AbstractHttpClientThread {

	/**
	 * These private fields hide the same-named inherited ones, and run reads only these.
	 */
	private String reqMethod;
	private boolean isHttps;
	private String reqUrl;
	private Map<String, String> param;
	private Map<String, String> prop;
	private String requestBody;
	private HttpClient.Response callback;
	private HttpClientWrap httpClientWrap;

	public HttpClientThreadApacheHttpClient(String reqMethod, boolean isHttps,
			String reqUrl, Map<String, String> param,
			Map<String, String> prop, String requestBody,
			HttpClient.Response callback, HttpClientWrap httpClientWrap) {
		this.reqMethod = reqMethod;
		this.isHttps = isHttps;
		this.reqUrl = reqUrl;
		this.param = param;
		this.prop = prop;
		this.requestBody = requestBody;
		this.callback = callback;
		this.httpClientWrap = httpClientWrap;
	}

	@Override
	public void run() {
		// With no connection, the callback gets code 6000 at once and no request is built, so
		// callback must not be null.
		if (!NetworkReachability.isNetworkConnected()) {
			// 通信できないのでネットワークにエラーが発生したときは利用者に即返す
			// TODO Log
			callback.onResponse(null,HTTPConstants.ERROR_NETWORK_UNREACHABLE,null);
			return;
		}
		
		Uri.Builder builder = new Uri.Builder();
		String sendUrl = null;
		if(isHttps){
			builder.scheme(prefixHttps);
			if(reqUrl.startsWith(prefixHttps + schemeSeparator)){
				sendUrl = reqUrl.substring((prefixHttps + schemeSeparator).length());
			}else{
				sendUrl = reqUrl;
			}
		}else{
			builder.scheme(prefixHttp);
			if(reqUrl.startsWith(prefixHttp + schemeSeparator)){
				sendUrl = reqUrl.substring((prefixHttp + schemeSeparator).length());
			}else{
				sendUrl = reqUrl;
			}
		}
		builder.encodedAuthority(sendUrl);
		
		if(param != null){
			for(String keyParam : param.keySet()){
				// appendQueryParameter encodes key and value, so a value "x y" becomes "x%20y".
				builder.appendQueryParameter(keyParam, param.get(keyParam));
			}
		}
		HttpResponse response = null;
		Exception exception = null;
		try{
			HttpUriRequest request;
			// A null body makes a GET; any body, even "", makes a POST with a UTF-8 entity.
			if (requestBody == null) {
				request = new HttpGet(builder.build().toString());
			} else {
				HttpPost requestPost = new HttpPost(builder.build().toString());
				StringEntity sEntity = new StringEntity(requestBody, "UTF-8");
				requestPost.setEntity(sEntity);
				request = requestPost;
			}
			// Set before the caller's headers, so prop can replace it.
			request.setHeader("Accept-Encoding", "gzip, deflate");
			if(prop != null){
				for(String keyProp : prop.keySet()){
					request.setHeader(keyProp, prop.get(keyProp));
				}
			}
			
			response = httpClientWrap.execute(request);
	
		}
		catch(Exception e)
		{
			exception = e;
		}
		finally{
			// A response with a status line reports its code even when the entity is missing;
			// otherwise the code is -1 with the caught exception.
			if(response!=null&&response.getStatusLine()!=null)
			{
				if(response.getEntity() == null)
				{
					callback.onResponse(null,response.getStatusLine().getStatusCode(),exception);
				}
				else
				{
					try
					{
						if (isGZipHttpResponse(response))
						{
							// The callback must finish reading the stream before it returns,
							// because the connection manager is shut down right after.
							callback.onResponse(new GZIPInputStream(response.getEntity().getContent()),response.getStatusLine().getStatusCode(),null);
						}
						else 
						{
							callback.onResponse(response.getEntity().getContent(),response.getStatusLine().getStatusCode(),null);
						}
					}
					
					catch (Exception e) 
					{
						// When opening the content fails, or the callback throws, the callback is
						// called again with no data and the exception.
						callback.onResponse(null,response.getStatusLine().getStatusCode(),e);
					}
				}
			}
			else{
				callback.onResponse(null,-1,exception);
			}
			httpClientWrap.getConnectionManager().shutdown();
		}
		
	}
	
	/**
	 * Matches any Content-Encoding containing "gzip", case-sensitively; a missing or empty header
	 * counts as not compressed.
	 */
	private boolean isGZipHttpResponse(HttpResponse response)
	{
		final Header contentEncoding = response.getEntity().getContentEncoding();
		if (contentEncoding == null) { return false; }

		final String encoding = contentEncoding.getValue();
		if (TextUtils.isEmpty(encoding)) { return false; }

		return encoding.contains("gzip");
	}

}
