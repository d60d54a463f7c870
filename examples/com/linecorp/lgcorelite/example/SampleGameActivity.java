/*
 * Each public method starts one facade call; the results come back through the listener methods,
 * which format them and pass them to print, which both prints the line and queues it for the host.
 * Both login methods share the single onLoginResult callback, so each records a label in the login
 * field before it calls. The facade is created in onCreate, so every call method needs the
 * activity to have been created first.
 */
package com.linecorp.lgcorelite.example;

import android.app.Activity;
import android.os.Bundle;

import com.linecorp.lgcorelite.LGCoreLiteAPI;
import com.linecorp.lgcorelite.LGCoreLiteAPIFactory;
import com.linecorp.lgcorelite.enums.LoginType;
import com.linecorp.lgcorelite.listener.LGCoreLiteListener;
import com.linecorp.lgcorelite.listener.LGCoreLiteSocialGraphListener;
import com.linecorp.lgcorelite.model.LGErrorResponse;
import com.linecorp.lgcorelite.model.LGGetFriendsRequestModel;
import com.linecorp.lgcorelite.model.LGGetProfilesRequestModel;
import com.linecorp.lgcorelite.model.LGLoginData;
import com.linecorp.lgcorelite.model.LGSendMessageModel;
import com.linecorp.lgcorelite.state.LGLoginState;
import com.nhncorp.nelo2.android.NeloLog;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import jp.elvivan.android.sdk.model.Profile;
import jp.elvivan.android.sdk.model.User;
import jp.elvivan.android.sdk.model.Users;

/**
 * A game's activity as a game writes it: it creates the facade with its listener and makes each
 * call, printing "call -> result" for every result its listeners get.
 */
public class SampleGameActivity extends Activity implements LGCoreLiteListener, LGCoreLiteSocialGraphListener {

	/**
	 * Null until onCreate runs.
	 */
	private LGCoreLiteAPI api;
	/**
	 * The label of the last login started; onLoginResult prints its result under it.
	 */
	private String login;

	/** The result lines, for the host that plays the device to wait on. */
	public final BlockingQueue<String> results = new LinkedBlockingQueue<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The activity is also the login listener, so login results arrive in onLoginResult.
		api = LGCoreLiteAPIFactory.createInstance(this, "sample_game", "DEBUG", "REAL", this);
	}

	/**
	 * The queue is unbounded, so add never blocks or fails here.
	 */
	void print(String call, Object result) {
		String line = call + " -> " + result;
		System.out.println(line);
		results.add(line);
	}

	/**
	 * Adds two result lines at once: init's return value and a fixed "returned" for
	 * enableCrashReport, which gives nothing back.
	 */
	public void start() {
		print("init()", api.init());
		api.enableCrashReport();
		print("enableCrashReport()", "returned");
		NeloLog.info("SAMPLE_START", "the sample game started");
	}

	public void guestLogin() {
		// The label is set before the call so it is already in place if the result comes back
		// during the call.
		login = "login(activity, GUEST_LOGIN, guest-0001)";
		api.login(this, LoginType.GUEST_LOGIN, "guest-0001");
	}

	public void appToAppLogin() {
		login = "login(activity)";
		api.login(this);
	}

	public void deleteAuthInfo() {
		api.deleteAuthInfo();
		print("deleteAuthInfo()", "returned");
	}

	public void getMyProfile() {
		api.getMyProfile(this);
	}

	public void getMyFriends() {
		// The arguments 1 and 10 are the ones the printed label "getMyFriends(1, 10)" shows.
		api.getMyFriends(LGGetFriendsRequestModel.create(1, 10), this);
	}

	public void getMyGameFriends() {
		api.getMyGameFriends(LGGetFriendsRequestModel.create(1, 10), this);
	}

	public void getMyNonGameFriends() {
		// Takes no paging arguments; the result arrives once, in
		// onGetMyNonGameFriendsAsyncComplete.
		api.getMyNonGameFriends(this);
	}

	public void sendMessage() {
		Map<String, String> text = Collections.singletonMap("en", "Come and play!");
		// One English text map fills three message fields, two arguments are left null, and the
		// message goes to u2 only.
		api.sendMessage(LGSendMessageModel.create(Arrays.asList("u2"), "invite", text, text, text,
				Collections.singletonMap("en", "Play"), null, null, Collections.singletonMap("from", "sample")), this);
	}

	public void getProfiles() {
		api.getProfiles(LGGetProfilesRequestModel.create(Arrays.asList("u2", "u3")), this);
	}

	public void isAuthValid() {
		api.isAuthValid(this);
	}

	/**
	 * Null users or a null list print through String.valueOf; otherwise the total and the mids,
	 * e.g. total 2 with users u2 and u3 gives "total 2 [u2,u3]", and an empty list gives "total 0
	 * []".
	 */
	private static String mids(Users users) {
		if (users == null || users.userList == null) {
			return String.valueOf(users);
		}
		StringBuilder mids = new StringBuilder();
		for (User user : users.userList) {
			// A comma goes before every mid except the first, judged by whether anything has been
			// appended yet.
			mids.append(mids.length() == 0 ? "" : ",").append(user.mid);
		}
		return "total " + users.total + " [" + mids + "]";
	}

	@Override
	public void onLoginResult(LGLoginState state, LGLoginData loginData, LGErrorResponse errorResponse) {
		// A null loginData prints "null"; otherwise its mid and the profile's display name; the
		// error response is appended through its toString.
		print(login, state + ", " + (loginData == null ? "null"
				: "mid " + loginData.mid() + ", profile " + loginData.profile().displayName) + ", " + errorResponse);
	}

	@Override
	public void onRetryLogin() {
		// Only printed, not queued, so it never ends an await in the host.
		System.out.println("onRetryLogin (the access token changed)");
	}

	@Override
	public void onGetMyProfileAsyncComplete(int status, String message, Profile profile) {
		// A null profile prints as "null" after the status and message.
		print("getMyProfile", status + " " + message + ", " + (profile == null ? null : profile.mid + " " + profile.displayName));
	}

	@Override
	public void onGetMyFriendsAsyncComplete(int status, String message, Users users) {
		print("getMyFriends(1, 10)", status + " " + message + ", " + mids(users));
	}

	@Override
	public void onGetMyGameFriendsAsyncComplete(int status, String message, Users users) {
		print("getMyGameFriends(1, 10)", status + " " + message + ", " + mids(users));
	}

	@Override
	public void onGetMyNonGameFriendsAsyncComplete(int status, String message, Users users) {
		print("getMyNonGameFriends", status + " " + message + ", " + mids(users));
	}

	@Override
	public void onSendMessageAsyncComplete(int status, String message) {
		print("sendMessage(to u2)", status + " " + message);
	}

	@Override
	public void onGetProfilesAsyncComplete(int status, String message, Users users) {
		print("getProfiles(u2, u3)", status + " " + message + ", " + mids(users));
	}

	@Override
	public void onIsAuthValidAsyncComplete(int status, String message, boolean isValid) {
		print("isAuthValid", status + " " + message + ", valid " + isValid);
	}
}
