package com.selletra.jksx.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态工具
 */
public class NetWorkUtils {

    /**
     * 当前是否有已连接的网络
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Whether mobile data or Wi-Fi reports connected now. getNetworkInfo returns null for a network type the device
     * lacks, such as mobile data on a device without mobile radio.
     */
    public static boolean isMobileOrWifiConnected(ConnectivityManager manager) {
        NetworkInfo gprs = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return (gprs != null && gprs.isConnected()) || (wifi != null && wifi.isConnected());
    }
}
