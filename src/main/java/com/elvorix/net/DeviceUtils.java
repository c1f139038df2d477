/*
 * Reads two device facts: the kind of active network and the screen size in pixels. getNetworkType
 * maps the active ConnectivityManager network to a NetworkType, splitting mobile links by
 * TelephonyManager subtype and roaming state. getScreenSize measures the display once and caches
 * width and height in a static array that every later caller shares.
 */
package com.elvorix.net;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

public final class DeviceUtils {

    /**
     * Holds width then height in pixels, filled on the first getScreenSize call and returned as
     * the same array after that.
     */
    static int[] screenSize;

    public static NetworkType getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // NO is kept when there is no active network, and also when the active network is neither
        // Wi-Fi nor mobile.
        NetworkType type = NetworkType.NO;
        if (info != null) {
            int rawType = info.getType();
            if (rawType == ConnectivityManager.TYPE_WIFI) {
                type = NetworkType.WIFI;
            } else if (rawType == ConnectivityManager.TYPE_MOBILE) {
                int sub = info.getSubtype();
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // LTE counts as 4G only when not roaming; roaming LTE falls through to the later
                // branches and ends up as 2G.
                if (sub == TelephonyManager.NETWORK_TYPE_LTE && !telephonyManager.isNetworkRoaming()) {
                    type = NetworkType.M4G;
                } else if (sub != TelephonyManager.NETWORK_TYPE_UMTS && sub != TelephonyManager.NETWORK_TYPE_HSDPA && (sub != TelephonyManager.NETWORK_TYPE_EVDO_0 || telephonyManager.isNetworkRoaming())) {
                    if (sub != TelephonyManager.NETWORK_TYPE_GPRS && sub != TelephonyManager.NETWORK_TYPE_EDGE && (sub != TelephonyManager.NETWORK_TYPE_CDMA || telephonyManager.isNetworkRoaming())) {
                        type = NetworkType.M2G;
                    } else {
                        type = NetworkType.M2G;
                    }
                } else {
                    type = NetworkType.M3G;
                }
            }
        }
        return type;
    }

    public static int[] getScreenSize(Activity activity) {
        // Only the first call measures, so the cached size stays as it was even if a later
        // Activity shows a different orientation.
        if (screenSize == null) {
            DisplayMetrics metrics = new DisplayMetrics();
            // getRealMetrics includes the system bars and needs API 17; older systems have only getMetrics.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
            } else {
                activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            }
            screenSize = new int[]{metrics.widthPixels, metrics.heightPixels};
        }
        return screenSize;
    }
}
