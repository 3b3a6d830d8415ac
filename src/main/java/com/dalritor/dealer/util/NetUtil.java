/*
 * isSuccess tells whether a JSON reply reports success, and getNetState tells whether Wi-Fi or a
 * mobile network is connected.
 */
package com.dalritor.dealer.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class NetUtil {
    public static boolean isSuccess(JSONObject json) {
        boolean isSuccess = false;
        try {
            // A missing "status" key throws, is caught and yields false. The comparison is
            // case-sensitive, so "Success" also yields false.
            if (json.getString("status").equals("success")) {
                isSuccess = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return isSuccess;
    }

    /*
     * 判断网络状态
     */
    public static boolean getNetState(Context context) {
        boolean result = false;
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiInfo = manager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobileInfo = manager
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // Wi-Fi is checked first, and mobile only when Wi-Fi is absent or disconnected; a null
        // network info counts as disconnected.
        if (wifiInfo == null || !wifiInfo.isConnected()) {
            if (mobileInfo == null || !mobileInfo.isConnected()) {
                result = false;
            } else {
                result = true;
            }
        } else {
            result = true;
        }

        return result;
    }
}
