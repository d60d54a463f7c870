package jp.elvivan.android.sdk.request;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opens the requests' connections and reads their JSON answers.
 */
final class HttpHelper {

	private HttpHelper() {
	}

	static HttpURLConnection openConnection(String url) throws IOException {
		return (HttpURLConnection) new URL(url).openConnection();
	}

	/**
	 * Reads the body of a 200 answer, or the error body of any other status; null when there is no
	 * body.
	 */
	static JSONObject readJson(HttpURLConnection connection) throws IOException, JSONException {
		// Other statuses read the error stream, which is null when there is no body.
		InputStream input = connection.getResponseCode() == HttpURLConnection.HTTP_OK ? connection.getInputStream()
				: connection.getErrorStream();
		if (input == null) {
			return null;
		}
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			while ((read = input.read(buffer)) != -1) {
				bytes.write(buffer, 0, read);
			}
			// Decoded as UTF-8 whatever the response charset; an empty or non-object body throws
			// JSONException. The stream is closed even then.
			return new JSONObject(bytes.toString("UTF-8"));
		} finally {
			input.close();
		}
	}
}
