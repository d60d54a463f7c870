/*
 * Tracks one app-to-app login from its first step to its end and lets callers wait on it or listen
 * to it. The login moves forward through progress, setOtp and setToken, and ends through succeed,
 * cancel or fail. Each of these checks isProcessing under the object's lock, so no step is taken
 * once the login has ended. Ending first tells the progress listeners on the calling thread, then
 * releases the latch that both await methods block on, then hands each future listener to the
 * shared pool.
 */
package jp.elvivan.android.sdk.internal.login;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import jp.elvivan.android.sdk.exception.LineSdkLoginException;
import jp.elvivan.android.sdk.login.LineLoginFuture;
import jp.elvivan.android.sdk.login.LineLoginFutureListener;
import jp.elvivan.android.sdk.login.LineLoginFutureProgressListener;
import jp.elvivan.android.sdk.model.AccessToken;
import jp.elvivan.android.sdk.model.Otp;
import jp.elvivan.android.sdk.model.RequestToken;

/**
 * One app-to-app login. It ends once, as SUCCESS, FAILED or CANCELED; its future listeners are
 * then told once each, on a worker thread.
 */
public class A2aLoginFuture implements LineLoginFuture {

	/**
	 * Shared by every login future. A cached pool starts a new thread when none is idle, so a slow
	 * listener does not hold up the others.
	 */
	private static final ExecutorService executor = Executors.newCachedThreadPool();

	private final boolean forceEmailLogin;
	private final long createdTime = System.currentTimeMillis();
	/**
	 * Released by end. Once released, await returns at once for every later caller.
	 */
	private final CountDownLatch done = new CountDownLatch(1);
	private final List<LineLoginFutureListener> futureListeners = new CopyOnWriteArrayList<LineLoginFutureListener>();
	private final List<LineLoginFutureProgressListener> progressListeners = new CopyOnWriteArrayList<LineLoginFutureProgressListener>();

	/**
	 * Volatile so the getters and isProcessing read the latest step without the lock; the writes
	 * happen under the lock in progress and end.
	 */
	private volatile ProgressOfLogin progress = ProgressOfLogin.STARTED;
	private volatile Otp otp;
	private volatile RequestToken requestToken;
	private volatile AccessToken accessToken;
	private volatile Throwable cause;

	A2aLoginFuture(boolean forceEmailLogin) {
		this.forceEmailLogin = forceEmailLogin;
	}

	@Override
	public boolean isForceEmailLogin() {
		return forceEmailLogin;
	}

	@Override
	public long getCreatedTime() {
		return createdTime;
	}

	@Override
	public boolean isProcessing() {
		// A login is unfinished while its step's flowNumber is still below that of SUCCESS. The
		// progress and end methods and addFutureListener all rest on this test.
		return progress.flowNumber < ProgressOfLogin.SUCCESS.flowNumber;
	}

	@Override
	public ProgressOfLogin getProgress() {
		return progress;
	}

	@Override
	public Otp getOtp() {
		return otp;
	}

	@Override
	public RequestToken getRequestToken() {
		return requestToken;
	}

	@Override
	public AccessToken getAccessToken() {
		return accessToken;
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
			// Restores the interrupt flag, which catching InterruptedException clears, so the
			// caller can still see it. The login may still be unfinished when this returns.
			Thread.currentThread().interrupt();
		}
	}

	@Override
	public boolean await(long timeout, TimeUnit unit) {
		try {
			return done.await(timeout, unit);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			// After an interrupt, reports true only if the login has already ended by the
			// isProcessing test.
			return !isProcessing();
		}
	}

	@Override
	public boolean addFutureListener(LineLoginFutureListener listener) {
		// The check and the add take the same lock that end takes. A listener is therefore either
		// in the list before end reads the list, or it sees the login ended and is told here; it
		// is never missed or told twice.
		synchronized (this) {
			if (isProcessing()) {
				return futureListeners.add(listener);
			}
		}
		// The login has already ended, so the listener is told at once, still through the pool.
		tell(listener);
		return true;
	}

	@Override
	public boolean removeFutureListener(LineLoginFutureListener listener) {
		return futureListeners.remove(listener);
	}

	@Override
	public boolean addProgressListener(LineLoginFutureProgressListener listener) {
		// Kept with no check of the step. A listener added after the end is never called, since
		// tellProgress runs only from progress and end, and both return early by then.
		return progressListeners.add(listener);
	}

	@Override
	public boolean removeProgressListener(LineLoginFutureProgressListener listener) {
		return progressListeners.remove(listener);
	}

	void setOtp(Otp otp) {
		// The otp is stored before the step moves to GOT_OTP, so a progress listener that reads
		// getOtp finds it.
		this.otp = otp;
		progress(ProgressOfLogin.GOT_OTP);
	}

	public void setToken(RequestToken token) {
		this.requestToken = token;
		progress(ProgressOfLogin.GOT_REQUEST_TOKEN);
	}

	void succeed(AccessToken token) {
		// Set before end, so a waiter or listener told of SUCCESS reads the token.
		this.accessToken = token;
		end(ProgressOfLogin.SUCCESS, null);
	}

	public void cancel() {
		end(ProgressOfLogin.CANCELED, null);
	}

	public void fail(LineSdkLoginException e) {
		end(ProgressOfLogin.FAILED, e);
	}

	/**
	 * Moves an unfinished login to its next step and tells the progress listeners.
	 */
	void progress(ProgressOfLogin next) {
		synchronized (this) {
			if (!isProcessing()) {
				return;
			}
			progress = next;
		}
		// Progress listeners run outside the lock and on the calling thread, so a listener that
		// calls back into this future does not deadlock on the lock.
		tellProgress();
	}

	private void end(ProgressOfLogin end, Throwable cause) {
		synchronized (this) {
			if (!isProcessing()) {
				return;
			}
			// cause stays null for SUCCESS and CANCELED.
			this.cause = cause;
			progress = end;
		}
		tellProgress();
		// The latch is released only after the progress listeners have returned, so a thread in
		// await wakes after they have seen the final step.
		done.countDown();
		for (LineLoginFutureListener listener : futureListeners) {
			tell(listener);
		}
	}

	private void tellProgress() {
		for (LineLoginFutureProgressListener listener : progressListeners) {
			listener.onUpdateProgress(this);
		}
	}

	private void tell(final LineLoginFutureListener listener) {
		// Each listener gets its own task, so one listener's slow work or exception does not stop
		// the others from being told.
		executor.execute(new Runnable() {
			@Override
			public void run() {
				listener.loginComplete(A2aLoginFuture.this);
			}
		});
	}
}
