package com.linecorp.lgcorelite;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.PowerManager;

/**
 * Activity lifecycle callbacks, API 14 and higher, that drive LGCoreLiteApplication's resume and
 * screen-off handling.
 */
@TargetApi(14)
class LGCoreLiteApplication14 {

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
