package jp.elvivan.android.sdk.internal.login;

import android.app.Activity;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import jp.elvivan.android.sdk.LineSdkContext;
import jp.elvivan.android.sdk.internal.AccessTokenManager;
import jp.elvivan.android.sdk.login.LineAuthManager;
import jp.elvivan.android.sdk.login.LineLoginFuture;
import jp.elvivan.android.sdk.login.OnAccessTokenChangedListener;
import jp.elvivan.android.sdk.model.AccessToken;

/**
 * Login through the other app (app-to-app), logout, and the stored access token.
 */
public class A2aAuthManager implements LineAuthManager {

	private static final ExecutorService executor = Executors.newCachedThreadPool();

	private final LineSdkContext sdkContext;
	private final Set<OnAccessTokenChangedListener> listeners = new CopyOnWriteArraySet<OnAccessTokenChangedListener>();

	public A2aAuthManager(LineSdkContext sdkContext) {
		this.sdkContext = sdkContext;
	}

	@Override
	public LineLoginFuture login(Activity activity) {
		return null;
	}

	@Override
	public LineLoginFuture loginByAccount(Activity activity) {
		return null;
	}

	/**
	 * Sends the logout of the stored token and then clears the store, whatever the server answers.
	 */
	@Override
	public Future<?> logout() {
		return executor.submit(new Runnable() {
			@Override
			public void run() {
				final AccessToken token = getAccessToken();
				if (token != null) {
					sdkContext.getApiClient().logout(token.accessToken, null).await();
					setAccessToken(null);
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

	void setAccessToken(AccessToken token) {
		AccessTokenManager.getInstance().setAccessToken(token);
		updateAccessToken(token);
	}
}
