/*
 * Wraps another LGCoreLiteListener and runs each callback on a new thread, so the caller never
 * blocks and callbacks may reach the wrapped listener in any order. Two semaphores start with one
 * permit that the constructor takes, leaving zero. Each onLoginResult releases one permit on each
 * semaphore after the wrapped listener returns, so after two login results each semaphore holds
 * two permits.
 */
package com.linecorp.lgcorelite;

import com.linecorp.game.commons.android.Log;
import com.linecorp.lgcorelite.listener.LGCoreLiteListener;
import com.linecorp.lgcorelite.model.LGErrorResponse;
import com.linecorp.lgcorelite.model.LGLoginData;
import com.linecorp.lgcorelite.state.LGLoginState;

import java.util.concurrent.Semaphore;

/**
 * 리스너 콜백을 별도 스레드에서 전달한다.
 */
public class WeaklyOrderedCoreLiteListener implements LGCoreLiteListener {
	private static final String TAG = WeaklyOrderedCoreLiteListener.class.getSimpleName();

	private final LGCoreLiteListener base;
	private Semaphore authorize_onNoticeResult = new Semaphore(1);
	private Semaphore authorize_onLitmusState = new Semaphore(1);

	public WeaklyOrderedCoreLiteListener(final LGCoreLiteListener base) {
		this.base = base;
		try {
			// Acquiring a fresh single-permit semaphore does not block; it just leaves it at zero
			// permits.
			authorize_onNoticeResult.acquire();
			authorize_onLitmusState.acquire();
		} catch (InterruptedException e) {
			Log.e(TAG, "should never happen!", e);
		}
	}

	@Override
	public void onLoginResult(final LGLoginState state, final LGLoginData data, final LGErrorResponse err) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Log.i(TAG, "onLoginResult:" + state);
				// The releases come after the wrapped listener returns, so a permit only appears
				// once that listener has handled the result.
				base.onLoginResult(state, data, err);
				authorize_onNoticeResult.release();
				authorize_onLitmusState.release();
			}
		}).start();
	}

	@Override
	public void onRetryLogin() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Log.i(TAG, "onRetryLogin.");
				base.onRetryLogin();
			}
		}).start();
	}

}
