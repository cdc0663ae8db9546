// Stand-in for com.google.android.gms.ads.InterstitialAd (Google Mobile Ads SDK before v20):
// loadAd always reports a loaded ad to the AdListener on the main thread; show displays nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        MAIN.post(() -> {
            if (adListener != null) adListener.onAdLoaded();
        });
    }

    public void show() {
    }
}
