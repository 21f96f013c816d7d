/*
 * Small helper tied to one Context that shows short or long Toast messages and reports network
 * state. isConnected returns false when the connectivity service or an active network is missing,
 * and true only when the active network reports connected.
 */
package com.developer.android.rich.bsm.learngermanlanguage;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

class ZipBaseClass {
    private final Context context;

    ZipBaseClass(Context context) {
        this.context = context;
    }

    void shortMessage(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    void longMessage(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    boolean isConnected() {
        boolean isConnected = false;
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager != null) {
            NetworkInfo activeNetworkInfo = manager.getActiveNetworkInfo();
            isConnected = activeNetworkInfo != null && activeNetworkInfo.isConnected();
        }
        return isConnected;
    }

}
