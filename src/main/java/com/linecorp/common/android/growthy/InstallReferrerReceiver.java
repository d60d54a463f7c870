/*
 * Stores the "referrer" extra of the received broadcast in the app's private shared preferences
 * under the install-referrer key.
 */
package com.linecorp.common.android.growthy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.linecorp.common.android.growthy.util.Log;

/**
 * Receive install referrer
 * 
 * Store referrer value into SharedPreferences 
 * 
 */
public class InstallReferrerReceiver extends BroadcastReceiver {
    private static final String TAG = InstallReferrerReceiver.class.getName();

    /**
     * Handle referrer
     * @param context
     * @param intent 
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "is called.");
        String referrer = intent.getStringExtra("referrer");
        Log.d(TAG, "Install referrer : " + referrer);

        // Save install referrer in SharedPreferences 
        if (!TextUtils.isEmpty(referrer)) {
            // A missing or empty referrer is skipped, so a stored value is never overwritten with
            // nothing. commit writes synchronously before onReceive returns, which matters because
            // the receiver's process may be killed after it returns.
            SharedPreferences pref = context.getSharedPreferences(Constants.PREF_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString(Constants.PREF_KEY_INSTALL_REFERRER, referrer);
            editor.commit();
            Log.d(TAG, "Save install referrer in SharedPreferences");
        }
        Log.d(TAG, "is finished.");
    }
}
