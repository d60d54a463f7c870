/*
 * Callback given the request's own future, from which status, response or cause can be read.
 */
package jp.elvivan.android.sdk.api;

public interface ApiRequestFutureListener<RO> {

	public void requestComplete(ApiRequestFuture<RO> future);

}
