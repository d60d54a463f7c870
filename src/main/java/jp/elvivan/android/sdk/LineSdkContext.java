package jp.elvivan.android.sdk;

import android.content.Context;

import jp.elvivan.android.sdk.api.ApiClient;
import jp.elvivan.android.sdk.internal.login.A2aAuthManager;
import jp.elvivan.android.sdk.login.LineAuthManager;
import jp.elvivan.android.sdk.request.ApiClientImpl;

/**
 * The SDK's settings, read from the app's manifest by LineSdkContextManager, with the auth manager
 * and the API client that use them.
 */
public class LineSdkContext {

	private final Context applicationContext;
	/**
	 * Null when the manifest sets none. It is held as text even when the manifest gives a number.
	 */
	private final String channelId;
	private final String authScheme;
	private final String apiServerUrl;
	private final Class activityClassThatFiresWhenProcessWasKilled;
	private final ApiClient apiClient;
	private final LineAuthManager authManager;

	/**
	 * Package-private, so only LineSdkContextManager builds it.
	 */
	LineSdkContext(Context applicationContext, String channelId, String authScheme, String apiServerUrl,
			Class activityClassThatFiresWhenProcessWasKilled) {
		this.applicationContext = applicationContext;
		this.channelId = channelId;
		this.authScheme = authScheme;
		this.apiServerUrl = apiServerUrl;
		this.activityClassThatFiresWhenProcessWasKilled = activityClassThatFiresWhenProcessWasKilled;
		this.apiClient = new ApiClientImpl();
		// Created last, so A2aAuthManager gets a context whose other fields are already set.
		this.authManager = new A2aAuthManager(this);
	}

	public Context getApplicationContext() {
		return applicationContext;
	}

	public String getChannelId() {
		return channelId;
	}

	/**
	 * The scheme of the Uri through which the other app calls LineAuthCompleteActivity back.
	 */
	public String getAuthScheme() {
		return authScheme;
	}

	/**
	 * The base address of the API server (scheme, host and port, no trailing slash), or null when
	 * the manifest sets none.
	 */
	public String getApiServerUrl() {
		return apiServerUrl;
	}

	/**
	 * The app's activity that LineAuthCompleteActivity starts when the login's callback arrives
	 * while no login runs (the process was killed during login); null when not set.
	 */
	public Class getActivityClassThatFiresWhenProcessWasKilled() {
		return activityClassThatFiresWhenProcessWasKilled;
	}

	public ApiClient getApiClient() {
		return apiClient;
	}

	public LineAuthManager getAuthManager() {
		return authManager;
	}
}
