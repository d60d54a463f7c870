package com.linecorp.common.android.growthy;

import com.linecorp.common.android.growthy.httpclient.HttpClient;
import com.linecorp.common.android.growthy.util.Log;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 *         Management server connections.
 */
/* package */class ServerCommunicater {

    private static final String TAG
            = ServerCommunicater.class.getName();

    private String mServerIP = null;
    private String mAppId = null;

    /**
     * Listener for result return.
     * 
     */
    public interface Listener {

        /**
         * Called with the response stream and status, or with the exception when the request
         * fails.
         */
        public void onResultServer(InputStream data, int resCode, Exception e);

    }

    /**
     * @param serverIP
     *            Base server IP.
     * @param appId
     *            Application ID.
     */
    ServerCommunicater(String serverIP, String appId) {
        mServerIP = serverIP;
        mAppId = appId;
    }

    /**
     * Send health check request.
     * 
     * @param header
     *            Header of http request.
     * @param listener
     *            Listen response.
     */
    public void sendHeartbeat(final Map<String, String> header, final Listener listener) {
        // Heartbeat and new-account requests send an empty, unencrypted body; only the headers
        // carry data.
        String url = mServerIP + "/v2/common/heartbeat";
        sendRequestAsyncPost(url, null, header, "", listener);
    }

    /**
     * Send New Account Request.
     * 
     * @param header
     *            Header of http request.
     * @param listener
     *            Listen response.
     */
    public void sendNewAccount(final Map<String, String> header, final Listener listener) {
        String url = mServerIP + "/v2/common/new-account";
        sendRequestAsyncPost(url, null, header, "", listener);
    }

    /**
     * Send playing time to management server.
     * 
     * @param playTime
     *            Play time.
     * @param header
     *            Header of http request.
     * @param listener
     *            Listen response.
     */
    public void sendPlayTime(final long playTime, final Map<String, String> header, final Listener listener) {
        try {
            JSONObject body = new JSONObject();
            body.put("playTime", playTime);
            String url = mServerIP + "/v2/common/time/play";
            // The JSON body is encrypted with the app ID before sending; the server expects this
            // encrypted form for these endpoints.
            sendRequestAsyncPost(url, null, header, Encrypt.getEncrypt(mAppId, body.toString()), listener);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "JSON exception.", e);
        }
    }

    /**
     * Send returning message to management server.
     * 
     * @param returnTime
     *            returning time.
     * @param header
     *            Header of http request.
     * @param listener
     *            Listen response.
     */
    public void sendReturnTime(final long returnTime, final Map<String, String> header, final Listener listener) {
        try {
            JSONObject body = new JSONObject();
            body.put("returnTime", returnTime);
            String url = mServerIP + "/v2/common/time/return";
            sendRequestAsyncPost(url, null, header, Encrypt.getEncrypt(mAppId, body.toString()), listener);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "JSON exception.", e);
        }
    }

    /**
     * send Launch referrer.
     * 
     * @param type
     *            launch type.
     * @param trackId
     *            trackId.
     * @param header
     *            Header of http request.
     * @param listener
     *            Listen response.
     */
    public void sendLaunchReferrer(final String type, final String trackId, final Map<String, String> header,
            final Listener listener) {
        try {
            JSONObject body = new JSONObject();
            body.put("type", type);
            body.put("trackId", trackId);
            String url = mServerIP + "/v2/event/launch";
            sendRequestAsyncPost(url, null, header, Encrypt.getEncrypt(mAppId, body.toString()), listener);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "JSON exception.", e);
        }
    }

    /**
     * send Advertising ID.
     * 
     * @param advertisingId
     *            Application ID.
     * @param isAdIdEnabled
     *            limit Ad Tracking.
     * @param header
     *            Header of http request.
     * @param listener
     *            Listen response.
     */
    public void sendAdvertisingID(final String advertisingId, final boolean isAdIdEnabled, final Map<String, String> header,
            final Listener listener) {
        try {
            JSONObject body = new JSONObject();
            body.put("adTrackId", advertisingId);
            body.put("isAdTrack", isAdIdEnabled);
            String url = mServerIP + "/v2/common/ad-track";
            sendRequestAsyncPost(url, null, header, Encrypt.getEncrypt(mAppId, body.toString()), listener);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "JSON exception.", e);
        }
    }

    /**
     * send Install Referrer.
     * 
     * @param referrer
     *            referrer.
     * @param header
     *            Header of http request.
     * @param listener
     *            Listen response.
     */
    public void sendInstallReferrer(final String referrer, final Map<String, String> header, final Listener listener) {
        try {
            JSONObject body = new JSONObject();
            body.put("referrer", referrer);
            String url = mServerIP + "/v2/event/install";
            sendRequestAsyncPost(url, null, header, Encrypt.getEncrypt(mAppId, body.toString()), listener);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "JSON exception.", e);
        }
    }

    /**
     * send custom data and event.
     * 
     * @param body
     *            body.
     * @param header
     *            Header of http request.
     * @param listener
     *            Listen response.
     */
    public void sendProfile(final JSONObject body, final Map<String, String> header, final boolean isUpdate, final Listener listener) {
        // The update flag is sent as a bare query key with no value.
        String update = isUpdate ? "?update"  : "";
        String url = mServerIP + "/v2/profile" + update;
        // Unlike the JSON-building methods, a null body here throws instead of being caught.
        sendRequestAsyncPost(url, null, header, Encrypt.getEncrypt(mAppId, body.toString()), listener);
    }

    /**
     * Send events to management server.
     * 
     * @param events
     *            Send events
     * @param header
     *            Header of http request.
     * @param listener
     *            Listen response.
     */
    public void sendEvents(final List<JSONObject> events, final Map<String, String> header, final Listener listener) {
        // An empty list still sends an encrypted empty JSON array.
        JSONArray body = new JSONArray();
        for (JSONObject jsonObject : events) {
            body.put(jsonObject);
        }
        String url = mServerIP + "/v2/event";
        sendRequestAsyncPost(url, null, header, Encrypt.getEncrypt(mAppId, body.toString()), listener);
    }

    
    /**
     * Send presentSent events to management server.
     * 
     * @param events
     *            Send events
     * @param header
     *            Header of http request.
     * @param listener
     *            Listen response.
     */
    public void sendPresentSentEvents(final List<JSONObject> events, final Map<String, String> header, final Listener listener) {
        // Same batching as sendEvents, posted to the present-send endpoint.
        JSONArray body = new JSONArray();
        for (JSONObject jsonObject : events) {
            body.put(jsonObject);
        }
        String url = mServerIP + "/v2/event/present/send";
        sendRequestAsyncPost(url, null, header, Encrypt.getEncrypt(mAppId, body.toString()), listener);
    }
    
    /**
     * Send presentReceived events to management server.
     * 
     * @param events
     *            Send events
     * @param header
     *            Header of http request.
     * @param listener
     *            Listen response.
     */
    public void sendPresentReceivedEvents(final List<JSONObject> events, final Map<String, String> header, final Listener listener) {
        // Same batching as sendEvents, posted to the present-receive endpoint.
        JSONArray body = new JSONArray();
        for (JSONObject jsonObject : events) {
            body.put(jsonObject);
        }
        String url = mServerIP + "/v2/event/present/receive";
        sendRequestAsyncPost(url, null, header, Encrypt.getEncrypt(mAppId, body.toString()), listener);
    }
    
    /**
     * Send sequential events to management server.
     * 
     * @param events
     *            Send events
     * @param header
     *            Header of http request.
     * @param listener
     *            Listen response.
     */
    public void sendSequentialEvents(final List<JSONObject> events, final Map<String, String> header, final Listener listener) {
        // Same batching as sendEvents, posted to the sequence endpoint.
        JSONArray body = new JSONArray();
        for (JSONObject jsonObject : events) {
            body.put(jsonObject);
        }
        String url = mServerIP + "/v2/event/sequence";
        sendRequestAsyncPost(url, null, header, Encrypt.getEncrypt(mAppId, body.toString()), listener);
    }

    private void sendRequestAsyncPost(final String httpsUrl,
            final Map<String, String> param, final Map<String, String> headers,
            String body, final Listener listener) {
        // The param map is always null from this class; every call is an asynchronous POST.
        HttpClient.aSyncPost(false, httpsUrl, param, headers, body, new HttpClient.Response() {
            public void onResponse(final InputStream data, final int status, final Exception e) {
                Log.d(TAG, "sendRequestAsyncGet onResponse code : " + status);
                // The listener may be null, in which case the response is only logged.
                if (listener != null) {
                    listener.onResultServer(data, status, e);
                }
            }
        });
    }
}
