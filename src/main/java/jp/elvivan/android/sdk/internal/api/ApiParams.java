package jp.elvivan.android.sdk.internal.api;

import java.util.Map;

import jp.elvivan.android.sdk.api.ApiType;

/**
 * The arguments of one API call; each request reads the fields of its api type.
 */
public class ApiParams {

	/**
	 * Final, so one params object serves one api type. Fields used by other types keep their
	 * default null or 0.
	 */
	public final ApiType apiType;

	// paged calls
	public int start;
	/**
	 * Neither start nor display has a default, so both are 0 when unset.
	 */
	public int display;
	// LOGOUT
	public String accessToken;
	// GET_ACCESS_TOKEN
	public String channelId;
	public String requestToken;
	// GET_PROFILES, and the recipients of POST_EVENT
	public String[] mids;
	// GET_GROUP_MEMBERS
	public String groupId;
	// UPLOAD_PROFILE_IMAGE
	public String id;
	// POST_EVENT
	public int channel;
	public String eventType;
	/**
	 * Both maps are held as given, so later changes to them show up here.
	 */
	public Map<String, Object> content;
	public Map<String, Object> multiImageOptions;

	public ApiParams(ApiType apiType) {
		this.apiType = apiType;
	}

	public int getStart() {
		return start;
	}

	public int getDisplay() {
		return display;
	}

	public String getAccessToken() {
		return accessToken;
	}
}
