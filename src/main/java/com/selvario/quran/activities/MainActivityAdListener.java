/*
 * Banner ad listener for MainActivity. A failure to load is only logged. On a successful load, it
 * makes the ad container visible if it is hidden, then collapses the activity's toolbar one second
 * later.
 */
package com.selvario.quran.activities;

import android.os.Handler;
import android.view.View;

import androidx.annotation.NonNull;

import com.selvario.quran.utils.Utils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

class MainActivityAdListener extends AdListener {

    private final MainActivity activity;

    public MainActivityAdListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
        super.onAdFailedToLoad(loadAdError);
        Utils.log("adview banner: onAdFailedToLoad => " + loadAdError);
    }

    @Override
    public void onAdLoaded() {
        super.onAdLoaded();
        Utils.log("adview banner: onAdLoaded");
        if (MainActivity.getAdViewContainer(activity).getVisibility() != View.VISIBLE) {
            MainActivity.getAdViewContainer(activity).setVisibility(View.VISIBLE);
        }
        // The toolbar collapses 1000 ms after the ad is shown, posted to a Handler on the calling
        // thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                activity.collapseToolbar();
            }
        }, 1000);
    }
}
