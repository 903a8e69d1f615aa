package com.zalteza.android.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zalteza.android.base.AppLog;

public class NetworkChecker {
    public static String TAG = "NetWorkTools";

    public static boolean isNetworkAvailable(Context context) {
        if (getNetworkType(context) != -1001)
            return true;
        return false;
    }

    public static boolean isWifi(Context context) {
        if (getNetworkType(context) == 1001)
            return true;
        return false;
    }

    public static int getNetworkType(Context context) {
        int networkType = -1001;
        NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService("connectivity"))
                .getActiveNetworkInfo();
        if ((null != networkInfo) && (networkInfo.isConnected())) {
            switch (networkInfo.getType()) {
                case ConnectivityManager.TYPE_MOBILE:
                    networkType = networkInfo.getSubtype();
                    break;
                case ConnectivityManager.TYPE_WIFI:
                    networkType = 1001;
                    break;
                default:
                    networkType = networkInfo.getSubtype();
                    AppLog.warn("networkType", "newworkType is unusual, and the value: "
                            + networkType);
            }
        }
        return networkType;
    }

    /** The proxy host of a mobile (WAP) connection, null on Wi-Fi or without one. */
    public static String getProxyHost(Context context) {
        if (!isNetworkAvailable(context) || isWifi(context))
            return null;
        return android.net.Proxy.getDefaultHost();
    }

    public static boolean isWapNetwork(Context context) {
        return getProxyHost(context) != null;
    }
}
