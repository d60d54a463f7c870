/*
 * Joins the API server base address with a fixed path chosen by the request's apiType. build reads
 * the base from LineSdkContextManager on every call, so it always uses the context held at that
 * moment.
 */
package jp.elvivan.android.sdk.request;

import android.net.Uri;

import jp.elvivan.android.sdk.LineSdkContextManager;
import jp.elvivan.android.sdk.internal.api.ApiParams;

/**
 * Builds a request's address: the API server's base address (the manifest setting) and the path
 * of the api type.
 */
final class UrlBuilder {

	private UrlBuilder() {
	}

	static String build(ApiParams params) {
		// No separator is added, so the base address must not end with a slash; otherwise the
		// address gets a double slash.
		return LineSdkContextManager.getSdkContext().getApiServerUrl() + path(params);
	}

	private static String path(ApiParams params) {
		switch (params.apiType) {
		case GET_OTP:
			return "/v1/otp";
		case LOGOUT:
			return "/v1/logout";
		case GET_ACCESS_TOKEN:
			return "/v1/accessToken";
		case REFRESH_ACCESS_TOKEN:
			return "/v1/accessToken/refresh";
		case GET_MY_PROFILE:
			return "/v1/profile";
		case GET_FRIENDS:
			return "/v1/friends";
		case GET_FAVORITE_FRIENDS:
			return "/v1/friends/favorite";
		case GET_PROFILES:
			return "/v1/profiles";
		case GET_SAME_CHANNEL_FRIENDS:
			return "/v1/friends/channel";
		case UPLOAD_PROFILE_IMAGE:
			return "/v1/profile/image";
		case POST_EVENT:
			return "/v1/events";
		case GET_GROUPS:
			return "/v1/groups";
		case GET_GROUP_MEMBERS:
		// GET_GROUP_MEMBERS and any unlisted type both take this path. groupId is percent-encoded
		// by Uri.encode, so groupId "g 1" gives /v1/groups/g%201/members.
		default:
			return "/v1/groups/" + Uri.encode(params.groupId) + "/members";
		}
	}
}
