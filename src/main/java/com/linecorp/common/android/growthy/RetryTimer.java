/*
 * Runs a retry TimerTask on a fresh Timer after a delay in seconds that grows with each call, by
 * adding or multiplying a step, and is capped at a maximum. setRetryTask replaces any pending
 * timer, then advances the delay and the retry count. cancel stops the timer and resets both to
 * their starting values. With a positive retry limit, the call after the limit is reached cancels
 * instead of scheduling.
 */
package com.linecorp.common.android.growthy;

import com.linecorp.common.android.growthy.util.Log;

import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/* package */class RetryTimer {

    private static final String TAG = RetryTimer.class.getName();
    public enum IncreaseMode { ADD, MUL };
    private Timer mTimer;
    private int mCurrentDelay;
    private int mCurrentRetryCount = 0;
    private final int mFirstDelay;
    private final int mIncreaseDelay;
    private final IncreaseMode mIncreaseMode;
    private final int mMaxDelay;
    private final int mMaxRetryCount;
    private final String mUUID;

    public RetryTimer() {
        // Starts at 3 s, triples each time and caps at 60, giving delays of 3, 9, 27, 60, 60. A
        // limit of 0 means the retries never stop on their own.
        this(3, 3, IncreaseMode.MUL, 60, 0);
    }

    public RetryTimer(int firstDelay, int increaseDelay, IncreaseMode increaseMode, int maxDelay, int maxRetryCount) {
        mUUID = UUID.randomUUID().toString();
        mTimer = new Timer(mUUID);
        mCurrentDelay = firstDelay;
        mFirstDelay = firstDelay;
        mIncreaseDelay = increaseDelay;
        mIncreaseMode = increaseMode;
        mMaxDelay = maxDelay;
        mMaxRetryCount = maxRetryCount;
    }

    public void cancel() {
        Log.i(TAG, "is called.");
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
        mCurrentDelay = mFirstDelay;
        mCurrentRetryCount = 0;
    }

    public void setRetryTask(final TimerTask timerTask) {
        Log.i(TAG, "is called.");
        // For example, with a limit of 2 the first two calls schedule and the third call cancels
        // and resets.
        if (mMaxRetryCount > 0 && mCurrentRetryCount >= mMaxRetryCount) {
            cancel();
            return;
        }

        Log.i(TAG, "Retry at " + mCurrentDelay + "s after.");
        Log.i(TAG, "Current retry count is " + mCurrentRetryCount);
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new Timer(mUUID);
        // The delay in seconds is converted by Constants.OneSecMillis; Timer then runs the task on
        // its own thread, named after this instance's UUID.
        mTimer.schedule(timerTask, mCurrentDelay * Constants.OneSecMillis);
        // In ADD mode with a first delay of 5, a step of 5 and a maximum of 20, the delays are 5,
        // 10, 15, 20, 20.
        mCurrentDelay = Math.min(mIncreaseMode.equals(IncreaseMode.ADD) ? (mCurrentDelay + mIncreaseDelay)
                : (mCurrentDelay * mIncreaseDelay), mMaxDelay);
        mCurrentRetryCount++;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof RetryTimer) {
            // Equality depends only on the random UUID made in the constructor, so two timers are
            // equal only when they are the same instance.
            return mUUID.equals(((RetryTimer) obj).getmUuid());
        }

        return false;
    }

    private String getmUuid() {
        return mUUID;
    }
}
