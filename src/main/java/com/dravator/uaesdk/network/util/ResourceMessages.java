/*
 * Thin static helpers: getMessage forwards to MessageUtil's code table, and isNetworkAvailable
 * asks the system connectivity service.
 */
package com.dravator.uaesdk.network.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dravator.uaesdk.util.MessageUtil;

/**
 * Transport messages for BaseRequestTask (texts in MessageUtil's table) and the network check.
 */
public class ResourceMessages {

    public static String getMessage(Context context, int code) {
        return MessageUtil.getMessage(context, code);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and no active network both count as offline, giving false rather than
        // throwing.
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }
}
