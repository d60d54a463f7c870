/*
 * Runs one HTTP API call and reports its result to a callback. execute optionally reads an access
 * token, builds the URL, opens the connection and sets the X-Line-ChannelToken header, then calls
 * the subclass's prepare and parseResponse in that order. Subclasses choose the method, body and
 * response model. Failures go to onFailure, except an expired token on an ordinary call, which
 * only sets the return value.
 */
package jp.elvivan.android.sdk.request;

import java.io.IOException;
import java.net.HttpURLConnection;

import jp.elvivan.android.sdk.internal.AccessTokenManager;
import jp.elvivan.android.sdk.internal.api.ApiCallback;
import jp.elvivan.android.sdk.internal.api.ApiParams;
import jp.elvivan.android.sdk.exception.LineSdkApiError;
import jp.elvivan.android.sdk.exception.LineSdkApiException;
import jp.elvivan.android.sdk.exception.LineSdkApiServerError;
import jp.elvivan.android.sdk.model.AccessToken;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ApiRequest<RO> {

	/**
	 * Set once per subclass; when true, execute reads a token through getAccessToken before
	 * opening the connection and sends it as a header.
	 */
	private final boolean useAccessToken;

	protected ApiRequest(boolean useAccessToken) {
		this.useAccessToken = useAccessToken;
	}

	/**
	 * Runs the request and reports the result to the callback.
	 * Returns true when the access token has expired and no result was delivered.
	 */
	protected final boolean execute(ApiParams params, ApiCallback<?> callback) {

		HttpURLConnection connection = null;
		boolean accessTokenExpired = false;

		try {

			String accessToken = null;
			if (this.useAccessToken) {
				// Throws NOT_FOUND_ACCESS_TOKEN when no token is stored, so no connection is
				// opened and the failure reaches onFailure.
				accessToken = this.getAccessToken(params);
			}
			String url = this.buildUrl(params);
			connection = HttpHelper.openConnection(url);
			if (this.useAccessToken) {
				connection.setRequestProperty("X-Line-ChannelToken", accessToken);
			}

			this.prepare(connection, params, (ApiCallback<RO>) callback);
			// Makes the connection send the request and read the response headers before the
			// subclass parses the response.
			connection.getHeaderFields();
			RO responseObject = null;
			try {
				responseObject = this.parseResponse(connection);
			} catch (JSONException e) {
				throw new LineSdkApiException(LineSdkApiError.ILLEGAL_RESPONSE, e);
			} catch (LineSdkApiException e) {
				// Token-issuing, OTP and logout calls never count as expired, so their errors are
				// rethrown to onFailure; other calls ask the exception.
				switch (params.apiType) {
				case REFRESH_ACCESS_TOKEN:
				case GET_ACCESS_TOKEN:
				case GET_OTP:
				case LOGOUT:
					accessTokenExpired = false;
					break;
				default:
					accessTokenExpired = e.isAccessTokenExpired();
				}
				if (!accessTokenExpired) {
					throw e;
				}
			}
			// When the token expired, the error is swallowed and neither callback method runs.
			if (!accessTokenExpired && callback != null) {
				((ApiCallback<RO>) callback).onSuccess(responseObject);
			}

		} catch (Throwable throwable) {
			if (callback != null) {
				callback.onFailure(throwable);
			}
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}

		return accessTokenExpired;
	}

	protected abstract void prepare(HttpURLConnection connection, ApiParams params, ApiCallback<RO> callback)
			throws Exception;

	protected abstract RO parseResponse(HttpURLConnection connection) throws Exception;

	protected String buildUrl(ApiParams params) {
		return UrlBuilder.build(params);
	}

	protected String getAccessToken(ApiParams params) throws LineSdkApiException {
		AccessToken savedToken = AccessTokenManager.getInstance().getAccessToken();
		if (savedToken != null && savedToken.accessToken != null) {
			return savedToken.accessToken;
		} else {
			throw new LineSdkApiException(LineSdkApiError.NOT_FOUND_ACCESS_TOKEN);
		}
	}

	protected static void connect(HttpURLConnection connection) throws IOException {
		connection.connect();
	}

	protected static LineSdkApiServerError parseServerError(HttpURLConnection connection) {
		LineSdkApiServerError serverError = null;
		try {
			JSONObject errorResult = HttpHelper.readJson(connection);
			if (errorResult != null) {
				// A missing statusCode falls back to -1 and fails the check below. Any read or
				// parse failure also yields null, so a caller's SERVER_ERROR may carry no server
				// detail.
				int statusCode = errorResult.optInt("statusCode", -1);
				String statusMessage = errorResult.optString("statusMessage");
				if (statusCode >= 0 && statusMessage != null) {
					serverError = new LineSdkApiServerError(statusCode, statusMessage);
				}
			}
		} catch (Throwable e) {
			// ignore
		}
		return serverError;
	}

}
