/*
 * Watches network connectivity for MainActivity. On both a gained and a lost network, it moves to
 * the UI thread and asks the activity to refresh its network info, because these callbacks do not
 * arrive on the main thread.
 */
package com.selvario.quran.activities;

import android.net.ConnectivityManager;
import android.net.Network;

import androidx.annotation.NonNull;

class MainActivityNetworkCallback extends ConnectivityManager.NetworkCallback {

    private final MainActivity activity;

    public MainActivityNetworkCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAvailable(@NonNull Network network) {
        activity.runOnUiThread(() -> MainActivity.refreshNetworkInfo(MainActivityNetworkCallback.this.activity));
    }

    @Override
    public void onLost(@NonNull Network network) {
        activity.runOnUiThread(() -> MainActivity.refreshNetworkInfo(MainActivityNetworkCallback.this.activity));
    }
}
