/*
 * Drives login through the SDK's auth manager and reports the result to the current
 * LGCoreLiteListener. login starts a login future; on completion it marks login done, fetches the
 * profile synchronously, maps the outcome to an LGLoginState and LGErrorResponse, and calls
 * onLoginResult once per completion. On success it also creates and starts Growthy on the UI
 * thread. getProfile reports failure as a Profile with an empty mid and a marker display name,
 * which login's success branch inspects. The constructor registers a token-change listener that
 * forwards to onRetryLogin, and logout blocks until the SDK logout ends.
 */
package com.linecorp.lgcorelite;

import android.app.Activity;
import android.text.TextUtils;

import com.linecorp.common.android.growthy.GrowthyManager;
import com.linecorp.game.commons.android.Log;
import com.linecorp.lgcorelite.enums.LGCoreLiteError;
import com.linecorp.lgcorelite.enums.LGCoreLiteErrorMsg;
import com.linecorp.lgcorelite.enums.LGProfileNameType;
import com.linecorp.lgcorelite.listener.LGCoreLiteListener;
import com.linecorp.lgcorelite.model.LGErrorResponse;
import com.linecorp.lgcorelite.model.LGLoginData;
import com.linecorp.lgcorelite.state.LGLoginState;
import com.linecorp.lgcorelite.util.LGResourceUtil;

import java.util.concurrent.Future;

import jp.elvivan.android.sdk.LineSdkContext;
import jp.elvivan.android.sdk.api.ApiRequestFuture;
import jp.elvivan.android.sdk.exception.LineSdkApiError;
import jp.elvivan.android.sdk.exception.LineSdkApiException;
import jp.elvivan.android.sdk.exception.LineSdkApiServerError;
import jp.elvivan.android.sdk.exception.LineSdkLoginError;
import jp.elvivan.android.sdk.exception.LineSdkLoginException;
import jp.elvivan.android.sdk.login.LineAuthManager;
import jp.elvivan.android.sdk.login.LineLoginFuture;
import jp.elvivan.android.sdk.login.LineLoginFutureListener;
import jp.elvivan.android.sdk.login.OnAccessTokenChangedListener;
import jp.elvivan.android.sdk.model.AccessToken;
import jp.elvivan.android.sdk.model.Profile;

/**
 * LINE 로그인 처리
 */
public class LGLogin {
	private static final String TAG = "LGLogin";

	/**
	 * Maximum wait in milliseconds for the profile request in getProfile, i.e. 5 seconds.
	 */
	private static final Long TIMEOUT = 5000L;

	private final LineSdkContext lineSdkContext;
	private final LineAuthManager lineAuthManager;
	/**
	 * Not final so setLGCoreLiteListener can swap it; login completions and token changes use
	 * whichever listener is set when they fire.
	 */
	private LGCoreLiteListener lgCoreLiteListener;

	public LGLogin(final LineSdkContext lineSdkContext, final LGCoreLiteListener lgCoreLiteListener) {
		Log.d(TAG, "is called. lineSdkContext:" + lineSdkContext + ", lgCoreLiteListener:" + lgCoreLiteListener);
		this.lineSdkContext = lineSdkContext;
		this.lineAuthManager = lineSdkContext.getAuthManager();
		this.lgCoreLiteListener = lgCoreLiteListener;

		// The listener field is initialized before the constructor body runs, so it is non-null
		// here and stays registered for this object's lifetime.
		lineAuthManager.addOnAccessTokenChangedListener(onAccessTokenChangedListener);
	}

	public void setLGCoreLiteListener(final LGCoreLiteListener lgCoreLiteListener) {
		Log.d(TAG, "is called. lgCoreLiteListener:" + lgCoreLiteListener);
		this.lgCoreLiteListener = lgCoreLiteListener;
	}

	public void login(final Activity activity) {
		Log.d(TAG, "is called. activity:" + activity);

		final LineLoginFuture loginFuture = lineAuthManager.login(activity);
		loginFuture.addFutureListener(new LineLoginFutureListener() {
			@Override
			public void loginComplete(final LineLoginFuture future) {

				// Starts as NONE and is replaced in each error branch; a profile fetch that ends
				// with the UNKNOWN marker still reports SUCCESS but carries LOGIN_PROFILE_ERROR.
				LGErrorResponse lgErrorResponse = LGErrorResponse.create(LGCoreLiteError.NONE.getCode(), LGCoreLiteErrorMsg.NONE.getMsg());
				// Marked done before the outcome is examined, so cancel and failure also end the
				// login attempt.
				LGCoreLite.getInstance().setLoginDone();

				switch (future.getProgress()) {
					case SUCCESS:
						// Blocks this callback for up to TIMEOUT while the profile request
						// completes.
						Profile myProfile = getProfile();

						// An empty mid is getProfile's failure signal; the display name tells an
						// expired token (logout and FAIL) from a general error (continue as
						// SUCCESS with an error code). Any other name with an empty mid continues
						// with NONE.
						if (TextUtils.isEmpty(myProfile.mid)) {
							Log.e(TAG, "get Profile fail!!");
							if (LGProfileNameType.EXPIRED.getName().equals(myProfile.displayName)) {
								Log.e(TAG, "accessToken is expired! Do logout!");
								lineAuthManager.logout();

								lgErrorResponse = LGErrorResponse.create(LGCoreLiteError.EXPIRED_ACCESS_TOKEN.getCode(), LGCoreLiteErrorMsg.EXPIRED_ACCESSTOKEN.getMsg());
								lgCoreLiteListener.onLoginResult(LGLoginState.FAIL, LGLoginData.create("", "", new Profile("", "", "", "")), lgErrorResponse);
								return;
							} else if (LGProfileNameType.UNKNOWN.getName().equals(myProfile.displayName)) {
								Log.e(TAG, "api call return error.");
								lgErrorResponse = LGErrorResponse.create(LGCoreLiteError.LOGIN_PROFILE_ERROR.getCode(), LGCoreLiteErrorMsg.LOGIN_PROFILE_ERROR.getMsg());
							}
						}

						// The mid and token come from the login future's access token, not from
						// the profile, so they are filled even when the profile fetch failed.
						final LGLoginData lgLoginData = LGLoginData.create(future.getAccessToken().mid, future.getAccessToken().accessToken, myProfile);

						Log.d(TAG, "LGGrowthy create");

						// Growthy is created on the current activity's UI thread asynchronously,
						// so the onLoginResult call below can run before Growthy has started.
						LGResourceUtil.getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Log.d(TAG, "runOnUiThread. Growthy start");
								LGGrowthy.create(
									LGCoreLite.getInstance().getAppId(),
									lgLoginData.mid(),
									GrowthyManager.LoginType.LINE_LOGIN.getValue(),
									LGCoreLite.getInstance().getPhase()
								);
								LGGrowthy.start();
							}
						});
						lgCoreLiteListener.onLoginResult(LGLoginState.SUCCESS, lgLoginData, lgErrorResponse);

						break;
					case CANCELED:
						lgErrorResponse = LGErrorResponse.create(LGCoreLiteError.LOGIN_CANCEL.getCode(), LGCoreLiteErrorMsg.LOGIN_CANCEL.getMsg());
						lgCoreLiteListener.onLoginResult(LGLoginState.CANCEL, LGLoginData.create("", "", new Profile("", "", "", "")), lgErrorResponse);
						break;
					default: {
						final Throwable cause = future.getCause();
						if (cause instanceof LineSdkLoginException) {
							final LineSdkLoginException loginException = (LineSdkLoginException) cause;
							final LineSdkLoginError error = loginException.error;
							Log.e(TAG, "errorCode:" + loginException.errorCode);
							Log.e(TAG, "errorMessage:" + loginException.getLocalizedMessage());

							// Defaults to the SDK's own error code and message; only
							// FAILED_WEB_LOGIN replaces them with LOGIN_WEB_AUTH_FAIL, and the
							// other cases just log.
							lgErrorResponse = LGErrorResponse.create(loginException.errorCode, loginException.getLocalizedMessage());
							switch (error) {
								case FAILED_START_LOGIN_ACTIVITY:
									Log.e(TAG, "Failed launching LINE application or WebLoginActivity (Activity may be null)");
									break;
								case FAILED_A2A_LOGIN:
									Log.e(TAG, "Failed LINE login");
									break;
								case FAILED_WEB_LOGIN:
									lgErrorResponse = LGErrorResponse.create(LGCoreLiteError.LOGIN_WEB_AUTH_FAIL.getCode(), LGCoreLiteErrorMsg.LOGIN_WEB_AUTH_FAIL.getMsg());
									Log.e(TAG, "Failed Web login");
									break;
								case UNKNOWN:
									Log.e(TAG, "Un expected error occurred");
									break;
							}
						} else {
							// Any other cause, including null, since instanceof is false for null,
							// is reported as UNKNOWN.
							Log.e(TAG, "login fail.", cause);
							lgErrorResponse = LGErrorResponse.create(LGCoreLiteError.UNKNOWN.getCode(), LGCoreLiteErrorMsg.UNKNOWN_ERROR.getMsg());
						}
						lgCoreLiteListener.onLoginResult(LGLoginState.FAIL, LGLoginData.create("", "", new Profile("", "", "", "")), lgErrorResponse);
						break;
					}
				}
			}
		});
	}

	public void logout() {
		Log.d(TAG, "is called.");

		// Waits on the logout future so the caller returns only after logout finishes; any
		// exception from get, including interruption, is ignored and the method returns normally.
		final Future<?> logoutFuture = lineAuthManager.logout();
		try {
			logoutFuture.get();
		} catch (Exception e) {
		}
	}

	protected Profile getProfile() {
		Log.d(TAG, "ProfileData(fetch)");

		final ApiRequestFuture<Profile> resProfile = lineSdkContext.getApiClient().getMyProfile(null);

		// Wait for the profile request to finish, up to TIMEOUT milliseconds
		long startTime = System.currentTimeMillis();
		// Polls every millisecond until the request is done or 5000 ms have passed; an interrupt
		// is logged and the loop keeps going, so only completion or the timeout ends the wait.
		while (!resProfile.isDone() && (System.currentTimeMillis() - startTime) < TIMEOUT) {
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		// A request still pending after the timeout has a status not handled here and falls
		// through to the UNKNOWN marker at the end.
		switch (resProfile.getStatus()) {
			case SUCCESS:
				Log.d(TAG, "login after get profile." + resProfile.toString());
				return resProfile.getResponseObject();
			case CANCELED:
			case FAILED:
				final Throwable cause = resProfile.getCause();
				if (cause instanceof LineSdkApiException) {
					final LineSdkApiException apiException = (LineSdkApiException) cause;
					if (apiException.isAccessTokenExpired()) {
						Log.e(TAG, "The access token was already expired.\nShould logout and remove the access token.");
						// The EXPIRED marker sits in the second constructor argument, which login
						// reads back as displayName and answers by logging out.
						return new Profile("", LGProfileNameType.EXPIRED.getName(), "", "");
					} else {
						// Every other API error is only logged, and all of them end in the UNKNOWN
						// marker profile below.
						final LineSdkApiError error = apiException.apiError;

						final int httpStatusCode = apiException.httpStatusCode;
						Log.d(TAG, "profile httpStatusCode:" + httpStatusCode);

						switch (error) {
							case SERVER_ERROR:
								final LineSdkApiServerError serverError = apiException.serverError;
								if (serverError != null) {
									final int statusCode = serverError.statusCode;
									final String statusMessage = serverError.statusMessage;
									Log.e(TAG, "The error was returned from a server. " + "statusCode:" + statusCode + ", statusMessage:" + statusMessage);
								} else {
									Log.e(TAG, "serverError is empty");
								}
								break;
							case NOT_FOUND_ACCESS_TOKEN:
								Log.e(TAG, "Access token not found.");
								break;
							case ILLEGAL_RESPONSE:
								Log.e(TAG, "A format of the response was unusual.");
								break;
							case UNKNOWN:
								Log.e(TAG, "Unexpected error occurred.");
								break;
						}
					}
				}
				break;
		}

		Log.d(TAG, "login after get profile fail.");
		return new Profile("", LGProfileNameType.UNKNOWN.getName(), "", "");
	}

	/**
	 * Fires on any access token change and asks the current listener to retry login.
	 */
	private OnAccessTokenChangedListener onAccessTokenChangedListener = new OnAccessTokenChangedListener() {
		@Override
		public void onAccessTokenChanged(final AccessToken newAccessToken) {
			Log.i(TAG, "onAccessTokenChanged.");
			lgCoreLiteListener.onRetryLogin();
		}
	};
}
