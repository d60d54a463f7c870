/*
 * Posts log events one at a time as JSON to a fixed host and signals any failure by throwing
 * Nelo2Exception. Each sendMessage first prepares a transport chosen by SDK level: at SDK 8 or
 * below, one AndroidHttpClient is created and reused; above that, a new HttpsURLConnection is
 * opened for every send. The event is then flattened into a JSON object and posted, and any status
 * other than 200 is treated as failure. The same SDK test appears in every method that touches
 * these transport fields, so each path reads and clears only its own field. close() does not
 * release anything at once: it schedules dispose() on a daemon timer, and the closed flag lets
 * only the first timer run dispose.
 */
package com.nhncorp.nelo2.android;

import android.net.http.AndroidHttpClient;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;

import com.nhncorp.nelo2.android.exception.Nelo2Exception;
import com.nhncorp.nelo2.android.util.IOUtils;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

/**
 * 서버로 전송시 Https로 보내기 위해 사용.
 */
public class HttpsConnector implements Nelo2Connector{

	private static final String TAG = "[NELO2] HttpsConnector";

	/**
	 * Every request goes to this URL exactly as given; it is not passed through
	 * convertHttpToHttps.
	 */
	private final String requestHost;
	private boolean debug = false;
	
	// long running variables
	AtomicBoolean closed = new AtomicBoolean(false);
	/**
	 * closer holds the pending dispose task so a later close() can cancel it and restart the
	 * delay.
	 */
	private Timer timer = null;
	private TimerTask closer = null;
	/**
	 * Delay in milliseconds before a close() request actually disposes the connection.
	 */
	private int waitClosedTime = 10000;
	
	HttpsURLConnection httpsURLConnection = null;
	AndroidHttpClient androidHttpClient = null;

    private String convertHttpToHttps(String url){
    	return url.replace("http://", "https://");
    }
	
    private boolean checkUrl(String url){
    	if(TextUtils.isEmpty(url)) return false;
		
		return Patterns.WEB_URL.matcher(convertHttpToHttps(url)).matches();
    }
    
	public HttpsConnector(String host) throws Exception {
		requestHost = host;
		printDebugConsole("[HttpsConnector] host : " + host);

		// A daemon timer thread does not keep the process's JVM alive on its own.
		timer = new Timer(true);
		closed.set(false);
	}
	/**
	 * SDK 8 이하에서는 AndroidHttpClient를 한 번 생성해서 재사용하고,
	 * 그 이상에서는 전송시마다 HttpsURLConnection을 새로 생성함.
	 */
	private void initHttpsClientFactory(){
		if(Build.VERSION.SDK_INT<=8){
			try {
				// The client is created only on the first call and reused afterwards, with 5000 ms
				// limits for connecting and for socket reads.
				if (androidHttpClient == null) {
					androidHttpClient = AndroidHttpClient.newInstance("Android");
					HttpParams params = androidHttpClient.getParams();
					HttpConnectionParams.setConnectionTimeout(params, 5000);
					HttpConnectionParams.setSoTimeout(params, 5000);
				}
			} catch (Exception e) {
				Log.e(TAG, "[initHttpsClientFactory] Exception occur : "+e.getMessage());
			}
		}else{
			try {
				URL httpsUrl = new URL(requestHost);
				// A host that is not https makes this cast throw ClassCastException; it is not
				// caught here, so it surfaces in sendMessage's catch.
				httpsURLConnection = (HttpsURLConnection) httpsUrl.openConnection();
				httpsURLConnection.setRequestMethod("POST");
				httpsURLConnection.setConnectTimeout(5000);
				httpsURLConnection.setReadTimeout(5000);
				httpsURLConnection.setDoOutput(true);
				// Chunk length 0 selects the default chunk size, so the body is streamed without a
				// Content-Length; these settings must be made before the output stream is opened.
				httpsURLConnection.setChunkedStreamingMode(0);
				
				httpsURLConnection.setRequestProperty("Accept", "application/json");
				httpsURLConnection.setRequestProperty("Content-type", "application/json");
			} catch (MalformedURLException e) {
				Log.e(TAG, "[initHttpsClientFactory] MalformedURLException occur : "+e.getMessage());
			} catch (IOException e) {
				Log.e(TAG, "[initHttpsClientFactory] IOException occur : "+e.getMessage());
			}
		}
	}
	
	/**
	 * Nelo2 서버에서 받아서 처리할 수 있도록 송신할 Message 를 JSON 형태로 변환시켜 주는 역활.
	 */
	private String neloEventToJSONString(NeloEvent evt){
		
		// Fixed keys go in first, then the event's fields. A field with the same name, such as
		// "host", overwrites the fixed value, because HashMap.put replaces existing entries.
		Map<String, String> params = new HashMap<String, String>();
		JSONObject holder = null;
		try {
			params.put("projectName",		evt.getProjectName());
			params.put("projectVersion",	evt.getProjectVersion());
			params.put("sendTime",	String.valueOf(evt.getSendTime()));
			params.put("body",		evt.getBody());
			params.put("host", 		evt.getHost());
			params.put("logSource",	evt.getLogSource());
			params.put("logType",		evt.getLogType());
			for (Map.Entry<String, String> entry : evt.getFields().entrySet()) {
				params.put(entry.getKey(), entry.getValue());
			}
			
			holder = new JSONObject(params);	
		} catch (Exception e) {
			Log.e(TAG, "[neloEventToJSONString] error occur : " +e.getMessage());
			// If building the map fails, the event is still sent, but as an empty object, "{}".
			params.clear();
			holder = new JSONObject(params);
		}
		return holder.toString();
	}
	
	/**
	 * JSON 요청을 전송하고 HTTP 응답 코드를 반환 (실패시 500).
	 */
	private int sendMessageByHttps(String jsonRequest){
		
		// 500 is returned whenever no status was read, for example after an exception, so callers
		// see it as a failed send.
		int result = 500;
		if(Build.VERSION.SDK_INT<=8){
			try {
				HttpPost httpPost = new HttpPost(requestHost);
				
				StringEntity se = new StringEntity(jsonRequest, "UTF-8");
				httpPost.setEntity(se);
				httpPost.setHeader("Accept", "application/json");
				httpPost.setHeader("Content-type", "application/json");
				
				HttpResponse res = androidHttpClient.execute(httpPost);
				// Consuming the entity releases the connection so the shared client can reuse it
				// on the next send.
				res.getEntity().consumeContent();
				
				result = res.getStatusLine().getStatusCode();
			} catch (UnsupportedEncodingException e){
				e.printStackTrace();
			} catch (IOException e){
				e.printStackTrace();
			} catch (Exception e){
				e.printStackTrace();
			}
		}else{
			BufferedWriter bufferedWriter = null;
			OutputStreamWriter outputStreamWriter = null;
			OutputStream outputStream = null;

			try {
				// Opening the output stream already starts the connection, so the later connect()
				// has no further effect; getResponseCode completes the request and reads the
				// status.
				outputStream = httpsURLConnection.getOutputStream();
				outputStreamWriter = new OutputStreamWriter(outputStream, "UTF-8");
				bufferedWriter = new BufferedWriter(outputStreamWriter);

				bufferedWriter.write(jsonRequest);
				bufferedWriter.flush();

				httpsURLConnection.connect();
				result = httpsURLConnection.getResponseCode();
			}catch(IOException e){
				Log.e(TAG, Thread.currentThread().getName() + "[sendMessageByHttps] IOException occur : "+e.getMessage());
				e.printStackTrace();
			}finally {
				IOUtils.closeQuietly(bufferedWriter);
				IOUtils.closeQuietly(outputStreamWriter);
				IOUtils.closeQuietly(outputStream);
				
				// The connection is dropped after each send, which is why initHttpsClientFactory
				// opens a new one before every message.
				httpsURLConnection.disconnect();
			}
		}
		
		return result;
	}

	/**
	 * NeloHandle 에서 송신 요청시 1건씩 전송 하기 위해 사용.
	 * retry타입 Flush시에 지속적으로 재시도 할 경우 로그메시지가 쌓일 수 있어, 예외로 로그를 출력하지 않도록 추가
	 */
	@Override
	public void sendMessage(NeloEvent evt, boolean retry) throws Nelo2Exception{
		// The exception thrown for a non-200 status is caught by this method's own catch, which
		// logs it and wraps it in a new Nelo2Exception.
		try {
			printDebugConsole("[ThriftConnector] sendMessage start");
			initHttpsClientFactory();
			
			final String jsonRequest = neloEventToJSONString(evt);
			final int responseCode = sendMessageByHttps(jsonRequest);

			// Only exactly 200 counts as success, so 201, 204 or the default 500 all throw.
			if (responseCode != 200) {
				if(!retry){
					Log.e(TAG, "[HttpsConnector] sendMessage (" + System.currentTimeMillis() + ") send failed..  Error occur : " + responseCode);
				}
				throw new Nelo2Exception("[HttpsConnector] sendMessage Send failed..   throw Nelo2Exception : Error occur : " + responseCode);
			}
			printDebugConsole("[HttpsConnector] sendMessage (" + System.currentTimeMillis() + ") send succeed..");
		} catch (Exception e) {			
			Log.e(TAG, "[HttpsConnector] sendMessage (" + System.currentTimeMillis() + ") send failed..   Exception : "+e.toString() + " / message : "+e.getMessage());
			throw new Nelo2Exception("[HttpsConnector] sendMessage Send failed..   throw Nelo2Exception : " + e.getMessage());
		}
	}

	/**
	 * 서버로 전송할 수 있는 상태인지 CHECK 해주는 역활.
	 * ( HttpsURLConnection, AndroidHttpClient 상태 확인)
	 */
	@Override
	public boolean isValid() {
		// Checks only whether the transport object for the running SDK level exists; after dispose
		// it is false until the next sendMessage recreates it.
		if(Build.VERSION.SDK_INT<=8){
			if(androidHttpClient!=null){
				return true;
			}
		}else{
			if(httpsURLConnection!=null){
				return true;
			}
		}

		return false;
	}
	
	/**
	 * https연결을 끊어 주는 역활
	 * ( HttpsURLConnection 종료, timer 취소)
	 */
	@Override
	public synchronized void dispose(){
		// Clears only the transport for the current SDK level. It also cancels and nulls the
		// timer, so any later close() takes the "already Closed" branch.
		if(Build.VERSION.SDK_INT>8){
			if(httpsURLConnection!=null){
				httpsURLConnection.disconnect();
				httpsURLConnection = null;
			}
		}else if(androidHttpClient!=null){
			androidHttpClient.close();
			androidHttpClient = null;
		}
		
		if (timer != null) {
			timer.cancel();
			timer  = null;
		}
	}
    
	/**
	 * 서버와 Active 한지 판단~
	 */
	@Override
	public synchronized boolean isOpen() {
		return isValid();
	}

	/**
	 * 종료 요청 (timer된 이후 실제 dispose() 호출 )
	 */
	@Override
	public synchronized void close() {
		try {
			// Runs only while not yet closed and while the timer exists. Cancelling a pending
			// closer before scheduling a new one means repeated close() calls restart the full
			// delay.
			if (!closed.get() && timer != null) {
				printDebugConsole("[HttpsConnector] close (" + System.currentTimeMillis() + ") called close");
				
				if (closer != null) {
					closer.cancel();
					closer = null;
				}

				closer = new TimerTask() {
					@Override
					public void run() {
						try {
							// compareAndSet lets only the first task run dispose; closed then
							// stays true, so later close() calls do nothing.
							if (closed.compareAndSet(false, true)) {
								printDebugConsole("[HttpsConnector] TimerTask run : dispose()");
								dispose();
							}
						} catch (Exception e) {
							Log.e(TAG, "[HttpsConnector] Close http error occur : " + e.getMessage());
						}
					}
				};

				timer.schedule(closer, waitClosedTime);
			} else {
				printDebugConsole("[HttpsConnector] close (" + System.currentTimeMillis() + ") called close  : already Closed");
			}
		} catch (Exception e) {
			Log.e(TAG, "[HttpsConnector] close occur error : " + e.toString() + " / " + e.getMessage());
			Log.e(TAG, "[HttpsConnector] force close transport");
			// If scheduling fails, for instance when Timer.schedule rejects the task, the
			// connector is disposed at once instead of after the delay.
			dispose();
		}
	}
	
	/**
	 * debug 모드일 때만 로그 출력
	 */
	private void printDebugConsole(String msg) {
		// Debug output appears only when debug is true; the field starts as false.
		if(debug){
			Log.d(TAG, msg);
		}
	}
}
