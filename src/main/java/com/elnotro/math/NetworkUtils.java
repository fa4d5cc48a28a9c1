/*
 * Reduces the active network reported by ConnectivityManager to one code; isNetworkConnected is
 * true for any code but 0.
 */
package com.elnotro.math;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    public static boolean isNetworkConnected(Context context) {
        return GetNetWorkType(context) != 0;
    }

    // 0:无网络 1:WiFi 2:移动数据
    public static int GetNetWorkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service, no active network, or a network not yet connected all give 0.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        // Any connected type other than Wi-Fi, Ethernet included, gives 2.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
    }
}
