/*
 * Fetches one page of groups with an authenticated GET and builds a Groups page from the paging
 * counters and the groups array, one Group per entry with its mid, name and pictureUrl. buildUrl
 * adds the start and display query and prepare connects. parseResponse returns the page, or throws
 * SERVER_ERROR with the status code and any parsed server error.
 */
package jp.elvivan.android.sdk.request;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import jp.elvivan.android.sdk.internal.api.ApiCallback;
import jp.elvivan.android.sdk.internal.api.ApiParams;
import jp.elvivan.android.sdk.exception.LineSdkApiError;
import jp.elvivan.android.sdk.exception.LineSdkApiException;
import jp.elvivan.android.sdk.model.Group;
import jp.elvivan.android.sdk.model.Groups;

import org.json.JSONArray;
import org.json.JSONObject;

public final class GetGroupsRequest extends ApiRequest {

	protected GetGroupsRequest() {
		super(true);
	}

	@Override
	protected final String buildUrl(ApiParams params) {
		StringBuilder sb = new StringBuilder();

		// build path
		sb.append(UrlBuilder.build(params));

		// build query
		sb.append("?start=").append(params.getStart());
		// For start 1 and display 20 this adds ?start=1&display=20 after the path.
		sb.append("&display=").append(params.getDisplay());

		return sb.toString();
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
			// Absent counters read as 0 through optInt instead of raising an error.
			int count = result.optInt("count");
			int display = result.optInt("display");
			int start = result.optInt("start");
			int total = result.optInt("total");

			// build data object.
			List<Group> groupList = new ArrayList<Group>();
			JSONArray groupArray = result.optJSONArray("groups");
			// A missing groups key or an empty array leaves the list empty.
			if (groupArray != null && groupArray.length() > 0) {
				int groupNum = groupArray.length();
				for (int i = 0; i < groupNum; i++) {
					// A non-object entry throws JSONException, which execute reports as
					// ILLEGAL_RESPONSE.
					JSONObject groupEntry = groupArray.getJSONObject(i);
					String mid = groupEntry.optString("mid");
					String name = groupEntry.optString("name");
					String pictureUrl = groupEntry.optString("pictureUrl");
					groupList.add(new Group(mid, name, pictureUrl));
				}
			}
			// Arguments go in the order count, start, display, total.
			return new Groups(count, start, display, total, groupList);
		} else {
			throw new LineSdkApiException(LineSdkApiError.SERVER_ERROR, responseCode, parseServerError(connection));
		}

	}
}
