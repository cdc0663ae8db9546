// Stand-in for com.androidnetworking.interfaces.DownloadListener (Fast Android Networking).
package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

public interface DownloadListener {
    void onDownloadComplete();

    void onError(ANError anError);
}
