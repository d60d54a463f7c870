/*
 * Tracks with a single flag whether the app is in the foreground and forwards each change to
 * LGCoreLite's internal_resume or internal_pause. onCreate initializes LineSdkContextManager and,
 * on API 14 and up, registers LifecycleCallbacks. Those callbacks call onResume on every activity
 * resume and onScreenOff when an activity pauses or stops with the screen off. onTrimMemory at
 * UI_HIDDEN or above also counts as leaving the foreground. The flag lets only real state flips
 * reach LGCoreLite, and the static field exposes the Application instance without a Context.
 */
package com.linecorp.lgcorelite;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;

import jp.elvivan.android.sdk.LineSdkContextManager;

/**
 * For Application-wide initialization and shutdown.
 * LineSdkContextManager 사용을 위해 초기화가 필요합니다.
 */
public class LGCoreLiteApplication extends Application {

	private static final String TAG = "LGCoreLiteAppLication";

	/**
	 * Assigned in the constructor, so it stays null until Android instantiates this class as the
	 * process Application.
	 */
	private static Application sCurApplication = null;

	/**
	 * Starts true so the very first activity resume counts as entering the foreground and triggers
	 * internal_resume.
	 */
	private boolean mInBackground = true;

	public LGCoreLiteApplication() {
		super();
		sCurApplication = this;
	}

	public static Application getApplication() {
		return sCurApplication;
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void registerActivityLifecycleCallbacks() {
		registerActivityLifecycleCallbacks(new LifecycleCallbacks(this));
	}

	@Override
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		// RUNNING_* trim levels are below UI_HIDDEN and are ignored; UI_HIDDEN and the background
		// levels above it mean no UI is visible, so they are handled like going to the background.
		if (level >= ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
			if (!mInBackground) {
				mInBackground = true;
				// The flag is updated even when the SDK singleton does not exist yet, so the next
				// resume is still treated as returning to the foreground.
				if (LGCoreLite.getInstance() != null) {
					LGCoreLite.getInstance().internal_pause();
				}
			}
		}
	}

	/**
	 * Called on every activity resume, but only does work after a background transition; e.g.
	 * switching from activity A to B pauses A with the screen on (ignored) and resumes B while the
	 * flag is already false (ignored).
	 */
	void onResume(Activity activity) {
		if (mInBackground) {
			mInBackground = false;
			if (LGCoreLite.getInstance() != null) {
				LGCoreLite.getInstance().internal_resume(activity);
			}
		}
	}

	/**
	 * Mirror of onResume: only the first screen-off exit after a foreground period pauses the SDK.
	 */
	void onScreenOff(Activity activity) {
		if (!mInBackground) {
			mInBackground = true;
			if (LGCoreLite.getInstance() != null) {
				LGCoreLite.getInstance().internal_pause();
			}
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(TAG, "[LGCoreLiteAppLication.onCreate]");
		// onCreate runs before any activity, so the SDK context manager is ready before LGLogin or
		// LGCoreLite use it.
		LineSdkContextManager.initialize(this);
		Log.d(TAG, "[LGCoreLiteAppLication.onCreate] context(this):" + this
			       + ", sdkVersion:" + LGCoreLiteConstants.getVersion());

		// Below API 14 neither these callbacks nor onTrimMemory are delivered, so this class never
		// drives pause or resume there.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			registerActivityLifecycleCallbacks();
		}
	}

	/**
	 * Activity lifecycle callbacks, API 14 and higher, that drive LGCoreLiteApplication's resume and
	 * screen-off handling.
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	static class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
		private final LGCoreLiteApplication application;

		LifecycleCallbacks(LGCoreLiteApplication application) {
			this.application = application;
		}

		@Override
		public void onActivityResumed(Activity activity) {
			application.onResume(activity);
		}

		@Override
		public void onActivityPaused(Activity activity) {
			checkScreenOff(activity);
		}

		@Override
		public void onActivityStopped(Activity activity) {
			checkScreenOff(activity);
		}

		/** Leaving an activity with the screen off sends the app to the background. */
		@SuppressWarnings("deprecation")
		private void checkScreenOff(Activity activity) {
			PowerManager powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
			// A pause or stop with the screen on is an ordinary activity switch; only screen-off
			// counts. Both pause and stop check it, and whichever sees the screen off first flips
			// the flag, making the other call a no-op.
			if (!powerManager.isScreenOn()) {
				application.onScreenOff(activity);
			}
		}

		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		}

		@Override
		public void onActivityStarted(Activity activity) {
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
		}
	}
}
