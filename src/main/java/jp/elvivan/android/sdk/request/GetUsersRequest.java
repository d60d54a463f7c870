/*
 * Builds a GET url from the api type's base url plus either a mids query or a start and display
 * page. It sends the request and turns a 200 answer into Users built from its contacts array. Any
 * other status becomes a server error that carries the status and the server's error details.
 */
package jp.elvivan.android.sdk.request;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import android.net.Uri;
import android.text.TextUtils;

import jp.elvivan.android.sdk.internal.api.ApiCallback;
import jp.elvivan.android.sdk.internal.api.ApiParams;
import jp.elvivan.android.sdk.exception.LineSdkApiError;
import jp.elvivan.android.sdk.exception.LineSdkApiException;
import jp.elvivan.android.sdk.model.Profile;
import jp.elvivan.android.sdk.model.Users;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches users, sending the stored access token: one page of friends, favorite friends or friends
 * playing the same channel (by api type), or the profiles of the given mids.
 */
public final class GetUsersRequest extends ApiRequest {

	protected GetUsersRequest() {
		super(true);
	}

	@Override
	protected final String buildUrl(ApiParams params) {
		StringBuilder sb = new StringBuilder();
		sb.append(UrlBuilder.build(params));
		// mids takes priority over paging: when mids is set, start and display are left out. For
		// example, mids a and b give ?mids=a%2Cb, since Uri.encode also encodes the comma. An
		// empty array still takes this branch and sends an empty mids value.
		if (params.mids != null) {
			sb.append("?mids=").append(Uri.encode(TextUtils.join(",", params.mids)));
		} else {
			sb.append("?start=").append(params.getStart());
			sb.append("&display=").append(params.getDisplay());
		}
		return sb.toString();
	}

	@Override
	protected final void prepare(HttpURLConnection connection, ApiParams params, ApiCallback callback)
			throws Exception {
		connection.setRequestMethod("GET");
		// A GET sends no body.
		connection.setDoOutput(false);

		connect(connection);
	}

	@Override
	protected final Object parseResponse(HttpURLConnection connection) throws Exception {
		int responseCode = connection.getResponseCode();
		if (responseCode == HttpURLConnection.HTTP_OK) {
			JSONObject result = HttpHelper.readJson(connection);
			// optInt gives 0 for a missing field, so an absent count, display, start or total
			// reads as 0.
			int count = result.optInt("count");
			int display = result.optInt("display");
			int start = result.optInt("start");
			int total = result.optInt("total");

			List<Profile> userList = new ArrayList<Profile>();
			JSONArray userArray = result.optJSONArray("contacts");
			// A missing contacts array leaves the list empty rather than null.
			if (userArray != null) {
				for (int i = 0; i < userArray.length(); i++) {
					// getJSONObject throws when an entry is not an object, which ends
					// parseResponse with that exception.
					JSONObject userEntry = userArray.getJSONObject(i);
					userList.add(new Profile(userEntry.optString("mid"), userEntry.optString("displayName"),
							userEntry.optString("pictureUrl"), userEntry.optString("statusMessage")));
				}
			}
			// Users takes count, start, display, total in that order.
			return new Users(count, start, display, total, userList);
		} else {
			throw new LineSdkApiException(LineSdkApiError.SERVER_ERROR, responseCode, parseServerError(connection));
		}
	}
}
