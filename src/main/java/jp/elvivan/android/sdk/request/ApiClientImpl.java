/*
 * Turns each API call into an ApiParams of the call's type plus its arguments, pairs it with a
 * request object, and runs the pair on a shared pool through run. The returned future is settled
 * on that worker thread, either by the request acting as its callback or by run when an expired
 * token cannot be renewed. The paged calls build their params through paged. Token refreshes go
 * one at a time through the class lock.
 */
package jp.elvivan.android.sdk.request;

import java.net.HttpURLConnection;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.elvivan.android.sdk.api.ApiClient;
import jp.elvivan.android.sdk.api.ApiRequestFuture;
import jp.elvivan.android.sdk.api.ApiRequestFutureListener;
import jp.elvivan.android.sdk.api.ApiType;
import jp.elvivan.android.sdk.exception.LineSdkApiError;
import jp.elvivan.android.sdk.exception.LineSdkApiException;
import jp.elvivan.android.sdk.internal.api.ApiCallback;
import jp.elvivan.android.sdk.internal.api.ApiParams;
import jp.elvivan.android.sdk.model.AccessToken;
import jp.elvivan.android.sdk.model.GroupMembers;
import jp.elvivan.android.sdk.model.Groups;
import jp.elvivan.android.sdk.model.Otp;
import jp.elvivan.android.sdk.model.PostEventResult;
import jp.elvivan.android.sdk.model.Profile;
import jp.elvivan.android.sdk.model.Users;

/**
 * Runs each call's request on a worker thread and settles the call's future there.
 */
public class ApiClientImpl implements ApiClient {

	/**
	 * Shared by every call. A cached pool starts a thread when none is idle, so requests do not
	 * queue behind each other.
	 */
	private static final ExecutorService executor = Executors.newCachedThreadPool();

	@Override
	public ApiRequestFuture<Otp> getOtp(ApiRequestFutureListener<Otp> listener) {
		return run(new OtpRequest(), new ApiParams(ApiType.GET_OTP), listener);
	}

	@Override
	public ApiRequestFuture<AccessToken> getAccessToken(String channelId, String requestToken,
			ApiRequestFutureListener<AccessToken> listener) {
		ApiParams params = new ApiParams(ApiType.GET_ACCESS_TOKEN);
		params.channelId = channelId;
		params.requestToken = requestToken;
		return run(new GetAccessTokenRequest(), params, listener);
	}

	@Override
	public ApiRequestFuture<String> logout(String accessToken, ApiRequestFutureListener<String> listener) {
		ApiParams params = new ApiParams(ApiType.LOGOUT);
		// The token to log out is passed in, because A2aAuthManager.logout clears the stored token
		// before this request runs.
		params.accessToken = accessToken;
		return run(new LogoutRequest(), params, listener);
	}

	@Override
	public ApiRequestFuture<Profile> getMyProfile(ApiRequestFutureListener<Profile> listener) {
		return run(new GetProfileRequest(), new ApiParams(ApiType.GET_MY_PROFILE), listener);
	}

	@Override
	public ApiRequestFuture<Users> getFriends(int start, int display, ApiRequestFutureListener<Users> listener) {
		return run(new GetUsersRequest(), paged(ApiType.GET_FRIENDS, start, display), listener);
	}

	@Override
	public ApiRequestFuture<Users> getFavoriteFriends(int start, int display, ApiRequestFutureListener<Users> listener) {
		return run(new GetUsersRequest(), paged(ApiType.GET_FAVORITE_FRIENDS, start, display), listener);
	}

	@Override
	public ApiRequestFuture<Users> getFriends(String[] userIds, ApiRequestFutureListener<Users> listener) {
		ApiParams params = new ApiParams(ApiType.GET_PROFILES);
		// Setting mids makes GetUsersRequest build a mids query instead of a start and display
		// page.
		params.mids = userIds;
		return run(new GetUsersRequest(), params, listener);
	}

	@Override
	public ApiRequestFuture<Groups> getGroups(int start, int display, ApiRequestFutureListener<Groups> listener) {
		return run(new GetGroupsRequest(), paged(ApiType.GET_GROUPS, start, display), listener);
	}

	@Override
	public ApiRequestFuture<GroupMembers> getGroupMembers(String groupId, int start, int display,
			ApiRequestFutureListener<GroupMembers> listener) {
		ApiParams params = paged(ApiType.GET_GROUP_MEMBERS, start, display);
		// groupId is added on top of the paged params, so this request carries start, display and
		// groupId.
		params.groupId = groupId;
		return run(new GetGroupMembersRequest(), params, listener);
	}

	@Override
	public ApiRequestFuture<Users> getSameChannelFriend(int start, int display, ApiRequestFutureListener<Users> listener) {
		return run(new GetUsersRequest(), paged(ApiType.GET_SAME_CHANNEL_FRIENDS, start, display), listener);
	}

	@Override
	public ApiRequestFuture<String> uploadProfileImage(String id, ApiRequestFutureListener<String> listener) {
		ApiParams params = new ApiParams(ApiType.UPLOAD_PROFILE_IMAGE);
		params.id = id;
		return run(new UploadProfileImageRequest(), params, listener);
	}

	@Override
	public ApiRequestFuture<PostEventResult> postEvent(String[] users, int channel, String eventType,
			Map<String, Object> content, Map<String, Object> multiImageOptions,
			ApiRequestFutureListener<PostEventResult> listener) {
		ApiParams params = new ApiParams(ApiType.POST_EVENT);
		// mids here are the receivers, which PostEventRequest sends as its to list.
		params.mids = users;
		params.channel = channel;
		params.eventType = eventType;
		params.content = content;
		params.multiImageOptions = multiImageOptions;
		return run(new PostEventRequest(), params, listener);
	}

	/**
	 * Sets only the type, start and display. For example, paged(GET_GROUPS, 0, 20) gives params
	 * with start 0 and display 20.
	 */
	private static ApiParams paged(ApiType apiType, int start, int display) {
		ApiParams params = new ApiParams(apiType);
		params.start = start;
		params.display = display;
		return params;
	}

	private static <RO> ApiRequestFuture<RO> run(final ApiRequest request, final ApiParams params,
			ApiRequestFutureListener<RO> listener) {
		final ApiRequestFutureImpl<RO> future = new ApiRequestFutureImpl<RO>();
		// The listener is added before the task is queued. Added later, a future that had already
		// finished would call it on this thread instead of the worker.
		if (listener != null) {
			future.addListener(listener);
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// execute returns true, with no callback, when the access token has expired: the
				// token is refreshed once and the request runs again.
				if (request.execute(params, future) && (!refreshAccessToken() || request.execute(params, future))) {
					// Reached when the first run saw an expired token and then either the refresh
					// failed, which skips the second run by short circuit, or the second run saw
					// an expired token again. In both cases the call fails with a 401 server
					// error.
					future.onFailure(new LineSdkApiException(LineSdkApiError.SERVER_ERROR,
							HttpURLConnection.HTTP_UNAUTHORIZED, null));
				}
			}
		});
		// Returned before the request ends; callers wait with await or a listener.
		return future;
	}

	// One refresh at a time, as each refresh replaces the refresh token.
	private static synchronized boolean refreshAccessToken() {
		// A one-slot array lets the anonymous callback set the flag. The flag is read right after
		// execute returns, so only a success reported before that return makes the result true.
		final boolean[] refreshed = new boolean[1];
		RefreshAccessTokenRequest.getInstance().execute(new ApiParams(ApiType.REFRESH_ACCESS_TOKEN),
				new ApiCallback<AccessToken>() {
					@Override
					public void onSuccess(AccessToken token) {
						refreshed[0] = true;
					}

					@Override
					public void onFailure(Throwable throwable) {
					}
				});
		return refreshed[0];
	}
}
