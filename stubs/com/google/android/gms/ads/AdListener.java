// Stand-in for com.google.android.gms.ads.AdListener (Google Mobile Ads SDK): banner events.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClicked() {
    }

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
