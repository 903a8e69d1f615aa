package com.zalteza.android.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zalteza.android.base.AppLog;

public class NetworkChecker {
    public static String TAG = "NetWorkTools";

    public static boolean isNetworkAvailable(Context paramContext) {
        if (getNetworkType(paramContext) != -1001)
            return true;
        return false;
    }

    public static boolean isWifi(Context paramContext) {
        if (getNetworkType(paramContext) == 1001)
            return true;
        return false;
    }

    public static int getNetworkType(Context paramContext) {
        int networkType = -1001;
        NetworkInfo localNetworkInfo = ((ConnectivityManager) paramContext.getSystemService("connectivity"))
                .getActiveNetworkInfo();
        if ((null != localNetworkInfo) && (localNetworkInfo.isConnected())) {
            switch (localNetworkInfo.getType()) {
                case ConnectivityManager.TYPE_MOBILE:
                    networkType = localNetworkInfo.getSubtype();
                    break;
                case ConnectivityManager.TYPE_WIFI:
                    networkType = 1001;
                    break;
                default:
                    networkType = localNetworkInfo.getSubtype();
                    AppLog.warn("networkType", "newworkType is unusual, and the value: "
                            + networkType);
            }
        }
        return networkType;
    }

    /** The proxy host of a mobile (WAP) connection, null on Wi-Fi or without one. */
    public static String getProxyHost(Context paramContext) {
        if (!isNetworkAvailable(paramContext) || isWifi(paramContext))
            return null;
        return android.net.Proxy.getDefaultHost();
    }

    public static boolean isWapNetwork(Context paramContext) {
        return getProxyHost(paramContext) != null;
    }
}
