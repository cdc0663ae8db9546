// Stand-in for com.google.android.gms.ads.AdRequest (Google Mobile Ads SDK): an ad request
// (it carries nothing in this stand-in).
package com.google.android.gms.ads;

public class AdRequest {
    public static final String DEVICE_ID_EMULATOR = "emulator";

    private AdRequest() {
    }

    public static class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
