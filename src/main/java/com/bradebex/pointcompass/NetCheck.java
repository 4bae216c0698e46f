/*
 * Reports whether an active network is connected, using a ConnectivityManager fetched once at
 * construction.
 */
package com.bradebex.pointcompass;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetCheck {

    private ConnectivityManager connMgr;
    private NetworkInfo networkInfo;

    NetCheck(Context context) {
        connMgr = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Queries again on every call; no active network gives false.
     */
    public boolean isNetActive() {
        networkInfo = connMgr.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
}
