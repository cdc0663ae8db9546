package com.selvario.quran.utils;

/**
 * Holder of the connectivity listener that DownloadService implements.
 */
public class ConnectivityReceiver {

    public interface ConnectivityReceiverListener {
        void onNetworkConnectionChanged(boolean isConnected);
    }
}
