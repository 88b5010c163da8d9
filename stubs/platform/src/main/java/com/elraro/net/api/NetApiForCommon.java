package com.elraro.net.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Stand-in for the TV's network API: connected when the host has an active connected network. */
public class NetApiForCommon {
    private final Context context;

    public NetApiForCommon(Context context) {
        this.context = context;
    }

    public boolean isConnect() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
