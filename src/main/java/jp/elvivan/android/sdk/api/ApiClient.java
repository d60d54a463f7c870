/*
 * Declares the SDK's remote API calls. Each call returns an ApiRequestFuture typed by its response
 * model and takes an ApiRequestFutureListener of the same type. Several calls page their results
 * with a start and display pair.
 */
package jp.elvivan.android.sdk.api;

import java.util.Map;

import jp.elvivan.android.sdk.model.AccessToken;
import jp.elvivan.android.sdk.model.GroupMembers;
import jp.elvivan.android.sdk.model.Groups;
import jp.elvivan.android.sdk.model.Otp;
import jp.elvivan.android.sdk.model.PostEventResult;
import jp.elvivan.android.sdk.model.Profile;
import jp.elvivan.android.sdk.model.Users;

public interface ApiClient {

	public ApiRequestFuture<Otp> getOtp(ApiRequestFutureListener<Otp> listener);

	/**
	 * Exchanges a request token for an AccessToken under the given channel id, both passed as
	 * strings.
	 */
	public ApiRequestFuture<AccessToken> getAccessToken(final String channelId, final String requestToken,
			ApiRequestFutureListener<AccessToken> listener);

	public ApiRequestFuture<String> logout(final String accessToken, ApiRequestFutureListener<String> listener);

	public ApiRequestFuture<Profile> getMyProfile(ApiRequestFutureListener<Profile> listener);

	/**
	 * start is the page's start (1-based) and display its count; both are passed as given, with no
	 * checks here.
	 */
	public ApiRequestFuture<Users> getFriends(int start, int display, ApiRequestFutureListener<Users> listener);

	public ApiRequestFuture<Users> getFavoriteFriends(int start, int display, ApiRequestFutureListener<Users> listener);

	/**
	 * Overload of getFriends that selects users by an array of ids instead of by a start and
	 * display page.
	 */
	public ApiRequestFuture<Users> getFriends(String[] userIds, ApiRequestFutureListener<Users> listener);

	public ApiRequestFuture<Groups> getGroups(int start, int display, ApiRequestFutureListener<Groups> listener);

    /**
     * Pages the members of the single group named by groupId, with the same start and display pair
     * as the other paged calls.
     */
    public ApiRequestFuture<GroupMembers> getGroupMembers(String groupId, int start, int display,
			ApiRequestFutureListener<GroupMembers> listener);

	public ApiRequestFuture<Users> getSameChannelFriend(int start, int display, ApiRequestFutureListener<Users> listener);

	public ApiRequestFuture<String> uploadProfileImage(final String id, ApiRequestFutureListener<String> listener);

	/**
	 * Takes recipients as user-id strings, a numeric channel, an event type and two free-form
	 * maps. This signature sets no constraint on the maps' keys or values.
	 */
	public ApiRequestFuture<PostEventResult> postEvent(String[] users, int channel, String eventType, Map<String, Object> content,
			Map<String, Object> multiImageOptions, ApiRequestFutureListener<PostEventResult> listener);
}
