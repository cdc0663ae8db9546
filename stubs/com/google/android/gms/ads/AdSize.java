// Stand-in for com.google.android.gms.ads.AdSize (Google Mobile Ads SDK): a banner size in dp.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    final int width, height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** Full given width; 50 dp high, or 90 dp from 728 dp wide. */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(width, width >= 728 ? 90 : 50);
    }
}
