/*
 * Answers whether and how the device is connected. ConnectivityManager serves the send-mode check
 * and the network type name, and the java.net interfaces serve the local IP. The
 * ConnectivityManager methods return false or "Unknown" when the service or network info is
 * missing. The IP lookup returns "N/A" when it finds no address or listing the interfaces fails.
 */
package com.nhncorp.nelo2.android.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.nhncorp.nelo2.android.NeloSendMode;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * Network checks for the send path, with the same rules as LGNetworkUtil.
 */
public class NetworkUtil {

    private static final String TAG = "[NELO2] NetworkUtil";

    /**
     * The Wi-Fi-only modes need Wi-Fi; the others any connected network.
     */
    public static boolean checkNeloCanSendLog(Context context, NeloSendMode mode) {
        // Both Wi-Fi-only modes, with or without file save, check Wi-Fi. ALL, SESSION_BASE and a
        // null mode fall through to the any-network check.
        if (mode == NeloSendMode.ONLY_WIFI_WITH_FILE_SAVE || mode == NeloSendMode.ONLY_WIFI_WITHOUT_FILE_SAVE) {
            return isWifiConnected(context);
        }
        return isNetworkConnected(context);
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityMng = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityMng == null) {
            return false;
        }
        NetworkInfo networkInfo = connectivityMng.getActiveNetworkInfo();
        if (networkInfo == null) {
            return false;
        }
        // A network that is still connecting counts if it is available. For example, isConnected
        // false, isAvailable true and isConnectedOrConnecting true gives true.
        return networkInfo.isConnected() || (networkInfo.isAvailable() && networkInfo.isConnectedOrConnecting());
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager connectivityMng = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityMng == null) {
            return false;
        }
        // Looks at the Wi-Fi network itself, not at whichever network is currently active.
        NetworkInfo networkInfo = connectivityMng.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (networkInfo == null) {
            return false;
        }
        return networkInfo.isConnected();
    }

    /**
     * The type name of the active network, e.g. "WIFI" or "MOBILE", or "Unknown" without one.
     */
    public static String getCurrentNetwork(Context context) {
        ConnectivityManager connectivityMng = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityMng == null || connectivityMng.getActiveNetworkInfo() == null) {
            return "Unknown";
        }
        return connectivityMng.getActiveNetworkInfo().getTypeName();
    }

    /**
     * The address of the last non-loopback interface address, or "N/A".
     */
    public static String getCurrentNetworkIPAddress(Context context) {
        String localIp = "N/A";
        try {
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            // The null check leaves "N/A" when no enumeration is returned.
            while (en != null && en.hasMoreElements()) {
                Enumeration<InetAddress> enumIpAddr = en.nextElement().getInetAddresses();
                while (enumIpAddr.hasMoreElements()) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        localIp = inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException ex) {
            // A failure listing the interfaces is logged, and the result stays "N/A".
            Log.e(TAG, "getCurrentNetworkIPAddress Exception:" + ex.toString());
        }
        return localIp;
    }
}
