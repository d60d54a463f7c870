/*
 * Sends a form-encoded POST with a single id field and turns the reply into a value or an error.
 * prepare builds and writes the request body, and parseResponse reads the reply. A 200 reply
 * yields the JSON field result; any other status becomes a LineSdkApiException carrying that
 * status and the parsed server error. Both methods override ApiRequest methods.
 */
package jp.elvivan.android.sdk.request;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;

import jp.elvivan.android.sdk.internal.api.ApiCallback;
import jp.elvivan.android.sdk.internal.api.ApiParams;
import jp.elvivan.android.sdk.exception.LineSdkApiError;
import jp.elvivan.android.sdk.exception.LineSdkApiException;

import org.json.JSONObject;

/**
 * Sets the user's profile image to the image of the given id, sending the stored access token;
 * returns the server's answer.
 */
public final class UploadProfileImageRequest extends ApiRequest {

	protected UploadProfileImageRequest() {
		// Passes true to ApiRequest's constructor; what the flag does is decided there.
		super(true);
	}

	@Override
	protected final void prepare(HttpURLConnection connection, ApiParams params, ApiCallback callback)
			throws Exception {
		// The id is URL-encoded as UTF-8 before the bytes are taken, so the Content-Length below
		// counts the encoded body. For example, id "a b" becomes "id=a+b", which is 6 bytes.
		byte[] bytes = ("id=" + URLEncoder.encode(params.id, "UTF-8")).getBytes("UTF-8");
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		connection.setRequestProperty("Content-Length", String.valueOf(bytes.length));

		// The method and headers are set above this call because HttpURLConnection rejects such
		// changes once it is connected.
		connect(connection);

		OutputStream connectionOutput = connection.getOutputStream();
		connectionOutput.write(bytes);
		connectionOutput.flush();
		// Closing the stream ends the body, so the server can answer and getResponseCode can read
		// that answer.
		connectionOutput.close();
	}

	@Override
	protected final Object parseResponse(HttpURLConnection connection) throws Exception {
		int responseCode = connection.getResponseCode();
		if (responseCode == HttpURLConnection.HTTP_OK) {
			JSONObject result = HttpHelper.readJson(connection);
			// optString gives an empty string, not an exception, when the reply has no result
			// field.
			return result.optString("result");
		} else {
			// Any status other than 200 lands here, including other 2xx codes.
			throw new LineSdkApiException(LineSdkApiError.SERVER_ERROR, responseCode, parseServerError(connection));
		}
	}
}
