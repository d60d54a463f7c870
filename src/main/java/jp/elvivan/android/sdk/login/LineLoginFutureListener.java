/*
 * Callback that receives the LineLoginFuture when login completes.
 */
package jp.elvivan.android.sdk.login;

public interface LineLoginFutureListener {

  public void loginComplete(LineLoginFuture future);
}
