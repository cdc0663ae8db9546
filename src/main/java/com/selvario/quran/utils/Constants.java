package com.selvario.quran.utils;

/**
 * App-wide ad and subscription state.
 */
public class Constants {

    /**
     * True while a valid remove-ads subscription is known. Written from billing callbacks on other
     * threads.
     */
    public static volatile boolean blockAds = false;

    public static final String[] REMOVE_ADS_SUBSCRIPTIONS_IDS = {"com.dimachcassiope.removeads1"};

    public static String CURRENT_REMOVE_ADS_SUBSCRIPTION_ID = REMOVE_ADS_SUBSCRIPTIONS_IDS[0];
}
