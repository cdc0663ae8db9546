// Stand-in for com.androidnetworking.AndroidNetworking (Fast Android Networking): GET requests
// read as text and file downloads, run with HttpURLConnection on a background thread, with the
// listeners called on the main thread.
//
// Setting: Java system property "content.server.base", e.g. "http://127.0.0.1:8099". When it is
// set, the scheme, host and port of every request URL are replaced by it; the path and query are
// kept. So "https://raw.githubusercontent.com/a/b?c" is fetched as "http://127.0.0.1:8099/a/b?c".
package com.androidnetworking;

import android.content.Context;

import com.androidnetworking.common.ANRequest;

public class AndroidNetworking {

    private AndroidNetworking() {
    }

    /** Nothing to set up: each request opens its own connection. */
    public static void initialize(Context context) {
    }

    public static ANRequest.Builder get(String url) {
        return new ANRequest.Builder(url, null, null);
    }

    public static ANRequest.Builder download(String url, String dirPath, String fileName) {
        return new ANRequest.Builder(url, dirPath, fileName);
    }
}
