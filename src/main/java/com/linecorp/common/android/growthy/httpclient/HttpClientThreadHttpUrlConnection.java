/*
 * Worker that runs one request through HttpURLConnection. It builds the URL with encoded query
 * parameters and adds a scheme when one is missing. It sets timeouts, headers and an optional SSL
 * socket factory, writes the body, then reads the status and the body stream, falling back to the
 * error stream on IOException. The finally block calls the callback once and then disconnects, so
 * the callback must read the stream before it returns.
 */
package com.linecorp.common.android.growthy.httpclient;

import com.linecorp.common.android.growthy.NetworkReachability;
import com.linecorp.common.android.growthy.util.Log;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

public class HttpClientThreadHttpUrlConnection extends AbstractHttpClientThread {

	private static final String TAG = HttpClientThreadHttpUrlConnection.class.getName();

	/**
	 * Applied only when non-null and the connection is HTTPS; HttpClientImplHttpUrlConnection
	 * passes null.
	 */
	private SSLSocketFactory sslSocketFactory;

	public HttpClientThreadHttpUrlConnection(String reqMethod, boolean isHttps,
			String reqUrl, Map<String, String> param,
			Map<String, String> prop, String requestbody,
			HttpClient.Response callback, int connectionTimerMillis,
			int readTimerMillis,SSLSocketFactory sslSocketFactory) {
		this.reqMethod = reqMethod;
		this.isHttps = isHttps;
		this.reqUrl = reqUrl;
		this.param = param;
		this.prop = prop;
		this.requestBody = requestbody;
		this.callback = callback;
		this.connectionTimerMillis = connectionTimerMillis;
		this.readTimerMillis = readTimerMillis;
		this.sslSocketFactory = sslSocketFactory;
	}

	/* (非 Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
		// arrived response
		InputStream data = null;

		// acceptable response code or misc errors
		int resCode = Integer.MIN_VALUE;
		Exception exception = null;
		HttpURLConnection httpConnection = null;
		// Check network available
		if (!NetworkReachability.isNetworkConnected()) {

			// This check returns before the try, so the callback runs and no connection is opened.
			Log.e(TAG, "Netework is off-line");

			resCode = HTTPConstants.ERROR_NETWORK_UNREACHABLE;
			callback.onResponse(data, resCode, exception);
			return;

		}

		try {

			// append query to url
			StringBuffer sbUrl = new StringBuffer();

			// Parameter values are URL-encoded as UTF-8. Example: {a=1,b="x y"} on "h/p" gives
			// "h/p?a=1&b=x+y".
			if (param != null) {
				for (String keyParam : param.keySet()) {
					if(sbUrl.length() != 0){
						sbUrl.append("&");
					}else{
						sbUrl.append(reqUrl+"?");
					}
					sbUrl.append(keyParam + "=");
					sbUrl.append(URLEncoder.encode(param.get(keyParam), "UTF-8"));
				}
			} else {
				sbUrl.append(reqUrl);
			}
			
			// prepend the scheme when the url has none
			if(isHttps){
				if(!reqUrl.startsWith(prefixHttp)){
					sbUrl.insert(0, schemeSeparator);
					sbUrl.insert(0, prefixHttps);
				}
			}else{
				if(!reqUrl.startsWith(prefixHttp)){
					sbUrl.insert(0, schemeSeparator);
					sbUrl.insert(0, prefixHttp);
				}
			}

			URL url = new URL(sbUrl.toString());
			
			httpConnection = (HttpURLConnection) url.openConnection();
			if (sslSocketFactory != null && httpConnection instanceof HttpsURLConnection) {
				((HttpsURLConnection) httpConnection).setSSLSocketFactory(sslSocketFactory);
			}
			httpConnection.setUseCaches(false);
			// reqMethod is passed through as given: "GET" or "POST" when the call comes from
			// HttpClient.
			httpConnection.setRequestMethod(reqMethod);
			httpConnection.setConnectTimeout(connectionTimerMillis);
			httpConnection.setReadTimeout(readTimerMillis);
			
			if (requestBody != null) {
				// Output must be enabled before connect for getOutputStream to be allowed.
				httpConnection.setDoOutput(true);
			}
			
			if(prop != null){
				for(String keyProp : prop.keySet()){
					httpConnection.setRequestProperty(keyProp, prop.get(keyProp));
				}
			}
			
			httpConnection.setDoInput(true);

			Log.d(TAG, "URL " + httpConnection.getURL().toString());
			Log.d(TAG, "UseCaches " + httpConnection.getUseCaches());
			Log.d(TAG, "RequestMethod " + httpConnection.getRequestMethod());
			Log.d(TAG, "RequestBody " + requestBody);
			Log.d(TAG, "ConnectTimeout " + httpConnection.getConnectTimeout());
			Log.d(TAG, "DoOutput " + httpConnection.getDoOutput());
			Log.d(TAG, "RequestProperties.size() " + httpConnection.getRequestProperties().size());
			Log.d(TAG, "RequestProperties : " + httpConnection.getRequestProperties());

			httpConnection.connect();

			if (requestBody != null) {
				OutputStream out = null;
				out = new BufferedOutputStream(httpConnection.getOutputStream());
				// getBytes uses the platform default charset.
				out.write(requestBody.getBytes());
				out.flush();
			}
			try {
				// For statuses of 400 and above, getInputStream throws IOException, so the body
				// then comes from getErrorStream in the catch.
				resCode = httpConnection.getResponseCode();
				data = httpConnection.getInputStream();

				// Only an encoding of exactly "gzip", in any case, is unwrapped.
				if (httpConnection.getContentEncoding() != null&& httpConnection.getContentEncoding().equalsIgnoreCase("gzip")) {
					data = new GZIPInputStream(data);
				}
			}
			catch (IOException e) {
				// If getResponseCode itself threw, resCode is still Integer.MIN_VALUE unless the
				// message mentions an authentication challenge, which maps it to 401.
				if(e.getMessage() != null && e.getMessage().contains("authentication challenge"))
				{
					resCode = 401;
				}
				
				Log.e(TAG, " catch. IOException e:" + e.toString());
				if(data != null)
				{
					data.close();
				}
				data = httpConnection.getErrorStream();
			}
		}
		catch (Exception e)
		{
			// Any other failure, a malformed URL included, reports 6001 with the exception.
			resCode = HTTPConstants.ERROR_CLIENT_INTERNAL;
			exception = e;
			Log.e(TAG, "exception:" + e.toString());
		}
		finally
		{
			// Notify caller for return from httpclient operation
			callback.onResponse(data, resCode, exception);
			
			if (httpConnection != null)
			{
				// The connection is disconnected after the callback, so a stream handed to it
				// stays open while the callback runs.
				httpConnection.disconnect();
			}
			
		}
	}

}
