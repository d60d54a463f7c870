/*
 * Finishes an app-to-app login whose request token is already set on the future. It exchanges that
 * token for an access token, then stores the token through the auth manager and marks the future
 * succeeded, or it fails the future.
 */
package jp.elvivan.android.sdk.internal.login;

import jp.elvivan.android.sdk.LineSdkContext;
import jp.elvivan.android.sdk.LineSdkContextManager;
import jp.elvivan.android.sdk.api.ApiRequestFuture;
import jp.elvivan.android.sdk.api.ApiRequestFutureListener;
import jp.elvivan.android.sdk.api.FutureStatus;
import jp.elvivan.android.sdk.exception.LineSdkLoginError;
import jp.elvivan.android.sdk.exception.LineSdkLoginException;
import jp.elvivan.android.sdk.login.LineLoginFuture;
import jp.elvivan.android.sdk.model.AccessToken;

/**
 * Ends a login that got its request token.
 */
public class A2aLoginHandler {

	/**
	 * One handler serves every login; it keeps no state of its own.
	 */
	private static final A2aLoginHandler instance = new A2aLoginHandler();

	private A2aLoginHandler() {
	}

	public static A2aLoginHandler getInstance() {
		return instance;
	}

	/**
	 * Exchanges the future's request token for the access token off the UI thread, stores the token
	 * and settles the future.
	 */
	public void complete(final A2aLoginFuture future) {
		final LineSdkContext sdkContext = LineSdkContextManager.getSdkContext();
		future.progress(LineLoginFuture.ProgressOfLogin.REQUESTED_ACCESS_TOKEN);
		// getRequestToken must already be set, since its token is read right away; setToken has to
		// run before complete.
		sdkContext.getApiClient().getAccessToken(sdkContext.getChannelId(), future.getRequestToken().token,
				new ApiRequestFutureListener<AccessToken>() {
					@Override
					public void requestComplete(ApiRequestFuture<AccessToken> tokenFuture) {
						if (tokenFuture.getStatus() == FutureStatus.SUCCESS) {
							((A2aAuthManager) sdkContext.getAuthManager()).setAccessToken(tokenFuture.getResponseObject());
							future.succeed(tokenFuture.getResponseObject());
						} else {
							future.fail(new LineSdkLoginException(LineSdkLoginError.FAILED_A2A_LOGIN, tokenFuture.getCause()));
						}
					}
				});
	}
}
