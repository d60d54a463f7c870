package jp.elvivan.android.sdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Holds the SDK context, built by initialize from the app's manifest meta-data.
 */
public final class LineSdkContextManager {

	private static final String KEY_CHANNEL_ID = "jp.elvivan.sdk.ChannelId";
	private static final String KEY_AUTH_SCHEME = "jp.elvivan.sdk.AuthScheme";
	private static final String KEY_API_SERVER_URL = "jp.elvivan.sdk.ApiServerUrl";
	private static final String KEY_ACTIVITY_CLASS = "jp.elvivan.sdk.ActivityClassThatFiresWhenProcessWasKilled";

	/**
	 * Volatile so that a context set on the main thread is seen by other threads without locking.
	 */
	private static volatile LineSdkContext sdkContext;

	private LineSdkContextManager() {
	}

	/**
	 * Called from Application.onCreate; each call builds a new context from the manifest.
	 */
	public static void initialize(Context context) {
		final Context applicationContext = context.getApplicationContext();
		Bundle metaData = null;
		try {
			metaData = applicationContext.getPackageManager().getApplicationInfo(applicationContext.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
		} catch (PackageManager.NameNotFoundException e) {
			// the app's own package is always found
		}
		// Null when the manifest has no meta-data. An empty Bundle makes every key read as null.
		if (metaData == null) {
			metaData = new Bundle();
		}

		Class activityClass = null;
		final String activityClassName = getString(metaData, KEY_ACTIVITY_CLASS);
		if (activityClassName != null) {
			try {
				// Passing false loads the class without running its static initializers.
				activityClass = Class.forName(activityClassName, false, applicationContext.getClassLoader());
			} catch (ClassNotFoundException e) {
				// an unknown class is the same as none
			}
		}

		// Replaces any earlier context. Code holding the old one keeps its own auth manager and
		// client.
		sdkContext = new LineSdkContext(applicationContext, getString(metaData, KEY_CHANNEL_ID),
				getString(metaData, KEY_AUTH_SCHEME), getString(metaData, KEY_API_SERVER_URL), activityClass);
	}

	/**
	 * Null before initialize.
	 */
	public static LineSdkContext getSdkContext() {
		return sdkContext;
	}

	// A numeric value such as the channel id is held as a number in the manifest's meta-data.
	private static String getString(Bundle metaData, String key) {
		// A manifest value 1234567 arrives as an Integer and becomes "1234567".
		final Object value = metaData.get(key);
		return value == null ? null : String.valueOf(value);
	}
}
