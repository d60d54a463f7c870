/*
 * Robolectric tests call LGCoreLiteAPI as a game would and check the listener results against
 * ApiServerStandIn, AnalyticsServerStandIn and LogCollectorStandIn. Every listener callback pushes
 * its arguments onto one blocking queue, and next() pumps the main looper while polling that
 * queue, so callbacks posted to the UI thread arrive in order. setUp clears the singletons left by
 * the last test, registers the framework permissions, installs the messenger app and creates the
 * API from a resumed activity. tearDown turns crash reporting off and puts back the default
 * uncaught-exception handler. loggedIn runs init and an app-to-app login, then returns the issued
 * access token.
 */
package com.linecorp.lgcorelite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PermissionInfo;
import android.os.Looper;
import android.os.PowerManager;

import com.linecorp.common.android.growthy.GrowthyManager;
import com.linecorp.common.android.growthy.stub.AnalyticsServerStandIn;
import com.linecorp.lgcorelite.enums.LGCoreLiteError;
import com.linecorp.lgcorelite.enums.LoginType;
import com.linecorp.lgcorelite.listener.LGCoreLiteListener;
import com.linecorp.lgcorelite.listener.LGCoreLiteSocialGraphListener;
import com.linecorp.lgcorelite.model.LGErrorResponse;
import com.linecorp.lgcorelite.model.LGGetFriendsRequestModel;
import com.linecorp.lgcorelite.model.LGGetProfilesRequestModel;
import com.linecorp.lgcorelite.model.LGLoginData;
import com.linecorp.lgcorelite.model.LGSendMessageModel;
import com.linecorp.lgcorelite.state.LGInitState;
import com.linecorp.lgcorelite.state.LGLoginState;
import com.linecorp.lgcorelite.util.LGResourceUtil;
import com.nhncorp.nelo2.android.NeloLog;
import com.nhncorp.nelo2.stub.LogCollectorStandIn;
import com.nhncorp.nelo2.thrift.ThriftNeloEvent;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import jp.elvivan.android.sdk.activity.LineAuthCompleteActivity;
import jp.elvivan.android.sdk.internal.AccessTokenManager;
import jp.elvivan.android.sdk.model.Profile;
import jp.elvivan.android.sdk.model.User;
import jp.elvivan.android.sdk.model.Users;
import jp.elvivan.android.sdk.stub.ApiServerStandIn;
import jp.elvivan.android.sdk.stub.MessengerAppStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Each LGCoreLiteAPI job as a game reaches it: LGCoreLiteApplication is the test app's
 * Application, and the test plays the device (framework permissions, the messenger app installed)
 * between the library and the stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class LGCoreLiteTest {

	/**
	 * Passed to createInstance; also used to filter analytics requests and to check the crash
	 * project name.
	 */
	private static final String APP_ID = "facadeapp";
	/**
	 * Registered with the package manager in setUp. The init test swaps one of these out of the
	 * app's declared permissions to make init fail.
	 */
	private static final String[] PERMISSIONS = {"android.permission.INTERNET", "android.permission.READ_PHONE_STATE",
			"android.permission.ACCESS_NETWORK_STATE", "android.permission.WRITE_EXTERNAL_STORAGE"};

	private Application app;
	private ActivityController<Activity> controller;
	private Activity activity;
	private LGCoreLiteAPI api;
	/**
	 * Answers login Intents as user u1. answerWith sets the result code used for later answers.
	 */
	private final MessengerAppStandIn messenger = new MessengerAppStandIn("u1");
	/** Every listener call, in order: the callback's arguments. */
	private final BlockingQueue<Object[]> results = new LinkedBlockingQueue<Object[]>();
	/**
	 * Counts onRetryLogin calls; loggedIn resets it, so a test sees only refreshes that happen
	 * after login.
	 */
	private final AtomicInteger retries = new AtomicInteger();
	/**
	 * Saved in setUp and put back in tearDown, so a handler installed during a test does not
	 * outlive it.
	 */
	private Thread.UncaughtExceptionHandler originalHandler;

	private final LGCoreLiteListener listener = new LGCoreLiteListener() {
		@Override
		public void onLoginResult(LGLoginState state, LGLoginData loginData, LGErrorResponse errorResponse) {
			// Stores only the error code, so errorResponse must be non-null on every login result.
			results.add(new Object[] {state, loginData, errorResponse.code()});
		}

		@Override
		public void onRetryLogin() {
			retries.incrementAndGet();
		}
	};

	/**
	 * Each callback stores the status first and then the payload; sendMessage has no payload and
	 * stores the status alone.
	 */
	private final LGCoreLiteSocialGraphListener graph = new LGCoreLiteSocialGraphListener() {
		@Override
		public void onGetMyProfileAsyncComplete(int status, String message, Profile profile) {
			results.add(new Object[] {status, profile});
		}

		@Override
		public void onGetMyFriendsAsyncComplete(int status, String message, Users users) {
			results.add(new Object[] {status, users});
		}

		@Override
		public void onGetMyGameFriendsAsyncComplete(int status, String message, Users users) {
			results.add(new Object[] {status, users});
		}

		@Override
		public void onGetMyNonGameFriendsAsyncComplete(int status, String message, Users users) {
			results.add(new Object[] {status, users});
		}

		@Override
		public void onSendMessageAsyncComplete(int status, String message) {
			results.add(new Object[] {status});
		}

		@Override
		public void onGetProfilesAsyncComplete(int status, String message, Users users) {
			results.add(new Object[] {status, users});
		}

		@Override
		public void onIsAuthValidAsyncComplete(int status, String message, boolean isValid) {
			results.add(new Object[] {status, isValid});
		}
	};

	@Before
	public void setUp() throws Exception {
		ApiServerStandIn.start();
		AnalyticsServerStandIn.start();
		AnalyticsServerStandIn.requests().clear();
		LogCollectorStandIn.start();
		app = RuntimeEnvironment.getApplication();
		originalHandler = Thread.getDefaultUncaughtExceptionHandler();
		// Each test has a new app: drop the singletons that the last test left.
		setStatic(LGCoreLite.class, "instance", null);
		setStatic(LGCoreLite.class, "isGrowthyPaused", false);
		setStatic(LGResourceUtil.class, "sAppContext", null);
		setStatic(GrowthyManager.class, "sInstance", null);
		setStatic(LGGrowthy.class, "sGrowthyManager", null);
		setStatic(LGGrowthy.class, "sIsDelegateSet", false);
		// The device's part: the framework's permission definitions, and the messenger app installed.
		for (String permission : PERMISSIONS) {
			PermissionInfo info = new PermissionInfo();
			info.name = permission;
			shadowOf(app.getPackageManager()).addPermissionInfo(info);
		}
		MessengerAppStandIn.install(app);
		// setup() takes the activity through create, start and resume, so a later
		// controller.pause() acts on a resumed activity.
		controller = Robolectric.buildActivity(Activity.class).setup();
		activity = controller.get();
		// init is left to each test, so tests can check calls made before init.
		api = LGCoreLiteAPIFactory.createInstance(activity, APP_ID, "DEBUG", "real", listener);
	}

	@After
	public void tearDown() throws Exception {
		// Crash reports off again, as the next test's app starts without them.
		if (NeloLog.isInit()) {
			Method clean = NeloLog.class.getDeclaredMethod("cleanNeloLogOption");
			clean.setAccessible(true);
			// cleanNeloLogOption is private, so it is called by reflection and only when NeloLog
			// was initialised.
			clean.invoke(null);
		}
		Thread.setDefaultUncaughtExceptionHandler(originalHandler);
	}

	private static void setStatic(Class<?> c, String name, Object value) throws Exception {
		Field field = c.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/** The next listener call, running the UI thread while waiting for it. */
	private Object[] next() throws InterruptedException {
		// Up to 2000 rounds of idling the looper and then waiting 10 ms, about 20 s in all, before
		// failing.
		for (int i = 0; i < 2000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Object[] result = results.poll(10, TimeUnit.MILLISECONDS);
			if (result != null) {
				return result;
			}
		}
		throw new AssertionError("no listener call");
	}

	/** App-to-app login: the messenger stand-in answers the login Intent that the library starts. */
	private Object[] appToAppLogin() throws InterruptedException {
		// login starts an Intent from the activity. The loop idles the looper until Robolectric
		// has recorded that Intent or 2000 rounds have passed.
		api.login(activity);
		Intent login = null;
		for (int i = 0; login == null && i < 2000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			login = shadowOf(activity).getNextStartedActivity();
			Thread.sleep(10);
		}
		// The messenger's reply Intent starts LineAuthCompleteActivity; creating it finishes the
		// login and triggers the listener call that next() returns.
		Robolectric.buildActivity(LineAuthCompleteActivity.class, messenger.answer(login)).create();
		return next();
	}

	private String loggedIn() throws Exception {
		assertEquals(LGInitState.SUCCESS, api.init());
		assertEquals(LGLoginState.SUCCESS, appToAppLogin()[0]);
		// Drops retries counted during login, so a test sees only its own.
		retries.set(0);
		return AccessTokenManager.getInstance().getAccessToken().accessToken;
	}

	/** Expires the token on the server and makes its refresh fail, as a token past its refresh would. */
	private static void expireForGood(String accessToken) {
		// The refresh failure is queued so that, once the expired token is rejected, the library's
		// refresh attempt fails too.
		ApiServerStandIn.expire(accessToken);
		ApiServerStandIn.failNext("/v1/accessToken/refresh", 401, "expired refresh token");
	}

	/**
	 * Casts the payload to Users and keeps the mids in the order the server returned them.
	 */
	private static List<String> mids(Object users) {
		List<String> mids = new ArrayList<String>();
		for (User user : ((Users) users).userList) {
			mids.add(user.mid);
		}
		return mids;
	}

	private static int analyticsRequests(String path) {
		int count = 0;
		for (AnalyticsServerStandIn.Request request : AnalyticsServerStandIn.requests()) {
			// Counts only requests whose path and appId both match.
			count += request.path.equals(path) && request.appId.equals(APP_ID) ? 1 : 0;
		}
		return count;
	}

	private static void awaitAnalytics(String path, int count) throws InterruptedException {
		// Fails after 1000 polls of 20 ms, about 20 s, and idles the main looper each round so
		// that posted work can send.
		for (int i = 0; analyticsRequests(path) < count; i++) {
			assertTrue("no " + path, i < 1000);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	@Test
	public void initSucceedsAndFailsForEachCheck() throws Exception {
		assertEquals(LGInitState.SUCCESS, api.init());

		// instance is cleared before each createInstance, as in setUp, so each call starts without
		// the previous singleton.
		setStatic(LGCoreLite.class, "instance", null);
		// An empty app id makes init fail; so does a null listener on the next call.
		assertEquals(LGInitState.FAIL, LGCoreLiteAPIFactory.createInstance(activity, "", "DEBUG", "real", listener).init());
		setStatic(LGCoreLite.class, "instance", null);
		assertEquals(LGInitState.FAIL, LGCoreLiteAPIFactory.createInstance(activity, APP_ID, "DEBUG", "real", null).init());

		setStatic(LGCoreLite.class, "instance", null);
		api = LGCoreLiteAPIFactory.createInstance(activity, APP_ID, "DEBUG", "real", listener);
		PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
		// Replaces the declared READ_PHONE_STATE in the app's package data with CAMERA, so init
		// fails for a required permission that is missing.
		int declared = Arrays.asList(info.requestedPermissions).indexOf(PERMISSIONS[1]);
		info.requestedPermissions[declared] = "android.permission.CAMERA";
		assertEquals(LGInitState.FAIL, api.init());
		info.requestedPermissions[declared] = PERMISSIONS[1];
		// With the permission restored, setting the jp.elvivan.sdk.Phase meta-data to ALPHA alone
		// makes init fail.
		info.applicationInfo.metaData.putString("jp.elvivan.sdk.Phase", "ALPHA");
		assertEquals(LGInitState.FAIL, api.init());
	}

	@Test
	public void appToAppLoginReportsTheLoginDataAndStartsAnalytics() throws Exception {
		assertEquals(LGInitState.SUCCESS, api.init());
		Object[] result = appToAppLogin();
		assertEquals(LGLoginState.SUCCESS, result[0]);
		// result[2] holds the error code the listener stored, and NONE means success.
		assertEquals(LGCoreLiteError.NONE.getCode(), result[2]);
		LGLoginData data = (LGLoginData) result[1];
		assertEquals("u1", data.mid());
		assertEquals(AccessTokenManager.getInstance().getAccessToken().accessToken, data.accessToken());
		assertEquals("Alice", data.profile().displayName);
		// Login also starts analytics, which shows up as a heartbeat under APP_ID.
		awaitAnalytics("/v2/common/heartbeat", 1);
	}

	@Test
	public void appToAppLoginCancelAndErrorAreReported() throws Exception {
		assertEquals(LGInitState.SUCCESS, api.init());
		// Result code 1 is reported as CANCEL with LOGIN_CANCEL. Code 7 below is reported as FAIL
		// carrying 7, and no token is stored.
		messenger.answerWith(1);
		Object[] result = appToAppLogin();
		assertEquals(LGLoginState.CANCEL, result[0]);
		assertEquals(LGCoreLiteError.LOGIN_CANCEL.getCode(), result[2]);

		messenger.answerWith(7);
		result = appToAppLogin();
		assertEquals(LGLoginState.FAIL, result[0]);
		assertEquals(7, result[2]);
		assertNull(AccessTokenManager.getInstance().getAccessToken());
	}

	@Test
	public void guestLoginDropsTheStoredTokenAndStartsAnalytics() throws Exception {
		String accessToken = loggedIn();
		// Guest login reports success with null login data. It invalidates the previous token on
		// the server and hands the guest id and type to analytics.
		api.login(activity, LoginType.GUEST_LOGIN, "guest1");
		Object[] result = next();
		assertEquals(LGLoginState.SUCCESS, result[0]);
		assertNull(result[1]);
		assertEquals(LGCoreLiteError.NONE.getCode(), result[2]);
		assertNull(AccessTokenManager.getInstance().getAccessToken());
		assertFalse(ApiServerStandIn.isAccessTokenValid(accessToken));
		assertEquals("guest1", LGGrowthy.getCurGrowthyLoginID());
		assertEquals(LoginType.GUEST_LOGIN.getCode(), LGGrowthy.getCurGrowthyLoginType());
	}

	@Test
	public void deleteAuthInfoLogsOutOnTheServer() throws Exception {
		String accessToken = loggedIn();
		// Checked right after the call without waiting, so the local token and the server token
		// are both cleared by the time deleteAuthInfo returns.
		api.deleteAuthInfo();
		assertNull(AccessTokenManager.getInstance().getAccessToken());
		assertFalse(ApiServerStandIn.isAccessTokenValid(accessToken));
	}

	@Test
	public void getMyProfileAndGetProfiles() throws Exception {
		loggedIn();
		api.getMyProfile(graph);
		Object[] result = next();
		assertEquals(LGCoreLiteError.NONE.getCode(), result[0]);
		assertEquals("Alice", ((Profile) result[1]).displayName);

		// The users come back in the order of the requested mids.
		api.getProfiles(LGGetProfilesRequestModel.create(Arrays.asList("u3", "u4")), graph);
		result = next();
		assertEquals(LGCoreLiteError.NONE.getCode(), result[0]);
		assertEquals(Arrays.asList("u3", "u4"), mids(result[1]));
	}

	@Test
	public void getMyFriendsPagesAndGameFriendsSplitTheList() throws Exception {
		loggedIn();
		// With arguments 2 and 2 the page holds u3 and u4, while total still counts all 4 friends.
		// A 0 in either argument is rejected in a later test.
		api.getMyFriends(LGGetFriendsRequestModel.create(2, 2), graph);
		Object[] result = next();
		assertEquals(LGCoreLiteError.NONE.getCode(), result[0]);
		assertEquals(Arrays.asList("u3", "u4"), mids(result[1]));
		assertEquals(4, ((Users) result[1]).total);

		// Game friends u2 and u4 and non-game friends u3 and u5 split the same friend list of
		// four.
		api.getMyGameFriends(LGGetFriendsRequestModel.create(1, 10), graph);
		assertEquals(Arrays.asList("u2", "u4"), mids(next()[1]));

		api.getMyNonGameFriends(graph);
		result = next();
		assertEquals(LGCoreLiteError.NONE.getCode(), result[0]);
		assertEquals(Arrays.asList("u3", "u5"), mids(result[1]));
	}

	@Test
	public void sendMessageReachesTheFriend() throws Exception {
		loggedIn();
		// The friend's server-side events are counted before and after, so only this message is
		// measured.
		int before = ApiServerStandIn.events("u2").size();
		Map<String, String> text = new HashMap<String, String>();
		text.put("text", "come and play");
		api.sendMessage(LGSendMessageModel.create(Arrays.asList("u2"), "template1", text, text, text, text), graph);
		assertEquals(LGCoreLiteError.NONE.getCode(), next()[0]);
		assertEquals(before + 1, ApiServerStandIn.events("u2").size());
	}

	@Test
	public void socialGraphCallsRejectBadInputAndCallsBeforeInit() throws Exception {
		// Before init, each social graph call reports INTERNAL_ERROR through the listener instead
		// of throwing.
		int internal = LGCoreLiteError.INTERNAL_ERROR.getCode();
		api.getMyProfile(graph);
		assertEquals(internal, next()[0]);
		api.getMyFriends(LGGetFriendsRequestModel.create(1, 1), graph);
		assertEquals(internal, next()[0]);
		Map<String, String> text = new HashMap<String, String>();
		api.sendMessage(LGSendMessageModel.create(Arrays.asList("u2"), "t", text, text, text, text), graph);
		assertEquals(internal, next()[0]);
		api.isAuthValid(graph);
		assertEquals(internal, next()[0]);

		assertEquals(LGInitState.SUCCESS, api.init());
		int invalid = LGCoreLiteError.INVALID_INPUT_PARAM.getCode();
		// After init, a 0 in either paging argument or a null model reports INVALID_INPUT_PARAM.
		api.getMyFriends(LGGetFriendsRequestModel.create(0, 1), graph);
		assertEquals(invalid, next()[0]);
		api.getMyGameFriends(LGGetFriendsRequestModel.create(1, 0), graph);
		assertEquals(invalid, next()[0]);
		api.getProfiles(null, graph);
		assertEquals(invalid, next()[0]);
		api.sendMessage(null, graph);
		assertEquals(invalid, next()[0]);
	}

	@Test
	public void isAuthValidWithoutAValidAndAnExpiredToken() throws Exception {
		assertEquals(LGInitState.SUCCESS, api.init());
		// Without a login, the result reports false.
		api.isAuthValid(graph);
		assertEquals(false, next()[1]);

		String accessToken = loggedIn();
		api.isAuthValid(graph);
		Object[] result = next();
		assertEquals(LGCoreLiteError.NONE.getCode(), result[0]);
		assertEquals(true, result[1]);

		// With the token expired and its refresh refused, the call still succeeds with status NONE
		// and reports false.
		expireForGood(accessToken);
		api.isAuthValid(graph);
		result = next();
		assertEquals(LGCoreLiteError.NONE.getCode(), result[0]);
		assertEquals(false, result[1]);
	}

	@Test
	public void anExpiredTokenIsReportedAndLogsOut() throws Exception {
		// An expired token whose refresh fails is reported as EXPIRED_ACCESS_TOKEN, and the stored
		// token is cleared.
		expireForGood(loggedIn());
		api.getMyFriends(LGGetFriendsRequestModel.create(1, 10), graph);
		assertEquals(LGCoreLiteError.EXPIRED_ACCESS_TOKEN.getCode(), next()[0]);
		assertNull(AccessTokenManager.getInstance().getAccessToken());

		expireForGood(loggedIn());
		api.getMyNonGameFriends(graph);
		Object[] result = next();
		assertEquals(LGCoreLiteError.EXPIRED_ACCESS_TOKEN.getCode(), result[0]);
		// The non-game result still carries an empty user list, and nothing else is queued after
		// that one listener call.
		assertTrue(mids(result[1]).isEmpty());
		assertTrue(results.isEmpty());
	}

	@Test
	public void aTokenRefreshAsksTheGameToRetryLogin() throws Exception {
		// Only the access token is expired, so the refresh succeeds: the call returns NONE, and
		// the game is asked to retry login at least once.
		ApiServerStandIn.expire(loggedIn());
		api.getMyProfile(graph);
		assertEquals(LGCoreLiteError.NONE.getCode(), next()[0]);
		assertTrue(retries.get() > 0);
	}

	@Test
	public void pauseAndResumeReachAnalytics() throws Exception {
		assertEquals(LGInitState.SUCCESS, api.init());
		api.login(activity, LoginType.GUEST_LOGIN, "guest1");
		next();
		awaitAnalytics("/v2/common/heartbeat", 1);

		// Hiding the UI sends play time. Pausing and resuming the activity then brings the
		// return-time count to 2.
		app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
		awaitAnalytics("/v2/common/time/play", 1);
		controller.pause().resume();
		awaitAnalytics("/v2/common/time/return", 2);

		// Leaving the activity while the screen is off sends the app to the background too.
		shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
		controller.pause();
		awaitAnalytics("/v2/common/time/play", 2);
	}

	@Test
	public void enableCrashReportSendsToTheCollector() throws Exception {
		assertEquals(LGInitState.SUCCESS, api.init());
		// The event is matched by the project name APP_ID-Client-real, whose last part is the real
		// phase given to createInstance. Polling stops after 1000 rounds of 20 ms.
		api.enableCrashReport();
		NeloLog.error("facade-error", "reported");
		for (int i = 0; i < 1000; i++) {
			for (ThriftNeloEvent event : LogCollectorStandIn.events()) {
				if ((APP_ID + "-Client-real").equals(event.getProjectName())) {
					return;
				}
			}
			Thread.sleep(20);
		}
		throw new AssertionError("the collector got no event");
	}
}
