/*
 * Fetches one page of member entries with an authenticated GET and turns the JSON reply into a
 * GroupMembers page. The page holds the paging counters and one GroupMember per entry of the
 * contacts array. buildUrl appends the paging query and prepare connects. parseResponse then
 * returns the page, or throws SERVER_ERROR with the status code and any parsed server error.
 */
package jp.elvivan.android.sdk.request;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import jp.elvivan.android.sdk.internal.api.ApiCallback;
import jp.elvivan.android.sdk.internal.api.ApiParams;
import jp.elvivan.android.sdk.exception.LineSdkApiError;
import jp.elvivan.android.sdk.exception.LineSdkApiException;
import jp.elvivan.android.sdk.model.GroupMember;
import jp.elvivan.android.sdk.model.GroupMembers;

import org.json.JSONArray;
import org.json.JSONObject;

public final class GetGroupMembersRequest extends ApiRequest {

	protected GetGroupMembersRequest() {
		super(true);
	}

	@Override
	protected final String buildUrl(ApiParams params) {
		StringBuilder sb = new StringBuilder();

		// build path
		sb.append(UrlBuilder.build(params));

		// build query
		sb.append("?start=").append(params.getStart());
		// The values are appended as they are; for start 1 and display 20 the query is
		// ?start=1&display=20.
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

		// check response code.
		int responseCode = connection.getResponseCode();
		if (responseCode == HttpURLConnection.HTTP_OK) {
			JSONObject result = HttpHelper.readJson(connection);
			// optInt gives 0 for an absent or non-numeric field, so missing counters read as zero
			// instead of failing.
			int count = result.optInt("count");
			int display = result.optInt("display");
			int start = result.optInt("start");
			int total = result.optInt("total");

			// build data object.
			List<GroupMember> memberList = new ArrayList<GroupMember>();
			JSONArray memberArray = result.optJSONArray("contacts");
			// A missing or empty contacts array leaves the list empty, never null.
			if (memberArray != null && memberArray.length() > 0) {
				int memberNum = memberArray.length();
				for (int i = 0; i < memberNum; i++) {
					// getJSONObject throws JSONException when an entry is not an object, and
					// execute turns that into ILLEGAL_RESPONSE.
					JSONObject memberEntry = memberArray.getJSONObject(i);
					String mid = memberEntry.optString("mid");
					String displayName = memberEntry.optString("displayName");
					String pictureUrl = memberEntry.optString("pictureUrl");
					String statusMessage = memberEntry.optString("statusMessage");
					memberList.add(new GroupMember(mid, displayName, pictureUrl, statusMessage));
				}
			}
			// The constructor takes count, start, display, total, which differs from the order the
			// fields are read above.
			return new GroupMembers(count, start, display, total, memberList);
		} else {
			throw new LineSdkApiException(LineSdkApiError.SERVER_ERROR, responseCode, parseServerError(connection));
		}

	}

}
