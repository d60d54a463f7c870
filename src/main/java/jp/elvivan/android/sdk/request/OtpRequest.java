/*
 * Requests a one-time password without any access token. prepare posts the channel id as a form
 * body. parseResponse turns a 200 reply into an Otp, rejects a reply that lacks otpId or otp, and
 * maps any other status to SERVER_ERROR.
 */
package jp.elvivan.android.sdk.request;

import java.io.OutputStream;
import java.net.HttpURLConnection;

import jp.elvivan.android.sdk.LineSdkContextManager;
import jp.elvivan.android.sdk.internal.api.ApiCallback;
import jp.elvivan.android.sdk.internal.api.ApiParams;
import jp.elvivan.android.sdk.exception.LineSdkApiError;
import jp.elvivan.android.sdk.exception.LineSdkApiException;
import jp.elvivan.android.sdk.model.Otp;

import org.json.JSONObject;

public final class OtpRequest extends ApiRequest {

	protected OtpRequest() {
		super(false);
	}

	// connection
	@Override
	protected final void prepare(HttpURLConnection connection, ApiParams params, ApiCallback callback) throws Exception {
		StringBuilder sb = new StringBuilder();
		sb.append("channelId").append("=").append(LineSdkContextManager.getSdkContext().getChannelId());
		// Content-Length uses the UTF-8 byte count; for a channel id of 12345, the body
		// channelId=12345 is 15 bytes.
		byte[] bytes = sb.toString().getBytes("UTF-8");
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		// The method and headers are set before connect, because HttpURLConnection rejects request
		// property changes once connected.
		connection.setRequestProperty("Content-Length", String.valueOf(bytes.length));

		connect(connection);

		// The body is written after connecting; closing the stream ends the body before execute
		// reads the response.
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
			String otpId = result.optString("otpId", null);
			String otp = result.optString("otp", null);
			// An absent key gives null, which this check reports as an illegal response.
			if (otpId == null || otp == null) {
				throw new LineSdkApiException(LineSdkApiError.ILLEGAL_RESPONSE, "otp is null");
			}
			return new Otp(otpId, otp);
		} else {
			throw new LineSdkApiException(LineSdkApiError.SERVER_ERROR, responseCode, parseServerError(connection));
		}
	}
}
