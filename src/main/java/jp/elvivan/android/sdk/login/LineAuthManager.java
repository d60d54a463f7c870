/*
 * Declares the login entry points, which return a LineLoginFuture for tracking the attempt, along
 * with logout, access to the current token and listeners for token changes.
 */
package jp.elvivan.android.sdk.login;

import android.app.Activity;

import java.util.concurrent.Future;

import jp.elvivan.android.sdk.model.AccessToken;

public interface LineAuthManager {
  public LineLoginFuture login(final Activity activity);
  public LineLoginFuture loginByAccount(final Activity activity);
  public Future<?> logout();
  public AccessToken getAccessToken();
  public boolean addOnAccessTokenChangedListener(OnAccessTokenChangedListener listener);
  public boolean removeOnAccessTokenChangedListener(OnAccessTokenChangedListener listener);
}
