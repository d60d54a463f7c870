/*
 * Keeps one process-wide GrowthyManager in a static field and wraps its start and stop calls.
 * create builds the manager from the app id, user mid, login type and phase, and attaches the
 * SDK-version delegate only on the first call in the process. Until create runs, the accessors
 * return -1 or an empty string, and start, resume and pause do nothing; resume and pause report
 * whether a manager existed.
 */
package com.linecorp.lgcorelite;

import com.linecorp.common.android.growthy.GrowthyDelegate;
import com.linecorp.common.android.growthy.GrowthyManager;
import com.linecorp.game.commons.android.Log;
import com.linecorp.lgcorelite.util.LGResourceUtil;

public class LGGrowthy {

	private static final String TAG = "LGGrowthy";

	private static GrowthyManager sGrowthyManager = null;

	private static class LGGrowthyDelegate implements GrowthyDelegate {
		@Override
		public String getLGSDKVersion() {
			return LGCoreLiteConstants.getVersion();
		}
	}

	/**
	 * Static, so the delegate is attached only on the first create call; later logins reuse the
	 * flag and skip setGrowthyDelegate.
	 */
	private static boolean sIsDelegateSet = false;

	public static void create(String appId, String mid, int loginType, String phase) {
		GrowthyManager.GrowthyProperty property = new GrowthyManager.GrowthyProperty(appId, "HIGH", phase, "gp");
		sGrowthyManager = GrowthyManager.getInstance(LGResourceUtil.getContext(), mid, loginType, property);
		if (!sIsDelegateSet) {
			sGrowthyManager.setGrowthyDelegate(new LGGrowthyDelegate());
			sIsDelegateSet = true;
		}
		Log.d(TAG, "is create, sGrowthyManager:" + sGrowthyManager);
	}

	public static int getCurGrowthyLoginType() {
		if (sGrowthyManager == null) {
			return -1;
		}
		return sGrowthyManager.getGrowthyClientInfo().loginType;
	}

	public static String getCurGrowthyLoginID() {
		if (sGrowthyManager == null) {
			return "";
		}
		return sGrowthyManager.getGrowthyClientInfo().mid;
	}

	public static void start() {
		Log.d(TAG, "is called. sGrowthyManager:" + sGrowthyManager);
		if (sGrowthyManager != null) {
			sGrowthyManager.start();
		}
		Log.d(TAG, "is finished.");
	}

	/**
	 * Restarts tracking through start(); returns false when create has not run yet, for example
	 * before the first successful login.
	 */
	public static boolean resume() {
		Log.d(TAG, "is called. sGrowthyManager:" + sGrowthyManager);
		boolean ret = false;
		if (sGrowthyManager != null) {
			sGrowthyManager.start();
			ret = true;
		}
		Log.d(TAG, "is finished. ([resume]ret:" + ret + ")");
		return ret;
	}

	public static boolean pause() {
		Log.d(TAG, "is called. sGrowthyManager:" + sGrowthyManager);
		boolean ret = false;
		if (sGrowthyManager != null) {
			sGrowthyManager.stop();
			ret = true;
		}
		Log.d(TAG, "is finished. ([pause]ret:" + ret + ")");
		return ret;
	}
}
