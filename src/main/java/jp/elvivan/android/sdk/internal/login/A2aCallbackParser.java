package jp.elvivan.android.sdk.internal.login;

import android.net.Uri;

/**
 * Reads the other app's callback Uri: {@code <auth scheme>://a2a?otpId=...&resultCode=...&token=...}.
 */
public final class A2aCallbackParser {

	private A2aCallbackParser() {
	}

	public static final class A2aCallbackData {
		public final String otpId;
		/**
		 * 0: success, 1: cancel, others: error; -1 when the Uri has none.
		 */
		public final int resultCode;
		/**
		 * The request token, on success.
		 */
		public final String token;

		A2aCallbackData(String otpId, int resultCode, String token) {
			this.otpId = otpId;
			this.resultCode = resultCode;
			this.token = token;
		}
	}

	public static A2aCallbackData parse(Uri uri) {
		// A missing resultCode gives -1; one that is not a decimal int makes parseInt throw
		// NumberFormatException. A missing otpId or token reads as null.
		final String resultCode = uri.getQueryParameter("resultCode");
		return new A2aCallbackData(uri.getQueryParameter("otpId"), resultCode == null ? -1 : Integer.parseInt(resultCode),
				uri.getQueryParameter("token"));
	}
}
