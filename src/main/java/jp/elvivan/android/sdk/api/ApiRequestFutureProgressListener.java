/*
 * Callback given the future plus current and total progress counts as longs.
 */
package jp.elvivan.android.sdk.api;

public interface ApiRequestFutureProgressListener<RO> {
	public void operationProgressed(ApiRequestFuture<RO> future, long current, long total);
}
