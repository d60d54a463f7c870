/*
 * Handle to one API request: its status, response or failure cause, blocking or timed waits,
 * cancellation, and registration of completion and progress listeners.
 */
package jp.elvivan.android.sdk.api;

import java.util.concurrent.TimeUnit;

/**
 * APIリクエストの結果を扱うFuture
 *
 * @param <RO> 成功したリクエストのレスポンスオブジェクトの型
 */
public interface ApiRequestFuture<RO> {

	public boolean isDone();

	public FutureStatus getStatus();

	public RO getResponseObject();

	public Throwable getCause();

	public void await() ;

	public boolean await(long timeout, TimeUnit unit) ;

	public boolean cancel() ;

	public boolean addListener(ApiRequestFutureListener<RO> listener) ;

	public boolean removeistener(ApiRequestFutureListener<RO> listener) ;

	public boolean addProgressListener(ApiRequestFutureProgressListener<RO> listener) ;

	public boolean removeProgressListener(ApiRequestFutureProgressListener<RO> listener) ;

}
