/*
 * Posts the channel id and request token as a form body and turns a 200 answer into an
 * AccessToken. A2aLoginHandler then stores that token on success. Any other status becomes a
 * server error that carries the status and the server's error details, and a 200 answer without a
 * mid or accessToken becomes an illegal response.
 */
package jp.elvivan.android.sdk.request;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;

import jp.elvivan.android.sdk.internal.api.ApiCallback;
import jp.elvivan.android.sdk.internal.api.ApiParams;
import jp.elvivan.android.sdk.exception.LineSdkApiError;
import jp.elvivan.android.sdk.exception.LineSdkApiException;
import jp.elvivan.android.sdk.model.AccessToken;

import org.json.JSONObject;

/**
 * Exchanges the request token that a login obtained for an access token; sent without an access
 * token header.
 */
public final class GetAccessTokenRequest extends ApiRequest {

	protected GetAccessTokenRequest() {
		super(false);
	}

	@Override
	protected final void prepare(HttpURLConnection connection, ApiParams params, ApiCallback callback)
			throws Exception {
		StringBuilder sb = new StringBuilder();
		// Both values are URL-encoded as UTF-8; for example, a token a+b/c is sent as a%2Bb%2Fc. A
		// null channel id or token throws here.
		sb.append("channelId").append("=").append(URLEncoder.encode(params.channelId, "UTF-8"));
		sb.append("&requestToken").append("=").append(URLEncoder.encode(params.requestToken, "UTF-8"));
		byte[] bytes = sb.toString().getBytes("UTF-8");
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		// Content-Length counts bytes, not chars, so it is taken from the UTF-8 byte array.
		connection.setRequestProperty("Content-Length", String.valueOf(bytes.length));

		// Headers must be set before connecting, because HttpURLConnection refuses property
		// changes once connected. The body is written after the connect.
		connect(connection);

		OutputStream connectionOutput = connection.getOutputStream();
		connectionOutput.write(bytes);
		connectionOutput.flush();
		connectionOutput.close();
	}

	@Override
	protected final Object parseResponse(HttpURLConnection connection) throws Exception {
		int responseCode = connection.getResponseCode();
		if (responseCode == HttpURLConnection.HTTP_OK) {
			JSONObject result = HttpHelper.readJson(connection);
			AccessToken token = new AccessToken(result.optString("mid"), result.optString("accessToken"),
					result.optLong("expire"), result.optString("refreshToken"));
			// optString gives an empty string for a missing key, so a missing mid or accessToken
			// shows up here as length 0.
			if (token.mid.length() == 0) {
				throw new LineSdkApiException(LineSdkApiError.ILLEGAL_RESPONSE, "mid is null");
			} else if (token.accessToken.length() == 0) {
				throw new LineSdkApiException(LineSdkApiError.ILLEGAL_RESPONSE, "accessToken is null");
			}
			return token;
		} else {
			throw new LineSdkApiException(LineSdkApiError.SERVER_ERROR, responseCode, parseServerError(connection));
		}
	}
}
