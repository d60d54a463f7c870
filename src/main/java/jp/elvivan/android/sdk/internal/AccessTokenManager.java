/*
 * A process-wide singleton that writes a token's four parts to one preferences file and rebuilds
 * an AccessToken from them on read. Both methods synchronize on the instance, so a read through
 * this class never runs in the middle of a write. Every call needs
 * LineSdkContextManager.initialize to have run first, since the preferences come from the SDK
 * context.
 */
package jp.elvivan.android.sdk.internal;

import android.content.Context;
import android.content.SharedPreferences;

import jp.elvivan.android.sdk.LineSdkContextManager;
import jp.elvivan.android.sdk.model.AccessToken;

/**
 * The stored access token, kept in the app's private preferences so that the login survives a
 * restart of the app.
 */
public class AccessTokenManager {

	private static final String PREFERENCES_NAME = "jp.elvivan.sdk.AccessToken";

	private static final AccessTokenManager instance = new AccessTokenManager();

	private AccessTokenManager() {
	}

	public static AccessTokenManager getInstance() {
		return instance;
	}

	private static SharedPreferences getPreferences() {
		// Before initialize the SDK context is null, and this throws NullPointerException.
		return LineSdkContextManager.getSdkContext().getApplicationContext()
				.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Null when no token is stored.
	 */
	public synchronized AccessToken getAccessToken() {
		final SharedPreferences preferences = getPreferences();
		final String accessToken = preferences.getString("accessToken", null);
		// The presence of "accessToken" alone decides. Missing other keys come back as null, and
		// expire as 0.
		if (accessToken == null) {
			return null;
		}
		return new AccessToken(preferences.getString("mid", null), accessToken, preferences.getLong("expire", 0),
				preferences.getString("refreshToken", null));
	}

	/**
	 * Null clears the store.
	 */
	public synchronized void setAccessToken(AccessToken token) {
		// clear() first drops every key of an earlier token, so a new token never mixes with old
		// values; commit then writes synchronously.
		final SharedPreferences.Editor editor = getPreferences().edit().clear();
		if (token != null) {
			editor.putString("mid", token.mid).putString("accessToken", token.accessToken)
					.putLong("expire", token.expire).putString("refreshToken", token.refreshToken);
		}
		editor.commit();
	}
}
