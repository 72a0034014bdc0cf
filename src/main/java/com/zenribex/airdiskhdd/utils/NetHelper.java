package com.zenribex.airdiskhdd.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Type of the active network.
 */
public class NetHelper {

    private static boolean isActiveType(Context context, int type) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected() && info.getType() == type;
    }

    public static boolean isWifi(Context context) {
        return isActiveType(context, ConnectivityManager.TYPE_WIFI);
    }

    public static boolean isWired(Context context) {
        return isActiveType(context, ConnectivityManager.TYPE_ETHERNET);
    }

    public static boolean isMobileNetwork(Context context) {
        return isActiveType(context, ConnectivityManager.TYPE_MOBILE);
    }
}
