/*
 * Reads a profile with an authenticated GET to the default URL from UrlBuilder. A 200 reply
 * becomes a Profile of mid, display name, picture URL and status message. Any other status becomes
 * a SERVER_ERROR exception that carries the parsed server error, when there is one.
 */
package jp.elvivan.android.sdk.request;

import java.net.HttpURLConnection;

import jp.elvivan.android.sdk.internal.api.ApiCallback;
import jp.elvivan.android.sdk.internal.api.ApiParams;
import jp.elvivan.android.sdk.exception.LineSdkApiError;
import jp.elvivan.android.sdk.exception.LineSdkApiException;
import jp.elvivan.android.sdk.model.Profile;

import org.json.JSONObject;

public final class GetProfileRequest extends ApiRequest {

	protected GetProfileRequest() {
		super(true);
	}

	// connection
	@Override
	protected final void prepare(HttpURLConnection connection, ApiParams params, ApiCallback callback)
			throws Exception {
		connection.setRequestMethod("GET");
		connection.setDoOutput(false);

		connect(connection);
	}

	@Override
	protected final Object parseResponse(HttpURLConnection connection) throws Exception {

		int responseCode = connection.getResponseCode();
		if (responseCode == HttpURLConnection.HTTP_OK) {
			JSONObject result = HttpHelper.readJson(connection);
			// optString returns an empty string for an absent field, so a Profile is built even
			// from a sparse reply.
			String mid = result.optString("mid");
			String displayName = result.optString("displayName");
			String pictureUrl = result.optString("pictureUrl");
			String statusMessage = result.optString("statusMessage");
			return new Profile(mid, displayName, pictureUrl, statusMessage);
		} else {
			throw new LineSdkApiException(LineSdkApiError.SERVER_ERROR, responseCode, parseServerError(connection));
		}

	}
}
