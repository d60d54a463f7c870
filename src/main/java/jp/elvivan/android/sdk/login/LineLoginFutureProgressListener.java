/*
 * Callback that receives the LineLoginFuture on each progress update, so that getProgress can be
 * read.
 */
package jp.elvivan.android.sdk.login;

public interface LineLoginFutureProgressListener {

  public void onUpdateProgress(LineLoginFuture future);
}
