package com.elnotro.math;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    private static NetworkInfo GetActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = GetActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    // 0:无网络 1:WiFi 2:移动数据
    public static int GetNetWorkType(Context context) {
        if (!isNetworkConnected(context)) {
            return 0;
        }
        return GetActiveNetworkInfo(context).getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
    }
}
