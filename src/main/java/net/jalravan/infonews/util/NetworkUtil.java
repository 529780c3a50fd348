/*
 * Reports whether the device has a connected active network, using the connectivity service.
 */
package net.jalravan.infonews.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

    /**
     * True when the active network is connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        // No active network gives null, counted as unavailable; a network that is still connecting
        // also gives false.
        return networkInfo != null && networkInfo.isConnected();
    }
}
