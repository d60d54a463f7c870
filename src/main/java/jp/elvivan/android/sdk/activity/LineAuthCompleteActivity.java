/*
 * Handles the callback intent sent back after external-app authentication. It parses the intent's
 * data URI and keeps the pending login future only if its OTP id matches the callback's. When that
 * future is still at STARTED_A2A_LOGIN, the result code decides whether to cancel, complete or
 * fail it. A configured activity may then be launched, and the activity always finishes in
 * onCreate without setting a content view.
 */
package jp.elvivan.android.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import jp.elvivan.android.sdk.LineSdkContextManager;
import jp.elvivan.android.sdk.internal.login.A2aAuthManager;
import jp.elvivan.android.sdk.internal.login.A2aCallbackParser;
import jp.elvivan.android.sdk.internal.login.A2aLoginFuture;
import jp.elvivan.android.sdk.internal.login.A2aLoginHandler;
import jp.elvivan.android.sdk.exception.LineSdkLoginError;
import jp.elvivan.android.sdk.exception.LineSdkLoginException;
import jp.elvivan.android.sdk.login.LineAuthManager;
import jp.elvivan.android.sdk.login.LineLoginFuture;
import jp.elvivan.android.sdk.model.Otp;
import jp.elvivan.android.sdk.model.RequestToken;

/**
 * External App 認証の完了を受け取るActivity.
 */
public class LineAuthCompleteActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final A2aCallbackParser.A2aCallbackData data = A2aCallbackParser.parse(getIntent().getData());

		final LineAuthManager authManager = LineSdkContextManager.getSdkContext().getAuthManager();
		// Computed before the future is settled below. It is true only for an A2aAuthManager that
		// reports no login in progress.
		final boolean shouldLaunchActivity = authManager instanceof A2aAuthManager &&
				!((A2aAuthManager) authManager).isLoginInProgress();

		A2aLoginFuture loginFuture = A2aLoginFutureHolder.currentLoginFuture();

		// コールバックのOTP IDが一致するログインのみを対象とする
		Otp otp;
		if (loginFuture == null ||
			(otp = loginFuture.getOtp()) == null ||
			otp.id == null ||
			!otp.id.equals(data.otpId)) {
			// The future is dropped if it is absent, has no OTP or OTP id, or its id differs from
			// the callback's. A callback from an earlier login with another OTP id, or with a null
			// id, therefore changes nothing.
			loginFuture = null;
		}

		// Requiring STARTED_A2A_LOGIN means a repeated callback, after the future has moved on, is
		// ignored.
		if (loginFuture != null && loginFuture.getProgress() == LineLoginFuture.ProgressOfLogin.STARTED_A2A_LOGIN) {
			// 0: 成功, 1: キャンセル, それ以外: エラー
			switch (data.resultCode) {
				case 1:
					loginFuture.cancel();
					break;
				case 0:
					// Success path: the callback token is wrapped as a RequestToken and stored on
					// the future before A2aLoginHandler is asked to complete it.
					RequestToken token = RequestToken.createFromA2ALogin(data.token);
					loginFuture.setToken(token);
					A2aLoginHandler.getInstance().complete(loginFuture);
					break;
				// Any other code, for example 2 or -1, fails the login with FAILED_A2A_LOGIN
				// carrying that code.
				default:
					loginFuture.fail(new LineSdkLoginException(LineSdkLoginError.FAILED_A2A_LOGIN, data.resultCode));
			}
		}

		// Nothing starts when no activity class is configured or no matching future was found.
		if (shouldLaunchActivity && loginFuture != null) {
			final Class providedActivityClass = LineSdkContextManager.getSdkContext().getActivityClassThatFiresWhenProcessWasKilled();

			if (providedActivityClass != null) {
				final Intent intent = new Intent(this, providedActivityClass);
				startActivity(intent);
			}
		}

		finish();
	}
}
