package com.selvario.quran.utils;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.google.android.gms.ads.AdRequest;
import com.selvario.quran.R;

/**
 * Ad requests and the pacing of interstitials. The interval (minutes) and the per-network
 * switches come from the server through Utils.applyAdsJSON.
 */
public class AdsUtils {

    private static final String LAST_INTERSTITIAL_SHOWN = "lastInterstitialShown";
    private static final float DEFAULT_INTERVAL_MINUTES = 10;

    public static AdRequest getNewAdRequest(Context context) {
        return new AdRequest.Builder().build();
    }

    public static void saveInterstitialShownTime(Context context) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putLong(LAST_INTERSTITIAL_SHOWN, System.currentTimeMillis());
        editor.apply();
    }

    /**
     * True when ads are not blocked, the switch stored under prefKey is on, and the interval has
     * passed since the last interstitial.
     */
    public static boolean canShowInterstitial(Context context, String prefKey) {
        if (Constants.blockAds) return false;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (!prefs.getBoolean(prefKey, true)) return false;

        float minutes = prefs.getFloat(context.getString(R.string.interstitial_interval_key), DEFAULT_INTERVAL_MINUTES);
        long last = prefs.getLong(LAST_INTERSTITIAL_SHOWN, 0);
        return System.currentTimeMillis() - last >= (long) (minutes * 60000);
    }
}
