package jp.elvivan.android.sdk.activity;

import jp.elvivan.android.sdk.internal.login.A2aLoginFuture;

/**
 * The future of the latest app-to-app login, which the other app's callback settles.
 */
public final class A2aLoginFutureHolder {

	/**
	 * A single slot, so a new login's future replaces the earlier one.
	 */
	private static volatile A2aLoginFuture currentLoginFuture;

	private A2aLoginFutureHolder() {
	}

	public static A2aLoginFuture currentLoginFuture() {
		return currentLoginFuture;
	}

	public static void setCurrentLoginFuture(A2aLoginFuture loginFuture) {
		currentLoginFuture = loginFuture;
	}
}
