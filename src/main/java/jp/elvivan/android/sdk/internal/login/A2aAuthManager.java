package jp.elvivan.android.sdk.internal.login;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import jp.elvivan.android.sdk.LineSdkContext;
import jp.elvivan.android.sdk.activity.A2aLoginFutureHolder;
import jp.elvivan.android.sdk.api.ApiRequestFuture;
import jp.elvivan.android.sdk.api.ApiRequestFutureListener;
import jp.elvivan.android.sdk.api.FutureStatus;
import jp.elvivan.android.sdk.exception.LineSdkLoginError;
import jp.elvivan.android.sdk.exception.LineSdkLoginException;
import jp.elvivan.android.sdk.internal.AccessTokenManager;
import jp.elvivan.android.sdk.login.LineAuthManager;
import jp.elvivan.android.sdk.login.LineLoginFuture;
import jp.elvivan.android.sdk.login.OnAccessTokenChangedListener;
import jp.elvivan.android.sdk.model.AccessToken;
import jp.elvivan.android.sdk.model.Otp;

/**
 * Login through the other app (app-to-app), logout, and the stored access token.
 */
public class A2aAuthManager implements LineAuthManager {

	/**
	 * The action of the Intent that starts the login in the other app; its extras are otpId, otp,
	 * channelId and authScheme (the scheme of the callback Uri).
	 */
	private static final String ACTION_A2A_LOGIN = "jp.elvivan.android.action.A2A_LOGIN";

	/**
	 * Runs the logout requests; a cached pool adds a thread whenever none is idle.
	 */
	private static final ExecutorService executor = Executors.newCachedThreadPool();

	private final LineSdkContext sdkContext;
	/**
	 * A set, so a listener added twice is kept once and told once, and add returns false the
	 * second time; it can be iterated while listeners are added or removed.
	 */
	private final Set<OnAccessTokenChangedListener> listeners = new CopyOnWriteArraySet<OnAccessTokenChangedListener>();

	public A2aAuthManager(LineSdkContext sdkContext) {
		this.sdkContext = sdkContext;
	}

	@Override
	public LineLoginFuture login(Activity activity) {
		return login(activity, false);
	}

	/**
	 * The same login as login(activity): no web-login screen is written.
	 */
	@Override
	public LineLoginFuture loginByAccount(Activity activity) {
		return login(activity, true);
	}

	/**
	 * STARTED -> REQUESTED_OTP -> GOT_OTP -> STARTED_A2A_LOGIN; then the other app's callback into
	 * LineAuthCompleteActivity ends the login.
	 */
	private LineLoginFuture login(final Activity activity, boolean forceEmailLogin) {
		final A2aLoginFuture future = new A2aLoginFuture(forceEmailLogin);
		// Replaces any login the holder kept; the earlier future is not ended here.
		A2aLoginFutureHolder.setCurrentLoginFuture(future);
		future.progress(LineLoginFuture.ProgressOfLogin.REQUESTED_OTP);
		sdkContext.getApiClient().getOtp(new ApiRequestFutureListener<Otp>() {
			@Override
			public void requestComplete(ApiRequestFuture<Otp> otpFuture) {
				// getOtp settles on an ApiClientImpl worker thread, so this runs there.
				if (otpFuture.getStatus() != FutureStatus.SUCCESS) {
					future.fail(new LineSdkLoginException(LineSdkLoginError.FAILED_A2A_LOGIN, otpFuture.getCause()));
					return;
				}
				future.setOtp(otpFuture.getResponseObject());
				// startActivity has to run on the UI thread.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						startA2aLogin(activity, future);
					}
				});
			}
		});
		return future;
	}

	private void startA2aLogin(Activity activity, A2aLoginFuture future) {
		final Intent intent = new Intent(ACTION_A2A_LOGIN);
		intent.putExtra("otpId", future.getOtp().id);
		intent.putExtra("otp", future.getOtp().otp);
		intent.putExtra("channelId", sdkContext.getChannelId());
		intent.putExtra("authScheme", sdkContext.getAuthScheme());
		// Set before the other app can call back.
		future.progress(LineLoginFuture.ProgressOfLogin.STARTED_A2A_LOGIN);
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// No installed app handles the login action.
			future.fail(new LineSdkLoginException(LineSdkLoginError.FAILED_START_LOGIN_ACTIVITY, e));
		}
	}

	public boolean isLoginInProgress() {
		final A2aLoginFuture future = A2aLoginFutureHolder.currentLoginFuture();
		// False when no login has been started yet.
		return future != null && future.isProcessing();
	}

	/**
	 * Clears the store at once, so the caller sees the logged-out state, then sends the logout of
	 * the token it held, whatever the server answers.
	 */
	@Override
	public Future<?> logout() {
		// The token is read once, and the store is cleared before the request is even queued.
		final AccessToken token = getAccessToken();
		if (token != null) {
			setAccessToken(null);
		}
		return executor.submit(new Runnable() {
			@Override
			public void run() {
				if (token != null) {
					// With a null listener, only await shows that the server answered; its result
					// is not checked.
					sdkContext.getApiClient().logout(token.accessToken, null).await();
				}
			}
		});
	}

	@Override
	public AccessToken getAccessToken() {
		return AccessTokenManager.getInstance().getAccessToken();
	}

	@Override
	public boolean addOnAccessTokenChangedListener(OnAccessTokenChangedListener listener) {
		return listeners.add(listener);
	}

	@Override
	public boolean removeOnAccessTokenChangedListener(OnAccessTokenChangedListener listener) {
		return listeners.remove(listener);
	}

	/**
	 * Tells the listeners that the stored token changed to the given one.
	 */
	public void updateAccessToken(AccessToken token) {
		for (OnAccessTokenChangedListener listener : listeners) {
			listener.onAccessTokenChanged(token);
		}
	}

	/**
	 * Stores before telling, so a listener that reads getAccessToken sees the new token; listeners
	 * run on the caller's thread.
	 */
	void setAccessToken(AccessToken token) {
		AccessTokenManager.getInstance().setAccessToken(token);
		updateAccessToken(token);
	}
}
