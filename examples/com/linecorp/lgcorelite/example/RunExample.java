/*
 * Drives SampleGameActivity through init, a guest login, an app-to-app login, each social call, a
 * pause and resume, and an auth reset, printing what each step produced. Every game call is
 * followed by await, which consumes one line from the activity's results queue, so the next call
 * starts only after the previous one answered or about ten seconds passed. The local API,
 * analytics and log servers are started before the activity is built. The analytics and log counts
 * are cumulative, so each step snapshots the count first and prints the difference.
 */
package com.linecorp.lgcorelite.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.content.pm.PermissionInfo;
import android.os.Looper;

import com.linecorp.common.android.growthy.stub.AnalyticsServerStandIn;
import com.nhncorp.nelo2.android.NeloLog;
import com.nhncorp.nelo2.stub.LogCollectorStandIn;

import java.util.concurrent.TimeUnit;

import jp.elvivan.android.sdk.activity.LineAuthCompleteActivity;
import jp.elvivan.android.sdk.stub.ApiServerStandIn;
import jp.elvivan.android.sdk.stub.MessengerAppStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Runs SampleGameActivity under Robolectric with the stand-ins on loopback, playing the device's
 * part: framework permissions, the messenger app installed, the login callback, pause and resume.
 * It prints what happened and asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class RunExample {

	/**
	 * Set in run once the activity is set up, and read by await to poll its result lines.
	 */
	private SampleGameActivity game;

	/** Runs the UI thread until the game has printed a result, or says that none came. */
	private void await(String call) throws InterruptedException {
		// 1000 rounds of a 10 ms poll give the bound of about 10 s that the message reports; each
		// idle first runs the tasks posted to the main looper, which is where listener callbacks
		// are delivered.
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			// poll removes exactly one line, so a call that prints two lines would leave one
			// behind for the next await.
			if (game.results.poll(10, TimeUnit.MILLISECONDS) != null) {
				return;
			}
		}
		System.out.println(call + " -> (no result within 10 s)");
	}

	/**
	 * A running total; callers subtract a snapshot taken before the step.
	 */
	private static int analytics() {
		return AnalyticsServerStandIn.requests().size();
	}

	/** Lets the analytics sends of a step arrive, and prints how many the server got. */
	private static void printAnalytics(String step, int before) throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idle();
		// The fixed second lets background sends reach the server; a send still in flight after it
		// is counted under a later step.
		Thread.sleep(1000);
		System.out.println(step + " -> analytics server got " + (analytics() - before) + " requests");
	}

	@Test
	public void run() throws Exception {
		ApiServerStandIn.start();
		AnalyticsServerStandIn.start();
		LogCollectorStandIn.start();
		Application app = RuntimeEnvironment.getApplication();
		// Registers these framework permissions in the shadow package manager so that lookups of
		// them by name succeed.
		for (String name : new String[] {"android.permission.INTERNET", "android.permission.READ_PHONE_STATE",
				"android.permission.ACCESS_NETWORK_STATE", "android.permission.WRITE_EXTERNAL_STORAGE"}) {
			PermissionInfo permission = new PermissionInfo();
			permission.name = name;
			permission.packageName = "android";
			shadowOf(app.getPackageManager()).addPermissionInfo(permission);
		}
		MessengerAppStandIn.install(app);
		// With checking on, startActivity fails for an intent no installed activity resolves,
		// which is why the messenger app is installed first.
		shadowOf(app).checkActivities(true);
		MessengerAppStandIn messenger = new MessengerAppStandIn("u1");

		// setup() takes the activity through create, start and resume, so onCreate has built the
		// facade before start() is called.
		ActivityController<SampleGameActivity> controller = Robolectric.buildActivity(SampleGameActivity.class).setup();
		game = controller.get();
		game.start();
		// Drops the init and enableCrashReport lines so the first await waits for the login result
		// itself.
		game.results.clear();

		int before = analytics();
		game.guestLogin();
		await("login(GUEST_LOGIN)");
		printAnalytics("  after the guest login", before);

		game.appToAppLogin();
		Intent login = null;
		// Stops on a started intent, on a printed result (the login ended without launching
		// anything), or after about 10 s.
		for (int i = 0; i < 1000 && login == null && game.results.isEmpty(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			login = shadowOf(game).getNextStartedActivity();
			Thread.sleep(10);
		}
		System.out.println("login(activity) -> started " + (login == null ? null : login.getAction()));
		if (login != null) {
			// The messenger answers the login intent with a callback intent; building
			// LineAuthCompleteActivity from it delivers the answer as the device would.
			Intent callback = messenger.answer(login);
			System.out.println("messenger app (signed in as u1) -> " + callback.getData());
			Robolectric.buildActivity(LineAuthCompleteActivity.class, callback).create();
		}
		// If the login result already arrived inside the loop above, it is still queued and this
		// await takes it at once.
		await("login(activity)");

		game.getMyProfile();
		await("getMyProfile");
		game.getMyFriends();
		await("getMyFriends");
		game.getMyGameFriends();
		await("getMyGameFriends");
		game.getMyNonGameFriends();
		await("getMyNonGameFriends");
		game.sendMessage();
		await("sendMessage");
		// The number of events stored for u2 shows whether the message from sendMessage reached
		// the server.
		System.out.println("  messages in u2's inbox on the API server: " + ApiServerStandIn.events("u2").size());
		game.getProfiles();
		await("getProfiles");
		game.isAuthValid();
		await("isAuthValid");

		// The player leaves the game and comes back, as a device tells the app.
		before = analytics();
		// Pausing and stopping, then trimming memory with UI_HIDDEN, is what a device does when
		// the player leaves the app.
		controller.pause().stop();
		app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
		printAnalytics("pause (activity paused and stopped, onTrimMemory(UI_HIDDEN))", before);
		before = analytics();
		controller.restart().resume();
		printAnalytics("resume (activity restarted and resumed)", before);

		game.deleteAuthInfo();
		// Removes the "deleteAuthInfo() -> returned" line so the await below waits for the
		// isAuthValid result.
		game.results.clear();
		game.isAuthValid();
		await("isAuthValid");

		// Flushes the pending log events and waits a second before the log collector's count is
		// read.
		NeloLog.flush();
		Thread.sleep(1000);
		System.out.println("analytics server received " + analytics() + " requests; log collector received "
				+ LogCollectorStandIn.events().size() + " events");
	}
}
