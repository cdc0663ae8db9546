package com.selvario.quran.utils;

import android.app.Activity;
import android.content.Context;

import com.vorlonsoft.android.rate.AppRate;

/**
 * Rate-the-app prompt of the old home screen. The library keeps the count of launches and days; the
 * dialog comes after 5 days and 5 launches, and "later" asks again 15 days on.
 */
public class AppRater {

    public static void app_launched(Context context) {
        AppRate.with(context)
               .setInstallDays((byte) 5)
               .setLaunchTimes((byte) 5)
               .setRemindInterval((byte) 15)
               .setShowLaterButton(true)
               .monitor();
        AppRate.showRateDialogIfMeetsConditions((Activity) context);
    }
}
