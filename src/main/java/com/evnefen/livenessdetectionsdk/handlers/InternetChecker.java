package com.evnefen.livenessdetectionsdk.handlers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.evnefen.livenessdetectionsdk.EvnefenLivenessDetection;

/**
 * Reports to its callback whether the device has a network connection, as the licence sync checks
 * it. It reads the connectivity service through the liveness detection instance.
 */
public class InternetChecker {

    public interface Callback {
        void onResult(boolean isConnected);
    }

    public Callback callback;

    public void checkInternet() {
        ConnectivityManager cm = (ConnectivityManager) EvnefenLivenessDetection.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        callback.onResult(activeNetwork != null && activeNetwork.isConnectedOrConnecting());
    }
}
