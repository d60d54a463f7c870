/*
 * Runs a heartbeat every two minutes while the device has network connectivity. start fires or
 * schedules the next beat and registers for connectivity changes; suspend unregisters and cancels
 * the timer. Connectivity callbacks are moved to the main thread, where a connect wakes the
 * heartbeat unless the manager is force-stopped and a disconnect cancels it. mNextExpireTime
 * remembers when the next beat is due, so waking again resumes the existing schedule instead of
 * firing early. The nested timer holds one pending task at a time and hands each firing back to
 * the main thread, where doExpire notifies the manager and re-arms the timer.
 */
package com.linecorp.common.android.growthy;

import android.content.Context;
import android.os.Handler;

import com.linecorp.common.android.growthy.util.Log;

import java.util.Timer;
import java.util.TimerTask;

class HBScheduler implements NetworkReachability.ConnectionListener {
    private static final String TAG = HBScheduler.class.getName();
    private static final long INTERVAL_MILLISECOND = Constants.OneMinuteMillis * 2;
    private HBTimer mHBTimer = new HBTimer();
    /**
     * Wall-clock time at which the next beat is due. Zero means no beat has fired yet, so the
     * first wakeup fires at once.
     */
    private long mNextExpireTime = 0;

    HBScheduler() {
        Log.d(TAG, "Create HBScheduler");
    }

    public void start(Context context) {
        wakeupHeartBeat();
        beginWatchNwStat(context);
    }

    public void suspend(Context context) {
        endWatchNwStat(context);
        sleepHeartBeat();
    }

    public boolean isRunning() {
        return (mHBTimer != null) && mHBTimer.isRunning();
    }

    /**
     * change connected network status to current network. onChangeCurNwStat - this method is called, when
     * network status is changed(Offline -> online etc...)
     *
     * @param connected - if connected == true, do wakeup() for heartbeat api. otherwise, call sleep().
     */
    private void changeCurrentNwStatus(boolean connected) {
        Log.d(TAG, "changeCurrentNwStatus :[" + connected + "]");

        if (connected) {
            GrowthyManager growthyManager = GrowthyManager.getInstance();
            if (growthyManager != null && !growthyManager.isForceStop()) {
                Log.d(TAG, "Do try to WakeupHeartBeat.");
                wakeupHeartBeat();
            }
            return;
        }

        Log.d(TAG, "Do sleepHeartBeat.");
        sleepHeartBeat();
    }

    /**
     * Wakes up the heartbeat when the network is connected: expires now if the next expire time has passed,
     * otherwise schedules the timer for the remaining time.
     */
    private void wakeupHeartBeat() {
        // Does nothing while offline; the connectivity listener calls this again when the device
        // reconnects.
        if (!NetworkReachability.isNetworkConnected()) return;

        // If the beat is past due, it fires now unless a timer is already pending. If it is not
        // yet due, only the remaining time is scheduled: for example, a beat due at 1120000 ms
        // with the clock at 1050000 ms waits 70000 ms.
        if (mNextExpireTime < System.currentTimeMillis()) {
            Log.d(TAG, "nextExipreTime:" + mNextExpireTime + ", current:" + System.currentTimeMillis());
            if (!isRunning()) {
                Log.d(TAG, "Timer is NOT running now. - Calls doExpire()");
                doExpire();
            } else {
                Log.d(TAG, "Timer is running now[1].");
            }
        } else {
            Log.d(TAG, "nextExipreTime:" + mNextExpireTime + ", current:" + System.currentTimeMillis());
            if (!isRunning()) {
                Log.d(TAG, "Timer is NOT running now. - Calls setTimer");
                mHBTimer.setTimer(mNextExpireTime - System.currentTimeMillis(),
                        "ModuleHeartBeat",
                        createTimerRunnable());
            } else {
                Log.d(TAG, "Timer is running now[2].");
            }
        }
    }

    private void sleepHeartBeat() {
        Log.d(TAG, "is called.");
        mHBTimer.cancelTimer();
    }

    /**
     * This should be executed in ui thread. Do expire heartBeat and set next heartBeat
     */
    private void doExpire() {
        Log.d(TAG, "is called.");
        expireHeartBeat();
        Log.d(TAG, "Calls setTimer");
        // Re-arms the timer before the due time is updated; the delay is always a full interval
        // counted from now.
        mHBTimer.setTimer(Constants.OneMinuteMillis * 2, "ModuleHeartBeat", createTimerRunnable());
        // Advances the due time by one interval from the previous due time, which keeps beats on a
        // steady grid, but restarts from now once a full interval has been missed. With the 120000
        // ms interval, a beat due at 1000000 with the clock at 1050000 moves to 1120000. A beat
        // due at 1000000 with the clock at 1500000 first resets to 1500000 and then moves to
        // 1620000.
        if (mNextExpireTime == 0) {
            mNextExpireTime = System.currentTimeMillis();
        }
        if (mNextExpireTime + INTERVAL_MILLISECOND < System.currentTimeMillis()) {
            mNextExpireTime = System.currentTimeMillis();
        }
        mNextExpireTime += INTERVAL_MILLISECOND;
        Log.d(TAG, "timer next expire:" + mNextExpireTime);
        Log.d(TAG, "expire");
    }

    /**
     * Each scheduled task gets a new runnable that calls doExpire, so every beat schedules the
     * next one.
     */
    private Runnable createTimerRunnable() {
        return new Runnable() {
            @Override
            public void run() {
                doExpire();
            }
        };
    }

    private void expireHeartBeat() {
        Log.d(TAG, "is called.");
        // If the manager singleton is unavailable, the beat is skipped, but doExpire still re-arms
        // the timer.
        final GrowthyManager growthyManager = GrowthyManager.getInstance();
        if (growthyManager != null) {
            growthyManager.expireHeartBeat();
        }
    }

    private void beginWatchNwStat(Context context) {
        Log.d(TAG, "is called.");
        NetworkReachability.registNwChangeListener(this);
    }

    private void endWatchNwStat(Context context) {
        Log.d(TAG, "is called.");
        NetworkReachability.unregistNwChangeListener(this);
    }

    /**
     * Can be called on any thread. The work is posted to the main looper, so timer and due-time
     * state change only on the main thread. If the manager or its context is unavailable, the
     * change is dropped.
     */
    @Override
    public void onChangeCurNwStat(final boolean connected) {
        Log.d(TAG, "is called.");
        Context ctx = null;
        GrowthyManager growthyManager = GrowthyManager.getInstance();
        if (growthyManager != null) {
            ctx = growthyManager.getContext();
        }
        if(ctx != null) {
            new Handler(ctx.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    changeCurrentNwStatus(connected);
                }
            });
        }
    }

    /**
     * Keeps at most one pending task: setTimer first cancels the previous task and then starts a
     * new Timer thread. Every change to the two fields happens under this object's lock.
     */
    private static class HBTimer {
        private Timer mTimer = null;
        private TimerTask mTimerTask = null;

        public boolean isRunning() {
            return (mTimer != null) && (mTimerTask != null);
        }

        public synchronized void setTimer(long delay, String timerName, Runnable runnable) {
            cancelTimer();
            mTimer = new Timer(timerName);
            mTimerTask = new HBTimerTask(runnable);
            mTimer.schedule(mTimerTask, delay);
        }

        /**
         * Clearing mTimerTask invalidates a task that has already fired, because both stages of
         * HBTimerTask compare it with themselves.
         */
        public synchronized void cancelTimer() {
            if (isRunning()) {
                mTimer.cancel();
                mTimer.purge();
                mTimer = null;
                mTimerTask.cancel();
                mTimerTask = null;
            }
            // A task that has fired but whose callback is still posted is dropped as well.
            mTimerTask = null;
        }

        private class HBTimerTask extends TimerTask {
            private Runnable runnable;

            HBTimerTask(Runnable runnable) {
                this.runnable = runnable;
            }

            @Override
            public void run() {
                synchronized (HBTimer.this) {
                    // Cancelled or replaced while firing.
                    if (mTimerTask != this) {
                        return;
                    }
                    // Each Timer runs a single task, so its thread is stopped as soon as the task
                    // fires. mTimerTask stays set so the posted callback can confirm it is still
                    // current.
                    mTimer.cancel();
                    mTimer.purge();
                    mTimer = null;
                    GrowthyManager growthyManager = GrowthyManager.getInstance();
                    // Without a manager there is no context for reaching the main thread. The task
                    // is cleared, and the chain of beats stops until the next wakeup.
                    if (growthyManager == null) {
                        mTimerTask.cancel();
                        mTimerTask = null;
                    } else {
                        // Run the callback on the main thread, unless the timer is cancelled or
                        // set again before it runs.
                        new Handler(growthyManager.getContext().getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                synchronized (HBTimer.this) {
                                    if (mTimerTask != HBTimerTask.this) {
                                        return;
                                    }
                                    // The task is cleared under the lock, but the callback runs
                                    // after the lock is released; doExpire then calls setTimer,
                                    // which takes the lock again.
                                    mTimerTask.cancel();
                                    mTimerTask = null;
                                }
                                runnable.run();
                            }
                        });
                    }
                }
            }
        }
    }
}
