/*
 * Settles through settle, which onSuccess, onFailure and cancel all call. Under the lock, settle
 * checks that the status is still PROCESSING and stores the outcome. Outside the lock, it releases
 * the latch and calls each listener in list order. addListener checks the same status under the
 * same lock, so a listener either joins the list or is called at once, never both.
 */
package jp.elvivan.android.sdk.request;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import jp.elvivan.android.sdk.api.ApiRequestFuture;
import jp.elvivan.android.sdk.api.ApiRequestFutureListener;
import jp.elvivan.android.sdk.api.ApiRequestFutureProgressListener;
import jp.elvivan.android.sdk.api.FutureStatus;
import jp.elvivan.android.sdk.internal.api.ApiCallback;

/**
 * The future of one ApiClient call; it is also the callback of the call's request. It is settled
 * once, and each listener is told once, on the thread that settles it (or at once when added
 * later).
 */
final class ApiRequestFutureImpl<RO> implements ApiRequestFuture<RO>, ApiCallback<RO> {

	private final CountDownLatch done = new CountDownLatch(1);
	private final List<ApiRequestFutureListener<RO>> listeners = new CopyOnWriteArrayList<ApiRequestFutureListener<RO>>();
	private final List<ApiRequestFutureProgressListener<RO>> progressListeners = new CopyOnWriteArrayList<ApiRequestFutureProgressListener<RO>>();

	/**
	 * PROCESSING until settle runs. Volatile so isDone and the getters read it without the lock.
	 */
	private volatile FutureStatus status = FutureStatus.PROCESSING;
	private volatile RO responseObject;
	private volatile Throwable cause;

	@Override
	public boolean isDone() {
		return status != FutureStatus.PROCESSING;
	}

	@Override
	public FutureStatus getStatus() {
		return status;
	}

	@Override
	public RO getResponseObject() {
		return responseObject;
	}

	@Override
	public Throwable getCause() {
		return cause;
	}

	@Override
	public void await() {
		try {
			done.await();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	@Override
	public boolean await(long timeout, TimeUnit unit) {
		try {
			return done.await(timeout, unit);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			// After an interrupt, returns whether the call had already settled.
			return isDone();
		}
	}

	@Override
	public boolean cancel() {
		// Returns false, and changes nothing, when the future has already settled.
		return settle(FutureStatus.CANCELED, null, null);
	}

	@Override
	public void onSuccess(RO responseObject) {
		settle(FutureStatus.SUCCESS, responseObject, null);
	}

	@Override
	public void onFailure(Throwable throwable) {
		settle(FutureStatus.FAILED, null, throwable);
	}

	private boolean settle(FutureStatus status, RO responseObject, Throwable cause) {
		synchronized (this) {
			if (isDone()) {
				return false;
			}
			// The outcome fields are written before status, so a reader that sees the new status
			// through the volatile read also sees them.
			this.responseObject = responseObject;
			this.cause = cause;
			this.status = status;
		}
		// The latch is released before the listeners run, so a thread in await may go on while
		// listeners are still being called.
		done.countDown();
		for (ApiRequestFutureListener<RO> listener : listeners) {
			listener.requestComplete(this);
		}
		return true;
	}

	@Override
	public boolean addListener(ApiRequestFutureListener<RO> listener) {
		synchronized (this) {
			if (!isDone()) {
				return listeners.add(listener);
			}
		}
		// Already settled, so the listener is called on the adding thread before addListener
		// returns.
		listener.requestComplete(this);
		return true;
	}

	@Override
	public boolean removeistener(ApiRequestFutureListener<RO> listener) {
		return listeners.remove(listener);
	}

	@Override
	public boolean addProgressListener(ApiRequestFutureProgressListener<RO> listener) {
		return progressListeners.add(listener);
	}

	@Override
	public boolean removeProgressListener(ApiRequestFutureProgressListener<RO> listener) {
		return progressListeners.remove(listener);
	}
}
