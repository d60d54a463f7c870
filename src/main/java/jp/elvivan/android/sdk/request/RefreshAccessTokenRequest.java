/*
 * Exchanges the stored refresh token for a new access token through one shared request object.
 * prepare posts the refresh token from AccessTokenManager as a form body. parseResponse checks the
 * reply and passes the new AccessToken to the auth manager when that is an A2aAuthManager, then
 * stores it in AccessTokenManager and returns it. Because useAccessToken is true, the current
 * access token also goes out as a header.
 */
package jp.elvivan.android.sdk.request;

import java.io.OutputStream;
import java.net.HttpURLConnection;

import jp.elvivan.android.sdk.LineSdkContextManager;
import jp.elvivan.android.sdk.internal.AccessTokenManager;
import jp.elvivan.android.sdk.internal.api.ApiCallback;
import jp.elvivan.android.sdk.internal.api.ApiParams;
import jp.elvivan.android.sdk.internal.login.A2aAuthManager;
import jp.elvivan.android.sdk.exception.LineSdkApiError;
import jp.elvivan.android.sdk.exception.LineSdkApiException;
import jp.elvivan.android.sdk.login.LineAuthManager;
import jp.elvivan.android.sdk.model.AccessToken;

import org.json.JSONObject;

public class RefreshAccessTokenRequest extends ApiRequest {

	/**
	 * volatile lets the double-checked creation in getInstance publish a fully built object to
	 * other threads.
	 */
	private static volatile RefreshAccessTokenRequest instance;

	private RefreshAccessTokenRequest() {
		super(true);
	}

	public static final RefreshAccessTokenRequest getInstance() {
		if (instance == null) {
			synchronized (RefreshAccessTokenRequest.class) {
				if (instance == null) {
					instance = new RefreshAccessTokenRequest();
				}
			}
		}
		return instance;
	}

	@Override
	protected final void prepare(HttpURLConnection connection, ApiParams params, ApiCallback callback)
			throws Exception {
		// Before prepare runs, execute has already required a stored token with a non-null access
		// token.
		AccessToken accessToken = AccessTokenManager.getInstance().getAccessToken();
		StringBuilder sb = new StringBuilder();
		sb.append("refreshToken").append("=").append(accessToken.refreshToken);
		byte[] bytes = sb.toString().getBytes("UTF-8");
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		connection.setRequestProperty("Content-Length", String.valueOf(bytes.length));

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
			// expire reads as 0 when absent, and a missing string field reads as empty, which the
			// length checks below reject for mid and accessToken only.
			AccessToken token = new AccessToken(result.optString("mid"), result.optString("accessToken"),
					result.optLong("expire"), result.optString("refreshToken"));
			if (token.mid == null || token.mid.length() == 0) {
				throw new LineSdkApiException(LineSdkApiError.ILLEGAL_RESPONSE, "mid is null");
			} else if (token.accessToken == null || token.accessToken.length() == 0) {
				throw new LineSdkApiException(LineSdkApiError.ILLEGAL_RESPONSE, "accessToken is null");
			}

			// The auth manager is updated before AccessTokenManager, and only when it is an
			// A2aAuthManager.
			LineAuthManager authManager = LineSdkContextManager.getSdkContext().getAuthManager();
			if (authManager instanceof A2aAuthManager) {
				((A2aAuthManager) authManager).updateAccessToken(token);
			}
			AccessTokenManager.getInstance().setAccessToken(token);
			return token;
		} else {
			throw new LineSdkApiException(LineSdkApiError.SERVER_ERROR, responseCode, parseServerError(connection));
		}
	}
}
