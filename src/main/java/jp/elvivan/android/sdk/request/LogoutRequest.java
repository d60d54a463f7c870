/*
 * Sends an authenticated DELETE that uses the token carried in ApiParams rather than the stored
 * one, and reports the server's result string.
 */
package jp.elvivan.android.sdk.request;

import java.net.HttpURLConnection;

import jp.elvivan.android.sdk.internal.api.ApiCallback;
import jp.elvivan.android.sdk.internal.api.ApiParams;
import jp.elvivan.android.sdk.exception.LineSdkApiException;

import org.json.JSONObject;

public final class LogoutRequest extends ApiRequest {

	protected LogoutRequest() {
		super(true);
	}

	@Override
	protected final String getAccessToken(ApiParams params) throws LineSdkApiException {
		// Overrides the stored-token lookup, so the call does not depend on AccessTokenManager
		// holding a token.
		return params.getAccessToken();
	}

	@Override
	protected final void prepare(HttpURLConnection connection, ApiParams params, final ApiCallback callback)
			throws Exception {
		connection.setRequestMethod("DELETE");
		connection.setDoOutput(false);
		connect(connection);
	}

	private static String parseResult(HttpURLConnection connection) throws Exception {
		// This read is outside the try, so an I/O failure here still goes to onFailure. A non-200
		// status or an unreadable body returns null instead of throwing, and execute passes that
		// null to onSuccess.
		int responseCode = connection.getResponseCode();
		try {
			if (responseCode == HttpURLConnection.HTTP_OK) {
				JSONObject result = HttpHelper.readJson(connection);
				return result.optString("result");
			}
		} catch (Throwable e) {
			// an unreadable body counts as no result
		}
		return null;
	}

	@Override
	protected final Object parseResponse(HttpURLConnection connection) throws Exception {
		return parseResult(connection);
	}
}
