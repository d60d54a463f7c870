/*
 * Callback that receives an AccessToken when the token changes.
 */
package jp.elvivan.android.sdk.login;

import jp.elvivan.android.sdk.model.AccessToken;

public interface OnAccessTokenChangedListener {

  public void onAccessTokenChanged(AccessToken token);
}
