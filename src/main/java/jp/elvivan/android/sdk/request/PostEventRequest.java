/*
 * Builds a JSON body from the params that postEvent filled, posts it, and turns a 200 answer into
 * a PostEventResult that lists the mids the event could not reach. Any other status becomes a
 * server error that carries the status and the server's error details.
 */
package jp.elvivan.android.sdk.request;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Arrays;

import jp.elvivan.android.sdk.internal.api.ApiCallback;
import jp.elvivan.android.sdk.internal.api.ApiParams;
import jp.elvivan.android.sdk.exception.LineSdkApiError;
import jp.elvivan.android.sdk.exception.LineSdkApiException;
import jp.elvivan.android.sdk.model.PostEventResult;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sends an event (a message of the channel) to the given users, sending the stored access token.
 */
public final class PostEventRequest extends ApiRequest {

	protected PostEventRequest() {
		super(true);
	}

	@Override
	protected final void prepare(HttpURLConnection connection, ApiParams params, ApiCallback callback)
			throws Exception {
		JSONObject body = new JSONObject();
		// Arrays.asList keeps the receivers in the given order.
		body.put("to", new JSONArray(Arrays.asList(params.mids)));
		body.put("toChannel", params.channel);
		body.put("eventType", params.eventType);
		body.put("content", new JSONObject(params.content));
		// content is always put, while multiImageOptions is put only when set.
		if (params.multiImageOptions != null) {
			body.put("multiImageOptions", new JSONObject(params.multiImageOptions));
		}
		byte[] bytes = body.toString().getBytes("UTF-8");
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
		// Content-Length counts the UTF-8 bytes of the body, not its chars.
		connection.setRequestProperty("Content-Length", String.valueOf(bytes.length));

		// Headers are set before connecting, and the body is written after the connect.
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
			JSONArray failedArray = result.optJSONArray("failedMids");
			// A missing failedMids array gives an empty array rather than null; for example,
			// ["u1"] gives one failed mid.
			String[] failedMids = new String[failedArray == null ? 0 : failedArray.length()];
			for (int i = 0; i < failedMids.length; i++) {
				failedMids[i] = failedArray.getString(i);
			}
			// optInt, optLong and optString give 0, 0 and an empty string for missing fields.
			return new PostEventResult(result.optInt("version"), result.optLong("timestamp"),
					result.optString("messageId"), failedMids);
		} else {
			throw new LineSdkApiException(LineSdkApiError.SERVER_ERROR, responseCode, parseServerError(connection));
		}
	}
}
