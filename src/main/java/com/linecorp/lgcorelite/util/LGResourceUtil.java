/*
 * Keeps process-wide static references to the application context, its package name and the
 * current activity, and answers package-manager queries about this app on top of them. initialize
 * must run first, since the version, permission and meta-data methods read sAppContext; only the
 * first initialize call takes effect. The lock guards initialize, setActivity and the two getters,
 * and LGNetworkUtil reaches system services through getContext.
 */
package com.linecorp.lgcorelite.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;

import com.linecorp.game.commons.android.Log;

import java.util.List;

public class LGResourceUtil {
    private static final String TAG = "LGResourceUtil";

    /**
     * An array instance serving only as the monitor shared by the synchronized blocks below.
     */
    private final static Object lock = new Object[]{};
    private static Activity sActivity = null;
    private static Context sAppContext = null;
    private static String sPackageName = "";

    private LGResourceUtil() {
    }

    public static Application getApplication() {
        // Only logs on a mismatch; before initialize, sAppContext is null, so null is returned.
        if (!(sAppContext instanceof Application)) {
            Log.e(TAG, "sAppContext is not Application.");
        }

        return (Application) sAppContext;
    }

    public static void initialize(Context context) {
        synchronized (lock) {
            // Later calls are ignored even with a different context; storing getApplicationContext
            // keeps the passed Activity or other short-lived context from being held.
            if (sAppContext == null) {
                sAppContext = context.getApplicationContext();
                sPackageName = sAppContext.getPackageName();
                Log.d(TAG, "sAppContext:" + sAppContext + ",packageName:" + sPackageName);
            }
        }
    }


    public static void setActivity(Activity activity) {
        synchronized (lock) {
            // Compared by reference: the same instance only logs, while any other one, including
            // null, replaces the stored activity.
            if (sActivity != activity) {
                Log.d(TAG, "before sActivity:" + sActivity);
                sActivity = activity;
                Log.d(TAG, "after sActivity:" + sActivity);
            } else {
                Log.d(TAG, "same sActivity:" + sActivity);
            }
        }
    }

    public static void removeActivity(){
        // Clears the reference so getActivity returns null until setActivity is called again.
        sActivity = null;
    }

    public static Context getContext() {
        synchronized (lock) {
            return sAppContext;
        }
    }

    public static Activity getActivity() {
        synchronized (lock) {
            return sActivity;
        }
    }

    public static String getAppVersion() {
        // Stays empty if the package lookup fails; getAppVersionCode returns 0 in the same case.
        String version="";
        try {
            PackageInfo pi = sAppContext.getPackageManager().getPackageInfo(sPackageName, 0);
            version = pi.versionName;
            Log.d(TAG,"AppVersion:"+version+", AppVersionCode:"+pi.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG,e.toString());
        }
        return version;
    }

    public static int getAppVersionCode() {
        int versionCode = 0;
        try {
            PackageInfo pi = sAppContext.getPackageManager().getPackageInfo(sPackageName, 0);
            versionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG,e.toString());
        }
        return versionCode;
    }

    public static boolean checkPermissions(List<String> permissions) {
        Log.d(TAG, "Check permissions: " + permissions);
        PackageManager packageManager = sAppContext.getPackageManager();
        // Stops at the first permission that is unknown to the system, which makes
        // getPermissionInfo throw, or not granted to this package; an empty list returns true.
        for (String permission : permissions) {
            try {
                Log.d(TAG, "Check permission: " + permission);
                PermissionInfo pmInfo = packageManager.getPermissionInfo(permission, PackageManager.GET_META_DATA);
                Log.d(TAG, "Check permission : " + permission + " protection level : " + pmInfo.protectionLevel);
                if (packageManager.checkPermission(permission, sAppContext.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
                    Log.e(TAG, "Not granted permission : " + permission);
                    return false;
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.e(TAG, "Not found permission : " + permission);
                return false;
            }
        }
        return true;
    }
    
    public static String getMetaDataWithKey(String inKey){
        String ret = "";
        PackageManager pm = sAppContext.getPackageManager();
        try {
            ApplicationInfo ai = pm.getApplicationInfo(sAppContext.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data at all
            if (ai.metaData != null) {
                // String.valueOf turns a missing key into the text "null" and a number such as 5
                // into "5", while ret stays empty when the manifest has no meta-data or the lookup
                // fails.
                ret = String.valueOf(ai.metaData.get(inKey));
            }
            Log.d(TAG, "Check meta-data: " + ret);
        }
        catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Not found application info.");
        }
        return ret;
    }
}
