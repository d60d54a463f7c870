/*
 * Drives app-to-app login through LineAuthManager under Robolectric. The test runs the main looper
 * until the SDK starts the messenger Intent, passes that Intent to MessengerAppStandIn for an
 * answer, and feeds the answer back by creating LineAuthCompleteActivity. ApiServerStandIn backs
 * the token exchange, and changes records each token passed to OnAccessTokenChangedListener.
 * Results are read from LineLoginFuture's progress, cause and token after awaitEnd waits up to 10
 * s.
 */
package jp.elvivan.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import jp.elvivan.android.sdk.activity.LineAuthCompleteActivity;
import jp.elvivan.android.sdk.api.ApiRequestFuture;
import jp.elvivan.android.sdk.exception.LineSdkLoginError;
import jp.elvivan.android.sdk.exception.LineSdkLoginException;
import jp.elvivan.android.sdk.login.LineAuthManager;
import jp.elvivan.android.sdk.login.LineLoginFuture;
import jp.elvivan.android.sdk.login.LineLoginFuture.ProgressOfLogin;
import jp.elvivan.android.sdk.login.LineLoginFutureListener;
import jp.elvivan.android.sdk.login.OnAccessTokenChangedListener;
import jp.elvivan.android.sdk.model.AccessToken;
import jp.elvivan.android.sdk.model.Profile;
import jp.elvivan.android.sdk.stub.ApiServerStandIn;
import jp.elvivan.android.sdk.stub.MessengerAppStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * App-to-app login as the facade reaches it; the test plays the device between the SDK and the
 * messenger app stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	private Application app;
	private Activity activity;
	private LineAuthManager auth;
	/**
	 * Answers as mid u5; answerWith changes the result code that its callback carries.
	 */
	private final MessengerAppStandIn messenger = new MessengerAppStandIn("u5");
	private final List<AccessToken> changes = new ArrayList<AccessToken>();

	@Before
	public void setUp() throws Exception {
		ApiServerStandIn.start();
		app = RuntimeEnvironment.getApplication();
		LineSdkContextManager.initialize(app);
		auth = LineSdkContextManager.getSdkContext().getAuthManager();
		auth.addOnAccessTokenChangedListener(new OnAccessTokenChangedListener() {
			@Override
			public void onAccessTokenChanged(AccessToken token) {
				changes.add(token);
			}
		});
		// The activity the login starts Intents from; startedLogin reads its started activities.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// as on a device: starting an Intent that no app answers throws
		shadowOf(app).checkActivities(true);
	}

	/** Runs the UI thread until the login has started the other app: its Intent, or null if the login ended. */
	private Intent startedLogin(LineLoginFuture future) throws InterruptedException {
		// Up to 1000 rounds with 10 ms sleeps, about 10 s in all. Each round idles the main looper
		// so posted work runs, then returns the started Intent, or null once the future has
		// stopped processing without one.
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent started = shadowOf(activity).getNextStartedActivity();
			if (started != null || !future.isProcessing()) {
				return started;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("login did not start the other app");
	}

	private static void callBack(Intent callback) {
		// Creating the activity with the callback Intent is how the other app's answer reaches the
		// SDK.
		Robolectric.buildActivity(LineAuthCompleteActivity.class, callback).create();
	}

	private static void awaitEnd(LineLoginFuture future) {
		assertTrue(future.await(10, TimeUnit.SECONDS));
	}

	@Test
	public void loginSucceedsAndStoresTheToken() throws Exception {
		MessengerAppStandIn.install(app);
		LineLoginFuture future = auth.login(activity);
		final BlockingQueue<Thread> told = new LinkedBlockingQueue<Thread>();
		future.addFutureListener(new LineLoginFutureListener() {
			@Override
			public void loginComplete(LineLoginFuture done) {
				told.add(Thread.currentThread());
			}
		});
		Intent login = startedLogin(future);
		// While the other app is pending, the future reports STARTED_A2A_LOGIN.
		assertEquals(ProgressOfLogin.STARTED_A2A_LOGIN, future.getProgress());
		assertEquals("lgcorelite", login.getStringExtra("authScheme"));

		callBack(messenger.answer(login));
		awaitEnd(future);

		assertEquals(ProgressOfLogin.SUCCESS, future.getProgress());
		assertEquals("u5", future.getAccessToken().mid);
		assertEquals(future.getAccessToken().accessToken, auth.getAccessToken().accessToken);
		assertEquals(1, changes.size());
		// The listener ran off the main thread: the thread it recorded is not the main looper's
		// thread.
		assertNotSame(Looper.getMainLooper().getThread(), told.poll(10, TimeUnit.SECONDS));
		// the stored token is the one the server issued
		ApiRequestFuture<Profile> profile = LineSdkContextManager.getSdkContext().getApiClient().getMyProfile(null);
		// A profile call made with the stored token returns u5, so the server accepts that token.
		assertTrue(profile.await(10, TimeUnit.SECONDS));
		assertEquals("u5", profile.getResponseObject().mid);
	}

	@Test
	public void cancelInTheOtherApp() throws Exception {
		MessengerAppStandIn.install(app);
		LineLoginFuture future = auth.loginByAccount(activity);
		// loginByAccount marks the future as a forced email login.
		assertTrue(future.isForceEmailLogin());
		// Result code 1 ends the login as CANCELED with no token stored.
		messenger.answerWith(1);
		callBack(messenger.answer(startedLogin(future)));
		awaitEnd(future);

		assertEquals(ProgressOfLogin.CANCELED, future.getProgress());
		assertNull(auth.getAccessToken());
	}

	@Test
	public void errorCodeOfTheOtherApp() throws Exception {
		MessengerAppStandIn.install(app);
		LineLoginFuture future = auth.login(activity);
		// Result code 7 ends the login as FAILED with FAILED_A2A_LOGIN, and the code is carried
		// into the exception.
		messenger.answerWith(7);
		callBack(messenger.answer(startedLogin(future)));
		awaitEnd(future);

		assertEquals(ProgressOfLogin.FAILED, future.getProgress());
		LineSdkLoginException e = (LineSdkLoginException) future.getCause();
		assertEquals(LineSdkLoginError.FAILED_A2A_LOGIN, e.error);
		assertEquals(7, e.errorCode);
		assertNull(auth.getAccessToken());
	}

	@Test
	public void callbacksOfAnotherOtpAndRepeatsAreIgnored() throws Exception {
		MessengerAppStandIn.install(app);
		LineLoginFuture future = auth.login(activity);
		Intent login = startedLogin(future);
		Intent callback = messenger.answer(login);
		String otpId = login.getStringExtra("otpId");

		// A callback with a different otpId is ignored, and progress stays at STARTED_A2A_LOGIN.
		callBack(new Intent(Intent.ACTION_VIEW, Uri.parse(callback.getData().toString().replace(otpId, "another"))));
		assertSame(ProgressOfLogin.STARTED_A2A_LOGIN, future.getProgress());

		callBack(callback);
		awaitEnd(future);
		AccessToken token = auth.getAccessToken();
		assertNotNull(token);

		// Once the login has succeeded, a cancel variant and a repeat of the real callback change
		// nothing: progress, token and the single notification all stay the same.
		callBack(new Intent(Intent.ACTION_VIEW, Uri.parse(callback.getData().toString().replace("resultCode=0", "resultCode=1"))));
		callBack(callback);
		assertEquals(ProgressOfLogin.SUCCESS, future.getProgress());
		assertEquals(token.accessToken, auth.getAccessToken().accessToken);
		assertEquals(1, changes.size());
	}

	@Test
	public void noAppAnswersTheLoginIntent() throws Exception {
		// With no app installed, checkActivities makes the start throw, so startedLogin returns
		// null and the login fails with FAILED_START_LOGIN_ACTIVITY.
		LineLoginFuture future = auth.login(activity);
		assertNull(startedLogin(future));
		awaitEnd(future);

		assertEquals(ProgressOfLogin.FAILED, future.getProgress());
		assertEquals(LineSdkLoginError.FAILED_START_LOGIN_ACTIVITY, ((LineSdkLoginException) future.getCause()).error);
	}
}
