// Stand-in for com.google.android.gms.ads.AdRequest (Google Mobile Ads SDK): an ad request
// (it carries nothing in this stand-in).
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
