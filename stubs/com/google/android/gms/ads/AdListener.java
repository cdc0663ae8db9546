// Stand-in for com.google.android.gms.ads.AdListener (Google Mobile Ads SDK): banner events, and
// the older API's onAdFailedToLoad(int).
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClicked() {
    }

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
