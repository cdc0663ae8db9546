// Stand-in for com.google.android.gms.ads.AdListener (Google Mobile Ads SDK): banner events, and
// the events of the older API's InterstitialAd (onAdFailedToLoad(int), onAdOpened, onAdClosed).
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

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
