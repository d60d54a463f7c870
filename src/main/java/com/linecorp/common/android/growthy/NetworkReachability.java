/*
 * Tracks device connectivity through the Android ConnectivityManager, which it reaches via an
 * application context stored by initialize. isNetworkConnected and getCurrentNetworkType both read
 * the active NetworkInfo, and fall back to false or -1 when there is no context or no active
 * network. registNwChangeListener wraps a listener in a BroadcastReceiver for connectivity-change
 * broadcasts and keeps the pairing in a static map, so unregistNwChangeListener can find the
 * receiver for the same listener. initialize must run before either listener method, because both
 * call through sContext without a null check.
 */
package com.linecorp.common.android.growthy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.linecorp.common.android.growthy.util.Log;

import java.util.HashMap;

/**
 * The class for network.
 */
public class NetworkReachability {

    private static final String TAG = NetworkReachability.class.getName();
    /**
     * Codes returned by getCurrentNetworkType; -1 means no active NetworkInfo could be read.
     */
    private static final int NW_TYPE_OTHER = 0;
    private static final int NW_TYPE_MOBILE = 1;
    private static final int NW_TYPE_WIFI = 2;
    private static final int NW_TYPE_NOT_GET = -1;
    /**
     * Null until initialize runs; getConnectivityManager checks for null, so the query methods
     * return their fallback values instead of failing.
     */
    private static Context sContext;
    /**
     * Keyed by listener through its equals and hashCode, so unregistering needs the same listener
     * instance or an equal one.
     */
    private static HashMap<ConnectionListener, BroadcastReceiver> sMapBdReceivers =
            new HashMap<ConnectionListener, BroadcastReceiver>();

    private NetworkReachability() {

    }

    public interface ConnectionListener {
        void onChangeCurNwStat(boolean status);
    }

    /* Package permission method. */
    static void initialize(Context context) {
        Log.d(TAG, "called.");
        // Keeping the application context means this static field does not hold on to the caller's
        // Activity or other short-lived context.
        sContext = context.getApplicationContext();
    }

    private static ConnectivityManager getConnectivityManager() {
        if (sContext == null) {
            return null;
        }
        return (ConnectivityManager) sContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private static NetworkInfo getNetworkInfo() {
        if (getConnectivityManager() == null) {
            return null;
        }
        // getActiveNetworkInfo returns null when there is no default network, and both callers
        // treat that as the disconnected or unknown case.
        return getConnectivityManager().getActiveNetworkInfo();
    }

    /**
     * JP: 現在のネットワーク接続状態をboolean値で取得します。 EN: Obtains the boolean value of
     * current network .
     * <p>
     * 
     * @return true:接続されている false:接続されていない
     * @return true or false
     */
    public static boolean isNetworkConnected() {
        final NetworkInfo networkInfo = getNetworkInfo();
        if (networkInfo == null) {
            Log.d(TAG, "NetworkInfo is null. Then return false");
            return false;
        }

        Log.d(TAG, "Check network status."
                + " networkInfo.isConnected() : " + networkInfo.isConnected()
                + ", networkInfo.isAvailable() : " + networkInfo.isAvailable()
                + ", networkInfo.isConnectedOrConnecting() : " + networkInfo.isConnectedOrConnecting());

        // When isConnected is false, the result becomes true only if both later checks hold, so an
        // unavailable network that still reports connecting stays false.
        boolean result = networkInfo.isConnected();
        // Treat an available network that is still connecting as connected.
        if (!result && networkInfo.isAvailable() && networkInfo.isConnectedOrConnecting()) {
            result = true;
        }

        Log.d(TAG, "return : " + result);
        return result;
    }

    /**
     * JP: 現在のネットワーク接続タイプを取得します。 EN: Obtain the current network connection type.
     * <p>
     * 
     * @return 0 : Others, 1 : 3G/4G, 2 : Wifi
     * @return 0 : Others, 1 : 3G/4G, 2 : Wifi
     */
    static int getCurrentNetworkType() {
        final NetworkInfo networkInfo = getNetworkInfo();
        if (null == networkInfo) {
            Log.d(TAG, "NetworkInfo is null. Then return NW_TYPE_NOT_GET");
            return NW_TYPE_NOT_GET;
        } else {
            // Only mobile and Wi-Fi get their own codes; any other type, such as Ethernet or
            // Bluetooth, falls to the default and gives 0.
            final int networkType = networkInfo.getType();
            switch (networkType) {
                case ConnectivityManager.TYPE_MOBILE:
                    return NW_TYPE_MOBILE;
                case ConnectivityManager.TYPE_WIFI:
                    return NW_TYPE_WIFI;
                default:
                    return NW_TYPE_OTHER;
            }
        }
    }

    static void unregistNwChangeListener(ConnectionListener listener) {
        // Null here means the listener was never registered through registNwChangeListener.
        BroadcastReceiver receiver = sMapBdReceivers.get(listener);
        Log.d(TAG, "receiver:" + receiver);
        if (null == receiver) {
            Log.e(TAG, "listener not regist.");
            return;
        }
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; it is caught and logged here.
        try {
            sContext.unregisterReceiver(receiver);
            Log.d(TAG, "Unregist listener");
        } catch (Exception e) {
            Log.e(TAG, "Not exist listener");
        }
    }

    static void registNwChangeListener(final ConnectionListener listener) {
        final BroadcastReceiver connectivityActionReceiver = new BroadcastReceiver() {
            // Each broadcast calls isNetworkConnected again instead of reading the intent's
            // extras, so the listener always gets the same answer that isNetworkConnected would
            // give at that moment.
            public void onReceive(Context context, Intent intent) {
                listener.onChangeCurNwStat(isNetworkConnected());
            }

        };
        Log.d(TAG, "registNwChange: listener regist. connectivityActionReceiver : "
                + connectivityActionReceiver);
        sContext.registerReceiver(connectivityActionReceiver, new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION));
        sMapBdReceivers.put(listener, connectivityActionReceiver);
    }
}
