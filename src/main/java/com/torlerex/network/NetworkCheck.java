/*
 * Reports whether the device has an active network, returning false when either the connectivity
 * service or the active network info is missing.
 */
package com.torlerex.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkCheck {

    public static boolean isInternetAvailable(Context context) {
        boolean isAvailable = false;

        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo ni = cm.getActiveNetworkInfo();

            if (ni != null) {
                // A network that is still connecting also counts as available, so a true result
                // does not mean requests will succeed yet.
                isAvailable = (ni.isConnected() || ni.isConnectedOrConnecting());

            } else {
                isAvailable = false;
            }
        }

        return isAvailable;
    }
}
