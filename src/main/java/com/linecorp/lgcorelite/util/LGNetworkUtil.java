/*
 * Reports carrier and connectivity details of the device, reaching system services through the
 * application context that LGResourceUtil holds, so LGResourceUtil.initialize must run before any
 * method here. The network operator name and SIM operator are read from TelephonyManager once and
 * cached in static fields, with placeholder strings when telephony or the value is missing. The
 * ConnectivityManager is created lazily and shared by isNetworkConnected and isWifiConnected,
 * while getLocalIpAddress scans the network interfaces directly.
 */
package com.linecorp.lgcorelite.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.linecorp.game.commons.android.Log;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import javax.annotation.Nullable;

public class LGNetworkUtil {

    private static final String TAG = "LGNetworkUtil";

    private LGNetworkUtil() {
    }

    @Nullable
    private static String sNetworkOperatorName = null;

    @Nullable
    private static String sSimOperator = null;

    @Nullable
    private static ConnectivityManager connectivityMng = null;

    public static String getNetworkOperatorName() {
        // The first call fixes the value for the rest of the process, placeholder included, so a
        // later change of operator is not picked up.
        if (null == sNetworkOperatorName) {
            TelephonyManager telephonyManager = (TelephonyManager) LGResourceUtil.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            if (null != telephonyManager) {
                sNetworkOperatorName = telephonyManager.getNetworkOperatorName();
                Log.d(TAG, "sNetworkOperatorName:" + sNetworkOperatorName);
                if (null == sNetworkOperatorName) {
                    sNetworkOperatorName = "NoNetworkOp";
                }
            } else {
                sNetworkOperatorName = "NoTelephony";
            }
        }

        return sNetworkOperatorName;
    }

    public static String getSimOperator() {
        // Cached the same way as the operator name, so the first lookup, or its placeholder, is
        // returned from then on.
        if (null == sSimOperator) {
            TelephonyManager telephonyManager = (TelephonyManager) LGResourceUtil.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            if (null != telephonyManager) {
                /*
                 * MCC+MNC of the SIM provider.
                 */
                sSimOperator = telephonyManager.getSimOperator();

                // Queries the SIM operator a second time only to log it beside the SIM operator
                // name; the cached value comes from the call above.
                Log.d(TAG, "SimOperatorName(" + telephonyManager.getSimOperator() + "):" + telephonyManager.getSimOperatorName());
                if (null == sSimOperator) {
                    sSimOperator = "NoSimOp";
                }
            } else {
                sSimOperator = "NoTelephony";
            }
        }

        return sSimOperator;
    }

    /**
     * 네트워크 연결 여부를 체크한다.
     *
     * @return 네트워크에 연결된 상태면 true, 아니면 false
     */
    public static boolean isNetworkConnected()
     {
        boolean isConnected = false;

        // Reused across calls once obtained; if the context yields no manager, the field stays
        // null and the next call tries again.
        if( connectivityMng == null ) {
            Log.d(TAG, "isNetworkConnected> connectivityMng is null. Create!!");
            connectivityMng = (ConnectivityManager)LGResourceUtil.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            
        }

        if( connectivityMng != null ) {
            NetworkInfo networkInfo = connectivityMng.getActiveNetworkInfo();

            if( networkInfo != null ) {
                isConnected = networkInfo.isConnected();

                Log.d(TAG, "isNetworkConnected> ActiveNetworkInfo: " + networkInfo.toString());
                Log.d(TAG, "isNetworkConnected> ActiveNetworkInfo: connected=" + isConnected);
                // The mobile and Wi-Fi branches only log details. The last branch upgrades a
                // result of false when the active network is available and still connecting, so a
                // network in the CONNECTING state counts as connected.
                if (isConnected && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    Log.d(TAG, networkInfo.getTypeName() + " - " + networkInfo.getSubtypeName());
                } else if (isConnected && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    Log.d(TAG, networkInfo.getTypeName());
                } else if (networkInfo.isAvailable() && networkInfo.isConnectedOrConnecting()) {
                    isConnected = true;
                    Log.d(TAG, "isNetworkConnected> isConnected(false) is changed to " + isConnected);
                }
            }
            else{
                Log.d(TAG, "isNetworkConnected> getActiveNetworkInfo is null");
            }
        }
        else{
            Log.d(TAG, "isNetworkConnected> ConnectivityManager is null");
        }

        return isConnected;
    }

    /**
     * 단말이 WI-FI에 연결된 상태인지 체크한다.
     *
     * @return WI-FI에 연결되어 있으면 true, 아니면 false
     */
    public static boolean isWifiConnected()
    {
        if( connectivityMng == null ) {
            Log.d(TAG, "isNetworkConnected> connectivityMng is null. Create!!");
            connectivityMng = (ConnectivityManager)LGResourceUtil.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        if(connectivityMng == null){
            return false;
        }

        // Asks for the Wi-Fi network specifically rather than the active one, so the result
        // reflects Wi-Fi alone whatever network is the default.
        NetworkInfo networkInfo = connectivityMng.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if(networkInfo == null){
            return false;
        }

        return networkInfo.isConnected();
    }

    /**
     * WiFi, Mobile 연결 후 할당받은 IP주소를 반환한다.
     * @return IP주소 획득 실패시 "N/A"리턴
     */

    public static String getLocalIpAddress(){
        final String IP_NONE = "N/A";
        String localIp = IP_NONE;
        try {
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            // Every non-loopback address overwrites localIp, so the last one in enumeration order
            // wins, IPv4 or IPv6 alike; with none found or after a SocketException the result
            // stays N/A.
            while (en.hasMoreElements()) {
                NetworkInterface intf = en.nextElement();
                Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
                while (enumIpAddr.hasMoreElements()) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        localIp = inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (SocketException ex) {
            Log.e(TAG, "getLocalIpAddress Exception:" + ex.toString());
        }

        Log.i(TAG, "getLocalIp :: " + localIp);
        return localIp;
    }
}
