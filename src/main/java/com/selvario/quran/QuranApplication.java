/*
 * Sets up the whole process at startup. It stores itself in a static field for global lookup,
 * configures ads and the crash screen, and runs a one-time preference migration. It then
 * initializes Firebase and sura data on the main thread. Bookmarks, tajweed, cache cleanup,
 * networking setup and version bookkeeping are queued on a background AsyncTask. The default
 * SharedPreferences hold the first-run flag, language, last sura and ayat, and the
 * installed-version list that these steps read and write.
 */
package com.selvario.quran;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import androidx.multidex.MultiDex;
import androidx.preference.PreferenceManager;

import cat.ereza.customactivityoncrash.config.CaocConfig;

import com.androidnetworking.AndroidNetworking;
import com.selvario.quran.utils.Constants;
import com.selvario.quran.utils.Utils;
import com.selvario.quran.utils.helpers.BookmarkHelper;
import com.selvario.quran.utils.helpers.SuraHelper;
import com.selvario.quran.utils.helpers.TajweedHelper;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.firebase.FirebaseApp;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class QuranApplication extends Application {
    /**
     * Assigned only in onCreate; both static getters return null before that.
     */
    private static QuranApplication mInstance;

    public static QuranApplication getAppInstance() {
        return mInstance;
    }

    /**
     * Static entry used by the background task in onCreate to run the private saveAppVersion on a
     * given instance.
     */
    public static void saveAppVersionFor(QuranApplication application) {
        application.saveAppVersion();
    }

    public static synchronized QuranApplication getInstance() {
        return mInstance;
    }

    /**
     * Runs only while the "isFirstRun" preference is absent or true, and writes it false in the
     * same edit as the language. After that, every later launch skips the whole block.
     */
    private void onFirstRunV400() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        boolean isFirstRun = sharedPreferences.getBoolean("isFirstRun", true);
        if (isFirstRun) {
            Utils.log("onFirstRunV400");

            // move old bookmarks to resources dir
            BookmarkHelper.getInstance(this).moveOldBookmarksToResourcesDir(this);

            // Language precedence: a saved lang_key value beats the system locale. The result is
            // kept only if it equals default_lang_code or one of langvalues. For example, a system
            // locale "xx" with no saved value and no match in langvalues is replaced by the
            // default code.
            String defLang = Locale.getDefault().getLanguage();
            String[] languages = getResources().getStringArray(R.array.langvalues);
            String currentLang = sharedPreferences.getString(getString(R.string.lang_key), "nolang");
            if (!currentLang.equals("nolang")) defLang = currentLang;
            boolean langSupported = defLang.equals(getString(R.string.default_lang_code));
            for (int i = 0; i < languages.length && !langSupported; i++) {
                if (defLang.equals(languages[i])) {
                    langSupported = true;
                }
            }
            // -1 marks a value that was never stored.
            int lastSura = sharedPreferences.getInt(getString(R.string.last_sura_key), -1);
            int lastAyat = sharedPreferences.getInt(getString(R.string.last_ayat_key), -1);
            if (!langSupported) {
                defLang = getString(R.string.default_lang_code);
            }
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("isFirstRun", false);
            editor.putString(getString(R.string.lang_key), defLang);
            // if contains valid Sura and Ayat information, shift last opened Sura and Ayat by one
            if (lastSura > -1 && lastAyat > -1) {
                editor.putInt(getString(R.string.last_sura_key), lastSura + 1);
                editor.putInt(getString(R.string.last_ayat_key), lastAyat + 1);
            }
            // apply() writes in the background, but in-memory reads after it already see the new
            // values.
            editor.apply();
            Utils.log("first run, set language to: " + defLang);
        }
    }

    /**
     * Appends the current versionCode to a dash-terminated list, so "" becomes "412-" and later
     * "412-415-". If the package lookup fails, packageInfo stays null and nothing is stored.
     */
    private void saveAppVersion() {
        int versionCode = 0;
        PackageInfo packageInfo = null;
        try {
            packageInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageInfo != null) {
            versionCode = packageInfo.versionCode;
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            String installedVersionsList = sharedPreferences.getString(getString(R.string.installed_versions_key), "");
            if (!installedVersionsList.contains(versionCode + "-")) {
                String newList = installedVersionsList + versionCode + "-";
                Utils.log("saving list versions: " + newList);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString(getString(R.string.installed_versions_key), newList);
                editor.apply();
            }
        }
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs after super.attachBaseContext so secondary dex files are loaded before any class in
        // them is used.
        MultiDex.install(this);
    }

    /**
     * Resolves a string resource by its entry name. getIdentifier returns 0 for an unknown name,
     * and getString(0) then throws Resources.NotFoundException.
     */
    public String byIdName(String id) {
        int resId = getResources().getIdentifier(id, "string", getPackageName());
        return getString(resId);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        getCodeCacheDir().setReadOnly();

        // init ads with special config
        List<String> ids = new ArrayList<>();
        ids.add("B3EEABB8EE11C2BE770B684D95219ECB");
        ids.add("44145E1A599EF3BD5E316A0F5BCB408C");
        ids.add("9E03FBB9E65B289A86AFDC8C1C6B1C67");
        ids.add("8EBB066703B2EC37D9B335A5C1AC5576");
        ids.add("8C15429FC959EABDF5BDD9427372A3FF");
        ids.add("0B611880C6AB86B2DC8F7AF0D3724347");
        ids.add("07123CE9D8ADC103BDFD87E3AFB6A4AB");
        ids.add("8C6E2FA7AECA29A082AF080A7CBF3455");
        ids.add("73B4C96FF86FD920358BE627C074F9BA");
        ids.add("61845D8246801D618361EF88E4CBB496");
        ids.add("E6766611FC92E65D97BA40EDDD759873");
        ids.add("0C3EAD994EF4C5870750D5344AA72E8B");
        ids.add("887828EFB39206628138BF4C6C81B365");
        ids.add("C2F8A696378EC13ECF9C3673737EA591");

        // Ad requests from devices whose IDs are in this list are served as test ads.
        RequestConfiguration configuration =
                new RequestConfiguration.Builder()
                        .setTestDeviceIds(ids)
                        .build();
        MobileAds.setRequestConfiguration(configuration);

        // set activity trace restarts
        Utils.log("---starting application---");

        // Turns on the crash-restart screen library, showing the launcher icon as its image.
        CaocConfig.Builder.create()
                .enabled(true).backgroundMode(1)
                .errorDrawable(R.mipmap.ic_launcher)
                .apply();

        // Must be set before onFirstRunV400, SuraHelper and the background tasks, which reach the
        // app through mInstance or getAppInstance.
        mInstance = this;

        Utils.log("---starting onFirstRunV400---");
        onFirstRunV400();
        FirebaseApp.initializeApp(this);
        Utils.registerFirebasePush(this);
        // Sura info loads synchronously on the main thread, before any background work starts.
        SuraHelper.getInstance(mInstance).loadSurasInfo();

        // AsyncTask.execute uses the serial executor, so this task and the advertising-ID task
        // below run one after the other.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                BookmarkHelper.getInstance(getAppInstance()).getBookmarks(true);
                // initialize tajweed helper
                TajweedHelper.getInstance(getAppInstance());
                Utils.cleanCache(getAppInstance());
                AndroidNetworking.initialize(getApplicationContext());
                saveAppVersionFor(QuranApplication.this);
                Utils.log("--- QuranApplication finished asyncTask ---");
            }
        });
        Utils.log("---end of application creation---");

        AsyncTask.execute(new Runnable() {

            @Override
            public void run() {
                try
                {
                    // getAdvertisingIdInfo blocks and throws if called on the main thread, so it
                    // runs here. Each of the caught failures is ignored.
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
                    String gaid = adInfo != null ? adInfo.getId() : null;
                    Utils.log("GAID = " + gaid);
                }
                catch (IOException | GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException e)
                {
                }
            }
        });

        // Runs on the main thread right after the tasks are queued. The built-in product ID is
        // used when the preference is missing.
        Constants.CURRENT_REMOVE_ADS_SUBSCRIPTION_ID =  PreferenceManager.getDefaultSharedPreferences(this).getString(getString(R.string.remove_ads_id_key), "com.dimachcassiope.removeads1");
        Utils.log("QuranApplication, onCreate, CURRENT_REMOVE_ADS_SUBSCRIPTION_ID = " + Constants.CURRENT_REMOVE_ADS_SUBSCRIPTION_ID);
    }
}
