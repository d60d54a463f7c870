/*
 * Checks ApiClient and LineAuthManager, as reached through LineSdkContextManager, against
 * ApiServerStandIn. setUp starts the server, initialises the context with the Robolectric
 * application and records every token passed to OnAccessTokenChangedListener. Helpers wait up to
 * 10 s on an ApiRequestFuture and assert SUCCESS or FAILED. signIn runs the OTP, request-token and
 * access-token calls, then stores the token in AccessTokenManager, where the later authenticated
 * calls read it. The tests cover paging, groups, event posting, token refresh on expiry and error
 * mapping.
 */
package jp.elvivan.android.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import jp.elvivan.android.sdk.api.ApiClient;
import jp.elvivan.android.sdk.api.ApiRequestFuture;
import jp.elvivan.android.sdk.api.ApiRequestFutureListener;
import jp.elvivan.android.sdk.api.FutureStatus;
import jp.elvivan.android.sdk.exception.LineSdkApiError;
import jp.elvivan.android.sdk.exception.LineSdkApiException;
import jp.elvivan.android.sdk.internal.AccessTokenManager;
import jp.elvivan.android.sdk.login.LineAuthManager;
import jp.elvivan.android.sdk.login.OnAccessTokenChangedListener;
import jp.elvivan.android.sdk.model.AccessToken;
import jp.elvivan.android.sdk.model.GroupMembers;
import jp.elvivan.android.sdk.model.Groups;
import jp.elvivan.android.sdk.model.Otp;
import jp.elvivan.android.sdk.model.PostEventResult;
import jp.elvivan.android.sdk.model.Profile;
import jp.elvivan.android.sdk.model.User;
import jp.elvivan.android.sdk.model.Users;
import jp.elvivan.android.sdk.stub.ApiServerStandIn;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The API client and the token store as the facade reaches them, against the API server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

	private ApiClient api;
	private LineAuthManager auth;
	/**
	 * One entry per listener call; a null entry means the token was cleared, as on logout.
	 */
	private final List<AccessToken> changes = new ArrayList<AccessToken>();

	@Before
	public void setUp() throws Exception {
		ApiServerStandIn.start();
		LineSdkContextManager.initialize(RuntimeEnvironment.getApplication());
		api = LineSdkContextManager.getSdkContext().getApiClient();
		auth = LineSdkContextManager.getSdkContext().getAuthManager();
		auth.addOnAccessTokenChangedListener(new OnAccessTokenChangedListener() {
			@Override
			public void onAccessTokenChanged(AccessToken token) {
				changes.add(token);
			}
		});
	}

	/**
	 * Asserts only that the future finished within 10 s; its status is checked by the callers.
	 */
	private static <RO> ApiRequestFuture<RO> done(ApiRequestFuture<RO> future) {
		assertTrue(future.await(10, TimeUnit.SECONDS));
		return future;
	}

	private static <RO> RO success(ApiRequestFuture<RO> future) {
		// The assertion message is the future's cause, so a failed call reports why it failed, not
		// just its status.
		assertEquals(String.valueOf(done(future).getCause()), FutureStatus.SUCCESS, future.getStatus());
		return future.getResponseObject();
	}

	/**
	 * Expects a LineSdkApiException as the cause; any other cause type ends the test with a
	 * ClassCastException.
	 */
	private static LineSdkApiException failure(ApiRequestFuture<?> future) {
		assertEquals(FutureStatus.FAILED, done(future).getStatus());
		return (LineSdkApiException) future.getCause();
	}

	private static List<String> mids(List<? extends User> users) {
		List<String> mids = new ArrayList<String>();
		for (User user : users) {
			mids.add(user.mid);
		}
		return mids;
	}

	/** Signs in as mid the way a login does (OTP, request token, access token) and stores the token. */
	private AccessToken signIn(String mid) {
		Otp otp = success(api.getOtp(null));
		// ApiServerStandIn issues the request token for this OTP pair and mid directly; the
		// access-token call then exchanges it.
		String requestToken = ApiServerStandIn.requestToken(otp.id, otp.otp, mid);
		AccessToken token = success(api.getAccessToken(LineSdkContextManager.getSdkContext().getChannelId(), requestToken, null));
		assertEquals(mid, token.mid);
		// Stored through AccessTokenManager, which does not notify the listener; that is why
		// changes holds only the refresh or logout notifications in later tests.
		AccessTokenManager.getInstance().setAccessToken(token);
		return token;
	}

	@Test
	public void profileFriendsAndProfiles() throws Exception {
		signIn("u1");
		final BlockingQueue<ApiRequestFuture<Profile>> told = new LinkedBlockingQueue<ApiRequestFuture<Profile>>();
		ApiRequestFuture<Profile> profileFuture = api.getMyProfile(new ApiRequestFutureListener<Profile>() {
			@Override
			public void requestComplete(ApiRequestFuture<Profile> future) {
				told.add(future);
			}
		});
		// The listener receives the same future object within 10 s.
		assertSame(profileFuture, told.poll(10, TimeUnit.SECONDS));
		Profile profile = success(profileFuture);
		assertEquals("u1", profile.mid);
		assertEquals("Alice", profile.displayName);
		assertEquals("Alice's status", profile.statusMessage);

		// the page's start (1-based) and display
		Users friends = success(api.getFriends(2, 2, null));
		// A page that starts at 2 with display 2, out of 4 friends, yields the second and third
		// entries: count 2, u3 and u4.
		assertEquals(2, friends.count);
		assertEquals(4, friends.total);
		assertEquals(2, friends.start);
		assertEquals(2, friends.display);
		assertEquals(Arrays.asList("u3", "u4"), mids(friends.userList));
		assertEquals("Carol", friends.userList.get(0).displayName);

		assertEquals(Arrays.asList("u3", "u5"), mids(success(api.getFavoriteFriends(1, 10, null)).userList));
		assertEquals(Arrays.asList("u2", "u4"), mids(success(api.getSameChannelFriend(1, 10, null)).userList));
		// Lookup by mid returns users in request order and leaves out the unknown mid "nobody".
		assertEquals(Arrays.asList("u6", "u2"),
				mids(success(api.getFriends(new String[] {"u6", "u2", "nobody"}, null)).userList));
	}

	@Test
	public void groupsAndMembers() {
		signIn("u1");
		Groups groups = success(api.getGroups(1, 10, null));
		assertEquals(1, groups.total);
		assertEquals("g1", groups.groupList.get(0).mid);
		assertEquals("Team", groups.groupList.get(0).name);

		// Start 2 with display 5, out of 3 members, yields only the last two, u2 and u3.
		GroupMembers members = success(api.getGroupMembers("g1", 2, 5, null));
		assertEquals(3, members.total);
		assertEquals(Arrays.asList("u2", "u3"), mids(members.memberList));
		assertEquals("Bob's status", members.memberList.get(0).statusMessage);
	}

	@Test
	public void postEventAndUploadProfileImage() throws Exception {
		signIn("u1");
		Map<String, Object> content = new HashMap<String, Object>();
		content.put("templateId", "invite");
		Map<String, String> textParams = new HashMap<String, String>();
		textParams.put("name", "Alice");
		content.put("textParams", textParams);
		// Counted first, so the check below holds whatever events earlier tests left on the server
		// for u2.
		int before = ApiServerStandIn.events("u2").size();

		// u2 receives the event and u6 is listed as failed. The stored event shows u1, the
		// signed-in mid, as sender.
		PostEventResult result = success(api.postEvent(new String[] {"u2", "u6"}, 1341301715, "137299299800026303", content, null, null));
		assertArrayEquals(new String[] {"u6"}, result.failedMids);
		assertEquals(before + 1, ApiServerStandIn.events("u2").size());
		JSONObject event = ApiServerStandIn.events("u2").get(before);
		assertEquals("u1", event.getString("from"));
		assertEquals(1341301715, event.getInt("toChannel"));
		assertEquals("Alice", event.getJSONObject("content").getJSONObject("textParams").getString("name"));

		// The upload returns the picture URL, which the profile then reports.
		String answer = success(api.uploadProfileImage("img7", null));
		assertEquals(answer, success(api.getMyProfile(null)).pictureUrl);
		assertTrue(answer.endsWith("/img7"));
	}

	@Test
	public void expiredTokenIsRefreshedAndTheCallRunsAgain() {
		AccessToken old = signIn("u2");
		// The server now rejects the old token. The call refreshes the token, runs again, stores
		// the new pair and notifies the listener exactly once.
		ApiServerStandIn.expire(old.accessToken);

		assertEquals("u2", success(api.getMyProfile(null)).mid);
		AccessToken stored = auth.getAccessToken();
		assertNotEquals(old.accessToken, stored.accessToken);
		assertNotEquals(old.refreshToken, stored.refreshToken);
		assertEquals(1, changes.size());
		assertEquals(stored.accessToken, changes.get(0).accessToken);
	}

	@Test
	public void failedRefreshFailsTheCallAsExpired() {
		AccessToken old = signIn("u3");
		ApiServerStandIn.expire(old.accessToken);
		// The next refresh fails with 500, so the call fails as expired, the old token stays
		// stored and no listener is called.
		ApiServerStandIn.failNext("/v1/accessToken/refresh", 500, "down");

		assertTrue(failure(api.getFriends(1, 10, null)).isAccessTokenExpired());
		assertEquals(old.accessToken, auth.getAccessToken().accessToken);
		assertTrue(changes.isEmpty());
	}

	@Test
	public void serverErrorIsMapped() {
		signIn("u1");
		// A 503 on the groups path maps to SERVER_ERROR, carrying the HTTP status and the server's
		// status code and message, and it does not count as an expired token.
		ApiServerStandIn.failNext("/v1/groups", 503, "maintenance");

		LineSdkApiException e = failure(api.getGroups(1, 10, null));
		assertEquals(LineSdkApiError.SERVER_ERROR, e.apiError);
		assertEquals(503, e.httpStatusCode);
		assertEquals(503, e.serverError.statusCode);
		assertEquals("maintenance", e.serverError.statusMessage);
		assertFalse(e.isAccessTokenExpired());
	}

	@Test
	public void missingTokenFailsBeforeAnyRequest() {
		// There is no signIn here, so the call fails with NOT_FOUND_ACCESS_TOKEN.
		LineSdkApiException e = failure(api.getMyProfile(null));
		assertEquals(LineSdkApiError.NOT_FOUND_ACCESS_TOKEN, e.apiError);
	}

	@Test
	public void logoutClearsTheStoredToken() throws Exception {
		AccessToken token = signIn("u4");
		// Waits up to 10 s for logout. Afterward the token is revoked on the server, the stored
		// one is gone, and the listener got a single null.
		auth.logout().get(10, TimeUnit.SECONDS);

		assertNull(auth.getAccessToken());
		assertFalse(ApiServerStandIn.isAccessTokenValid(token.accessToken));
		assertEquals(1, changes.size());
		assertNull(changes.get(0));
	}
}
