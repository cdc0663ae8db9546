// Stand-in for com.flurry.android.FlurryAgent (Flurry Analytics SDK): sessions are neither
// recorded nor sent.
package com.flurry.android;

import android.content.Context;

public class FlurryAgent {

    private FlurryAgent() {
    }

    public static void onStartSession(Context context, String apiKey) {
    }

    public static void onEndSession(Context context) {
    }
}
