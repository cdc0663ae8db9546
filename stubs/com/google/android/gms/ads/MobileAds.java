// Stand-in for com.google.android.gms.ads.MobileAds (Google Mobile Ads SDK): keeps the
// request configuration; no ad network is contacted.
package com.google.android.gms.ads;

public class MobileAds {
    private static RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().build();

    private MobileAds() {
    }

    public static void setRequestConfiguration(RequestConfiguration requestConfiguration) {
        MobileAds.requestConfiguration = requestConfiguration;
    }
}
