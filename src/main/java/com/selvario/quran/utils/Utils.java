/*
 * Static helpers used across the app: preference lookups for language, theme, translation files
 * and transcription style; UI helpers for themes, bar colors, transitions, fonts and view
 * animations; and intents that open the store, a browser, mail or other apps. Server sync starts
 * in pullDataFromServer, which saves a time stamp and then starts three asynchronous fetches on a
 * background thread. Each reply is Base64 text wrapping JSON, which the process*JSON methods
 * decode and hand to ReciterHelper, TranslationHelper or the ad preferences. The reciter and
 * translation paths save the last payload that produced a non-empty list and fall back to it when
 * a fetch or decode fails. Shared state lives in the default SharedPreferences, the static tabFace
 * font cache, TranslationHelper.AVAILABLE_TRANSLATIONS and
 * Constants.CURRENT_REMOVE_ADS_SUBSCRIPTION_ID.
 */
package com.selvario.quran.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.transition.ChangeClipBounds;
import android.transition.ChangeImageTransform;
import android.transition.Transition;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.selvario.arabictranscription.mapping.AlaLcMapping;
import com.selvario.arabictranscription.mapping.ArabicChatMapping;
import com.selvario.arabictranscription.mapping.BengaliMapping;
import com.selvario.arabictranscription.mapping.Mapping;
import com.selvario.arabictranscription.mapping.RussianMapping;
import com.selvario.quran.QuranApplication;
import com.selvario.quran.R;
import com.selvario.quran.activities.SplashActivity;
import com.selvario.quran.pojo.audio.Playlist;
import com.selvario.quran.pojo.bookmarks.Bookmark;
import com.selvario.quran.pojo.preferences.TranslationFile;
import com.selvario.quran.pojo.quran.Ayat;
import com.selvario.quran.pojo.quran.Reciter;
import com.selvario.quran.services.PushMessageService;
import com.selvario.quran.utils.helpers.ReciterHelper;
import com.selvario.quran.utils.helpers.TranslationHelper;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static, and the only mutable field is the tabFace font cache, which lives as
 * long as the process.
 */
public class Utils {
    public static final String TAG = "ITNQ";
    /**
     * Folder name placed under the app's external files directory by getDefaultRep;
     * getResourcesRep nests RESOURCES_REP inside it, giving <external files
     * dir>/the_noble_quran/Resources.
     */
    private static final String DOWNLOAD_REP = "the_noble_quran";
    private static final String RESOURCES_REP = "Resources";
    /**
     * Used in both URL forms that getFacebookPageURL returns: appended to the web page address,
     * and used alone in the page link for older app versions.
     */
    private static final String FACEBOOK_PAGE_ID = "ExamplePage";
    /**
     * Font cache shared by every getFace call and indexed like getFace's asset list; the array is
     * created on the first call and its slots are filled lazily, one per requested index.
     */
    private static Typeface[] tabFace;

    public static boolean isKitkat() {
        return false;
    }

    public static boolean isAndroid5() {
        // API 21 is the level that introduced Window.setStatusBarColor and window content
        // transitions, which lollipopBarsTint and materialTransitions use.
        return isAtLeastVersion(Build.VERSION_CODES.LOLLIPOP);
    }

    public static void lollipopBarsTint(Activity act, int colorid) {
        // The status bar shows the color from setStatusBarColor only when the window draws system
        // bar backgrounds and is not translucent, so both flags are set before the color. colorid
        // is a color resource id that ContextCompat resolves.
        Window window = act.getWindow();

        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(ContextCompat.getColor(act, colorid));
    }

    public static void lollipopBarsTint(Activity act) {
        // isDarkTheme can also follow the system night mode, so the bar color tracks whatever
        // theme establishTheme applies.
        int color = Utils.isDarkTheme(act)?R.color.dark:R.color.colorPrimaryDark;

        lollipopBarsTint(act, color);
    }

    public static boolean isAtLeastVersion(int version) {
        return Build.VERSION.SDK_INT >= version;
    }


    public static void log(String msg) {
    }

    public static String getDefaultRep(Context context) {
        // getExternalFilesDir(null) is the app-specific external directory. If it is unavailable
        // it returns null, and string concatenation then yields a path that begins with the text
        // null.
        File f = context.getExternalFilesDir(null);

        return f + File.separator + DOWNLOAD_REP;
    }

    public static String getResourcesRep(Context context) {
        String rep = getDefaultRep(context);

        return rep + File.separator + RESOURCES_REP;
    }

    public static String getDeviceLang() {
        // Reads the system resources, not the app's, so it reports the device language even after
        // changeGlobalLang has replaced the app locale.
        return Resources.getSystem().getConfiguration().locale.getLanguage();
    }

    public static void changeGlobalLang(Activity activity) {

        // When the language option preference is on, which is its default, the stored app language
        // is used, or the default code if none is stored. When it is off, the device language is
        // used. Either code then goes through the two-argument overload.
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
        String lang;
        if(settings.getBoolean(activity.getString(R.string.lang_option_key), true)) {
            String defaultLang = activity.getString(R.string.default_lang_code);

            lang = settings.getString(activity.getString(R.string.lang_key), defaultLang);
        } else lang = Utils.getDeviceLang();
        changeGlobalLang(activity,lang);
    }

    public static String arabicNumeral(int num) {
        // Each digit character is replaced by the table entry at index c - '0'; other characters,
        // such as the minus sign of a negative number, are copied unchanged. For example 125
        // becomes three Arabic-Indic digits in the same order, and -7 keeps its leading minus.
        char[] smap = {'٠', '١', '٢', '٣', '٤', '٥', '٦', '٧', '٨', '٩'};

        StringBuilder sb = new StringBuilder();
        String input = String.valueOf(num);
        for (int i = 0; i < input.length(); i++)
            if (Character.isDigit(input.charAt(i)))
                sb.append(smap[input.charAt(i) - '0']);
            else
                sb.append(input.charAt(i));

        return sb.toString();
    }

    public static String bengaliNumeral(int num) {
        // Same digit-by-digit mapping as arabicNumeral, with Bengali digits in the table.
        char[] smap = {'০', '১', '২', '৩', '৪', '৫', '৬', '৭', '৮', '৯'};

        StringBuilder sb = new StringBuilder();
        String input = String.valueOf(num);
        for (int i = 0; i < input.length(); i++)
            if (Character.isDigit(input.charAt(i)))
                sb.append(smap[input.charAt(i) - '0']);
            else
                sb.append(input.charAt(i));

        return sb.toString();
    }

    public static Typeface getFace(Context context, int pos) {
        // Positions in this array are the indexes that getFaceFromName produces and that tabFace
        // caches.
        String[] typefaces = {"fonts/1.ttf", "fonts/2.ttf", "fonts/3.ttf", "fonts/4.ttf", "fonts/gabrielle.ttf",
                "fonts/mangal.ttf", "fonts/paknastaleeq.ttf", "fonts/solaimanlipisaif.ttf"
        };

        Typeface face;
        // On the first call the cache array is created, then only the requested slot is loaded. A
        // failed load stores sans-serif in that slot, so later calls return it without retrying
        // the asset.
        if (tabFace == null) {
            log("initializing faces...");
            tabFace = new Typeface[typefaces.length];
            // An out-of-range index on the first call still leaves the array created but empty, so
            // the next call takes the lazy-loading branch below.
            if (pos < 0 || pos >= tabFace.length) return Typeface.SANS_SERIF;
            try {
                tabFace[pos] = Typeface.createFromAsset(context.getAssets(), typefaces[pos]);
            }
            catch(Exception e) {
                log("Exception creating font: "+e);
                tabFace[pos] = Typeface.SANS_SERIF;
            }

            face = tabFace[pos];
        }else {
            // An out-of-range index, such as the -1 from getFaceFromName for an unknown name,
            // yields sans-serif, as it does on the first load.
            if(pos<0 || pos>= tabFace.length) face = Typeface.SANS_SERIF;
            else {
                // Slots are loaded on first use. This load is not inside a try, so an asset
                // failure here reaches the caller.
                if (tabFace[pos] == null) {
                    tabFace[pos] = Typeface.createFromAsset(context.getAssets(), typefaces[pos]);
                }
                face = tabFace[pos];
            }
        }
        return face;
    }

    /**
     * True only for ar or fa. Unlike the languages showTranscription leaves out, ur is not included here.
     */
    public static boolean isTitleArabic(Context context){
        String selectedLang = Utils.getSelectedLang(context);

        return selectedLang.equals("ar") || selectedLang.equals("fa");
    }

    public static Typeface getFaceFromName(Context context, String fontName) {
        // fontName must not be null, because a switch on a null String throws
        // NullPointerException. Two spellings each map to indexes 6 and 7, so either stored file
        // name resolves to the same cached face.
        int id;
        switch (fontName){
            case "1.ttf":
                id = 0;
                break;
            case "2.ttf":
                id = 1;
                break;
            case "3.ttf":
                id = 2;
                break;
            case "4.ttf":
                id = 3;
                break;
            case "gabrielle.ttf":
                id = 4;
                break;
            case "mangal.ttf":
                id = 5;
                break;
            case "paknastaleeq.ttf":
                id = 6;
                break;
            case "Pak_Nastaleeq.ttf":
                id = 6;
                break;
            case "solaimanlipisaif.ttf":
                id = 7;
                break;
            case "SolaimanLipiSaif.ttf":
                id = 7;
                break;
            default:
                id = -1;
        }
        return getFace(context, id);
    }

    public static boolean isServiceRunning(Class<?> serviceClass) {
        // Compares fully qualified class names against the running-services list. It reads the
        // system service from the QuranApplication instance, so it needs no Context argument but
        // does need the application object to exist.
        ActivityManager manager = (ActivityManager) QuranApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);

        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    @SuppressLint("NewApi")
    public static boolean copyToClipboard(Context context, String msg) {

        // The clip's label is the app name. Any exception, such as a missing clipboard service,
        // yields false instead of propagating; true means setPrimaryClip returned normally.
        boolean ret = false;

        try {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText(context.getResources().getString(R.string.app_name), msg);
            clipboard.setPrimaryClip(clip);
            ret = true;
        } catch (Exception e) {

        }

        return ret;
    }

    public static List<TranslationFile> decodeTranslationsJSON(String json, Context context) {
        // The input is Base64 text wrapping a UTF-8 JSON array of objects with url, translator and
        // filename. Entries that TranslationHelper cannot turn into a TranslationFile are skipped,
        // so the list can be empty. Null comes back for an empty array or any decode, parse or
        // missing-field error. Unlike processTranslationsJSON, it neither sorts nor stores
        // anything.
        try {
            byte[] data = json.getBytes("UTF-8");
            byte[] decoded = Base64.decode(data, Base64.DEFAULT);
            JSONArray jArray = new JSONArray(new String(decoded, "UTF-8"));

            if (jArray.length() > 0) {
                ArrayList<TranslationFile> files = new ArrayList<>(jArray.length());

                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject jObj = jArray.getJSONObject(i);

                    String url = jObj.getString("url");
                    String translator = jObj.getString("translator");
                    String filename = jObj.getString("filename");
                    TranslationFile translationFile = TranslationHelper.getInstance(context).convertFilenameToTranslationFile(url, filename, context);
                    if (translationFile != null) {
                        translationFile.setTranslatorName(translator);

                        files.add(translationFile);
                    }
                }
                return files;
            }
        } catch (Exception e) {}

        return null;
    }

    public static Object deepClone(Object o) {
        // Copies by serializing into an in-memory byte array and reading it back, so o and every
        // object it reaches must be Serializable; any failure returns null. The result is a new
        // object graph, and transient fields come back with their default values.
        Object clon = null;

        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);

            oos.writeObject(o);

            ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());

            ObjectInputStream ois = new ObjectInputStream(bais);

            clon = ois.readObject();
        }catch(Exception e) {
            log("deepClone error: "+e);
        }

        return clon;
    }

    public static String getFacebookPageURL(Context context) {
        // Asks the package manager for the installed app's version code. At or above the
        // threshold, a facewebmodal link wrapping the web URL is returned; below it, a page link
        // built from the page id. If the app is missing, NameNotFoundException leads to the plain
        // web URL.
        PackageManager packageManager = context.getPackageManager();
        String FACEBOOK_URL = "https://www.facebook.com/"+FACEBOOK_PAGE_ID;
        try {
            int versionCode = packageManager.getPackageInfo("com.facebook.katana", 0).versionCode;
            if (versionCode >= 3002850) { //newer versions of fb app
                return "fb://facewebmodal/f?href=" + FACEBOOK_URL;
            } else { //older versions of fb app
                return "fb://page/" + FACEBOOK_PAGE_ID;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return FACEBOOK_URL; //normal web url
        }
    }

    public static ArrayList<Ayat> getRandomAyatsSelection(){
        // Builds a fresh list of 42 pairs, in this order, on every call; the pair (19,96) appears
        // three times.
        ArrayList<Ayat> arr = new ArrayList<>();
        Ayat ay;

        ay = new Ayat(19,96);
        arr.add(ay);
        ay = new Ayat(55,60);
        arr.add(ay);
        ay = new Ayat(3,31);
        arr.add(ay);
        ay = new Ayat(25,63);
        arr.add(ay);
        ay = new Ayat(2,153);
        arr.add(ay);
        ay = new Ayat(25,71);
        arr.add(ay);
        ay = new Ayat(41,34);
        arr.add(ay);
        ay = new Ayat(19,96);
        arr.add(ay);
        ay = new Ayat(2,188);
        arr.add(ay);
        ay = new Ayat(2,286);
        arr.add(ay);
        ay = new Ayat(99,7);
        arr.add(ay);
        ay = new Ayat(57,4);
        arr.add(ay);
        ay = new Ayat(23,118);
        arr.add(ay);
        ay = new Ayat(23,78);
        arr.add(ay);
        ay = new Ayat(5,8);
        arr.add(ay);
        ay = new Ayat(2,177);
        arr.add(ay);
        ay = new Ayat(4,86);
        arr.add(ay);
        ay = new Ayat(7,199);
        arr.add(ay);
        ay = new Ayat(24,22);
        arr.add(ay);
        ay = new Ayat(17,34);
        arr.add(ay);
        ay = new Ayat(2,186);
        arr.add(ay);
        ay = new Ayat(40,57);
        arr.add(ay);
        ay = new Ayat(16,90);
        arr.add(ay);
        ay = new Ayat(16,91);
        arr.add(ay);
        ay = new Ayat(17,25);
        arr.add(ay);
        ay = new Ayat(11,114);
        arr.add(ay);
        ay = new Ayat(16,125);
        arr.add(ay);
        ay = new Ayat(31,14);
        arr.add(ay);
        ay = new Ayat(49,11);
        arr.add(ay);
        ay = new Ayat(49,12);
        arr.add(ay);
        ay = new Ayat(24,35);
        arr.add(ay);
        ay = new Ayat(49,13);
        arr.add(ay);
        ay = new Ayat(41,51);
        arr.add(ay);
        ay = new Ayat(10,99);
        arr.add(ay);
        ay = new Ayat(36,83);
        arr.add(ay);
        ay = new Ayat(2,256);
        arr.add(ay);
        ay = new Ayat(2,152);
        arr.add(ay);
        ay = new Ayat(3,103);
        arr.add(ay);
        ay = new Ayat(19,96);
        arr.add(ay);
        ay = new Ayat(27,62);
        arr.add(ay);
        ay = new Ayat(2,255);
        arr.add(ay);
        ay = new Ayat(94,5);
        arr.add(ay);

        return arr;
    }

    public static void materialTransitions(Activity act){
        // The enter transition is ChangeClipBounds and the return transition is
        // ChangeImageTransform, each 700 ms. They are set on the activity's window, so only
        // transitions that start after this call use them.
        Transition enterTransition = new ChangeClipBounds();
        enterTransition.setDuration(700);

        act.getWindow().setEnterTransition(enterTransition);

        Transition exitTransition = new ChangeImageTransform();
        exitTransition.setDuration(700);

        act.getWindow().setReturnTransition(exitTransition);
    }


    public static void notMaterialTransitions(Activity act){
        // Sets the same transitions and durations as materialTransitions.
        Transition enterTransition = new ChangeClipBounds();
        enterTransition.setDuration(700);

        act.getWindow().setEnterTransition(enterTransition);

        Transition exitTransition = new ChangeImageTransform();
        exitTransition.setDuration(700);

        act.getWindow().setReturnTransition(exitTransition);
    }

    public static ArrayList<Playlist> getDefaultPlaylists(Context cntx){
        Ayat fromAyah;
        Ayat toAyah;
        Playlist playlist = null;
        Playlist.PlaylistItem item;
        // Three playlists at fixed positions 0, 1 and 2, each holding one item that spans two Ayat
        // positions; the third PlaylistItem argument is 3 for the first playlist and 1 for the
        // others. Titles come from string resources, so they follow the current locale, and each
        // creation date is the time of the call.
        ArrayList<Playlist> arr = new ArrayList<>(3);

        fromAyah = new Ayat(112,1);
        toAyah = new Ayat(114,6);
        item = new Playlist.PlaylistItem(fromAyah,toAyah,3);
        playlist = new Playlist(item);

        playlist.setTitle(cntx.getString(R.string.al_muawwidhatayn));
        // parseColor accepts #RRGGBB and returns an opaque color; a malformed string would make it
        // throw IllegalArgumentException.
        playlist.setColor(Color.parseColor("#E0F8E6"));
        playlist.setDateCreated(System.currentTimeMillis());

        arr.add(0,playlist);

        fromAyah = new Ayat(2,255);
        toAyah = new Ayat(2,255);
        item = new Playlist.PlaylistItem(fromAyah,toAyah,1);
        playlist = new Playlist(item);

        playlist.setTitle(cntx.getString(R.string.ayat_al_kursi));
        playlist.setColor(Color.parseColor("#F5F6CE"));
        playlist.setDateCreated(System.currentTimeMillis());

        arr.add(1,playlist);

        fromAyah = new Ayat(1,1);
        toAyah = new Ayat(1,7);
        item = new Playlist.PlaylistItem(fromAyah,toAyah,1);
        playlist = new Playlist(item);

        playlist.setTitle(cntx.getString(R.string.al_fatiha));
        playlist.setColor(Color.parseColor("#EFF2FB"));
        playlist.setDateCreated(System.currentTimeMillis());

        arr.add(2,playlist);

        return arr;
    }


    public static String getSelectedLang(Context context){
        // Returns the stored app language, or the default code resource when none is stored.
        // isTitleArabic, showTranscription and getTranscriptionIndex compare this value with
        // two-letter codes.
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        String defaultLang = context.getString(R.string.default_lang_code);

        return settings.getString(context.getString(R.string.lang_key), defaultLang);
    }

    private static void processAdsJSON(String json, Context context){
        // The payload is Base64 text wrapping a UTF-8 JSON object. duration, enable_ironSource,
        // enable_admob_interstitials and remove_ads_id are all required; a missing or wrongly
        // typed field throws JSONException before any preference is written, so the previous
        // settings stay in place.
        try {
            byte[] data = json.getBytes("UTF-8");
            byte[] decoded = Base64.decode(data, Base64.DEFAULT);

            json = new String(decoded, "UTF-8");
            JSONObject jsonObject = new JSONObject(json);
            double d = jsonObject.getDouble("duration");
            boolean ironsource = jsonObject.getBoolean("enable_ironSource");
            boolean useAdmobInterstitials = jsonObject.getBoolean("enable_admob_interstitials");
            String removeAdID = jsonObject.getString("remove_ads_id");

            log("ads json: "+jsonObject);

            // keep the interval between 5 and 60
            d = d<5?5:d;
            // Together with the line above, this clamps the interval: 3 becomes 5, 90 becomes 60
            // and 20.5 stays 20.5. The value is later stored as a float.
            d = d>60?60:d;

            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

            boolean isRemoveAdIdAvailable = false;

            // The trimmed server id is accepted only if it equals one of
            // Constants.REMOVE_ADS_SUBSCRIPTIONS_IDS; otherwise a fixed default id replaces it. An
            // accepted id is stored as received, without the trim.
            for(String isid: Constants.REMOVE_ADS_SUBSCRIPTIONS_IDS){
                if(isid.equals(removeAdID.trim())) isRemoveAdIdAvailable = true;
            }

            if(!isRemoveAdIdAvailable) {
                log("processAdsJSON  = !isRemoveAdIdAvailable: "+removeAdID+" -- using default");
                removeAdID = "com.dimachcassiope.removeads1"; //using default
            }else {log("processAdsJSON  = isRemoveAdIdAvailable: "+removeAdID);}

            // All four values go through one editor. apply() updates the in-memory preferences at
            // once and writes to disk in the background, so readers in this process see the new
            // values immediately.
            SharedPreferences.Editor editor = settings.edit();

            editor.putFloat(context.getString(R.string.interstitial_interval_key),(float)d);
            editor.putBoolean(context.getString(R.string.show_ironsource_key),ironsource);
            editor.putBoolean(context.getString(R.string.show_admob_interstitial_key),useAdmobInterstitials);
            editor.putString(context.getString(R.string.remove_ads_id_key),removeAdID);
            editor.apply();

            // The static id is updated as well, so code that reads Constants sees the new id
            // without reading preferences.
            Constants.CURRENT_REMOVE_ADS_SUBSCRIPTION_ID = removeAdID;

        } catch (UnsupportedEncodingException | JSONException e) {
            log("processAdsJSON exception: "+e);

        } catch (Exception e) {
            log("updateTranslationsDownloadServerURL exception: "+e);
        }
    }

    public static void applyAdsJSON(String json, Context context){
        processAdsJSON(json, context);
    }

    public static void pullDataFromServer(final Context context){
        // pulldataTime holds the last pull time in epoch milliseconds, or 0 if no pull has
        // happened. A pull runs whenever the current time is not earlier than that stamp.
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        long lastTime = settings.getLong("pulldataTime", 0);
        long currentTime = System.currentTimeMillis();

        log("pullDataFromServer currentInterval = 0 minutes");
        double currentInterval = currentTime- lastTime;
        log("pullDataFromServer can pull data? "+(currentInterval >= 0));

        if (currentInterval >= 0) {
            // The new stamp is saved before the requests start, whether or not they later succeed.
            SharedPreferences.Editor editor = settings.edit();
            editor.putLong("pulldataTime", currentTime);
            editor.apply();

            // AsyncTask.execute runs the runnable on a background thread. The three update methods
            // only enqueue network requests whose callbacks arrive later, so the final log call
            // runs before any response is applied. Each method receives the application context,
            // so no Activity is held by the callbacks.
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    updateRecitersServer(context.getApplicationContext());
                    updateTranslationsDownloadServerURL(context.getApplicationContext());
                    updateInterstitialsInterval(context.getApplicationContext());
                    log("finished retrieving server data");
                }
            });
        }else{
            // Converts the negative gap to hours, at 60*60*1000 ms per hour, and takes it modulo
            // 24 for the log text.
            log("pullDataFromServer remaining "+((0 - currentInterval)/(60*60*1000))%24+" hours before being able to pull data");
        }
    }

    public static String getTimeString(long timeMillis){
        // Subtracts the zone offset in effect now, not the offset at timeMillis, then formats with
        // Date.toLocaleString. With an offset of +2 hours, a timeMillis whose local time is 14:00
        // prints as 12:00, which is the UTC wall-clock time rendered in local format.
        Calendar calendar = Calendar.getInstance();
        int offset = calendar.getTimeZone().getOffset(calendar.getTimeInMillis());
        calendar.setTime(new Date(timeMillis - offset));

        return calendar.getTime().toLocaleString();
    }

    public static boolean isFullscreen(Context context){
        // Defaults to false when the preference was never set.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean(context.getString(R.string.fullscreen_key), false);
    }

    public static boolean isFastScroll(Context context){
        // Defaults to true, so fast scrolling stays on until the user turns it off.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean(context.getString(R.string.fastscroll_key), true);
    }

    public static int getPlaylistViewType(Context context){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        // Defaults to 0 when the preference was never set.
        return preferences.getInt(context.getString(R.string.playlist_view_type_key), 0);
    }

    public static int getTranscriptionIndex(Context context){
        // The default index depends on the app language: 3 for ru and 4 for bn, which
        // getTranscriptionMapping turns into RussianMapping and BengaliMapping. Any other language
        // defaults to 0, for which getTranscriptionMapping returns null. The stored value is a
        // string, and a non-numeric one makes parseInt throw NumberFormatException.
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        String lang = Utils.getSelectedLang(context);
        String defIdx = "0";

        defIdx = lang.equals("ru")?"3":defIdx;
        defIdx = lang.equals("bn")?"4":defIdx;

        return Integer.parseInt(settings.getString(context.getString(R.string.transcription_style_key), defIdx));
    }


    public static boolean isDarkTheme(Context context){
        // The preference is stored as a string. 1 forces dark, 0 forces light, and any other
        // number follows the night-mode bits of the current configuration. A non-numeric value, or
        // any other exception, gives false, which means the light theme.
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

        try {
            String modeTypeString = settings.getString(context.getString(R.string.dark_theme_key),
                    "0");
            int modeType = Integer.parseInt(modeTypeString);
            if(modeType == 1) return true;
            else if(modeType == 0) return false;
            else{
                int nightModeFlags =
                        context.getResources().getConfiguration().uiMode &
                                Configuration.UI_MODE_NIGHT_MASK;
                if (nightModeFlags == Configuration.UI_MODE_NIGHT_YES) {

                    return true;

                }
            }

        } catch (Exception e){}

        return false;
    }

    public static boolean isGooglePlayServicesAvailable(Context context) {
        // True only for ConnectionResult.SUCCESS; states such as update required or service
        // disabled count as unavailable.
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }

    public static boolean isNetworkAvailable(Context context) {
        // Looks only at the active network's transports: Wi-Fi, cellular or Ethernet give true.
        // Any other transport, no active network, a missing service or an exception gives false.
        // It does not check that the network reaches the internet, and getActiveNetwork requires
        // API 23.
        try {
            ConnectivityManager connectivityManager = 
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            if (connectivityManager == null) return false;

            Network activeNetwork = connectivityManager.getActiveNetwork();

            if (activeNetwork == null) return false;

            NetworkCapabilities capabilities = 
                connectivityManager.getNetworkCapabilities(activeNetwork);

            if (capabilities != null) {
                return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET);
            }
            return false;
        } catch (Exception e) {
            log("Error checking network availability: " + e.getMessage());
            return false;
        }
    }

    public static boolean isExternalStorageGranted(Context context){
        // Checks only the WRITE_EXTERNAL_STORAGE runtime permission.
        int statusCode = ContextCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        return statusCode == PackageManager.PERMISSION_GRANTED;
    }

    public static String getSelectedTranslationFileName(Context context) {
        // A stored, non-empty name that TranslationHelper reports as unusable is replaced by the
        // default translation file, saved and returned. In every other case, including no stored
        // name, the result comes from TranslationHelper.getCurrentTranslationFile rather than from
        // the stored string.
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        String ret = settings.getString(context.getString(R.string.current_file_translation_key), "");

        if(!ret.equals("") && !TranslationHelper.getInstance(context).isTranslationUsable(ret)){
            ret = context.getString(R.string.default_translation_file);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(context.getString(R.string.current_file_translation_key), ret);
            editor.apply();
        }else ret = TranslationHelper.getInstance(context).getCurrentTranslationFile(context);

        return ret;
    }

    public static void establishTheme(Activity activity) {
        // setTheme affects only views inflated afterwards, so this must run before setContentView.
        // SplashActivity gets the splash variants; every other activity gets the regular dark or
        // light theme.
        boolean dark = isDarkTheme(activity);

        int themeId;
        if(activity instanceof SplashActivity){
            if(dark) themeId = R.style.DarkSplashTheme;
            else themeId = R.style.LightSplashTheme;
        }else{
            if(dark) themeId = R.style.DarkTheme;
            else themeId = R.style.LightTheme;
        }
        activity.setTheme(themeId);
    }

    public static boolean showTranscription(Context context){
        // False for ar, ur and fa, and true for every other code, including unknown ones.
        String selectedLang = Utils.getSelectedLang(context);

        return !selectedLang.equals("ar") && !selectedLang.equals("ur") && !selectedLang.equals("fa");
    }

    public static void openPlayStoreForApp(Context context, String appPackageName){
        // Tries the market scheme first, which the store app handles. If no activity handles it,
        // the web store page is opened instead. An ActivityNotFoundException from that second call
        // is not caught here.
        try {

            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    public static void openPrivacyPolicy(Context context){
        // Opens a fixed policy page through ACTION_VIEW, which the system routes to a browser.
        String appPackageName = context.getApplicationContext().getPackageName();
        String link = "https://quran-app.example/privacy-islam-the-noble-quran.html";
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        context.startActivity(browserIntent);
    }

    public static void applySavedReciters(Context context) {
        // Re-applies the last stored reciter payload, or the bundled default if none was ever
        // stored.
        processSavedRecitersJSON(context);
    }

    private static void processRecitersJSON(String json, Context context) {
        // A null json does nothing. Otherwise the Base64-decoded JSON array becomes Reciter
        // objects. Each element needs key, name, arabicname and url, and a missing field throws
        // JSONException, which abandons the whole payload. Any failure, and also an empty array,
        // leads to processSavedRecitersJSON.
        JSONArray jArray;
        JSONObject jObj;

        if(json!=null){
            try {
                byte[] data = Base64.decode(json.getBytes("UTF-8"), Base64.DEFAULT);
                String decoded = new String(data, "UTF-8");

                jArray = new JSONArray(decoded);

                ArrayList<Reciter> recs = new ArrayList<>(jArray.length());

                if(jArray.length()>0) {
                    log("reciter json array len = "+jArray.length());
                    for (int i = 0; i < jArray.length(); i++) {
                        jObj = jArray.getJSONObject(i);

                        String rid = jObj.getString("key");
                        String name = jObj.getString("name");
                        String arabicname = jObj.getString("arabicname");
                        String url = jObj.getString("url");

                        Reciter reciter = new Reciter(rid, name, arabicname, url);

                        recs.add(reciter);
                    }

                    if(recs.size()>0) {
                        // Sorted by name ignoring case, so alpha, Beta and gamma stay in that
                        // order. The entry built from the tts_key string is inserted at index 0
                        // after sorting, so it always heads the list.
                        Collections.sort(recs,new Comparator<Reciter>() {
                            @Override
                            public int compare(Reciter reciter, Reciter t1) {
                                return reciter.getName().compareToIgnoreCase(t1.getName());
                            }
                        });

                        String key = context.getString(R.string.tts_key);
                        recs.add(0, new Reciter(key, key, true, context));

                        // Only a payload that produced at least one reciter reaches ReciterHelper.
                        // It is then saved, in its Base64 form, as the last good payload for later
                        // fallback.
                        ReciterHelper.getInstance(context).setReciters(recs);

                        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putString(context.getString(R.string.last_base64_reciters_key), json);
                        editor.apply();
                    }

                }else processSavedRecitersJSON(context);
            } catch (UnsupportedEncodingException  e) {
                log("updateRecitersServer exception: "+e);

                processSavedRecitersJSON(context);

            } catch (JSONException e) {
                log("updateRecitersServer exception: "+e);

                processSavedRecitersJSON(context);

            } catch (Exception e){
                log("updateRecitersServer exception: "+e);

                processSavedRecitersJSON(context);
            }
        }
    }

    private static void processSavedRecitersJSON(Context context) {
        // The bundled default_reciters_base64 string is used when no payload was ever saved; a
        // stored empty string stops here without applying anything.
        String def = context.getString(R.string.default_reciters_base64);

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

        String last = settings.getString(context.getString(R.string.last_base64_reciters_key), def);

        if(!last.equals("")) {
            processRecitersJSON(last, context);
        }
    }

    public static void applyRecitersJSON(String json, Context context) {

        processRecitersJSON(json, context);
    }

    public static void applySavedTranslations(Context context) {
        // Re-applies the last stored translations payload; nothing happens if none is stored.
        processSavedTranslationsJSON(context);
    }

    private static void processTranslationsJSON(String json, Context context) {
        // Uses the same Base64-wrapped JSON array format as decodeTranslationsJSON. When at least
        // one entry converts, the list is sorted by language code, ignoring case, and replaces
        // TranslationHelper.AVAILABLE_TRANSLATIONS, and the payload is stored. An empty array, or
        // one with no convertible entry, changes nothing.
        JSONArray jArray;
        JSONObject jObj;

        try {
            byte[] data = json.getBytes("UTF-8");
            byte[] decoded = Base64.decode(data, Base64.DEFAULT);
            int i = 0;

            String decodedJson = new String(decoded, "UTF-8");

            jArray = new JSONArray(decodedJson);

            if (jArray.length() > 0) {
                ArrayList<TranslationFile> files = new ArrayList<>(jArray.length());

                for (i = 0; i < jArray.length(); i++) {
                    jObj = jArray.getJSONObject(i);

                    String url = jObj.getString("url");
                    String translator = jObj.getString("translator");
                    String filename = jObj.getString("filename");
                    TranslationFile translationFile = TranslationHelper.getInstance(context).convertFilenameToTranslationFile(url, filename, context);
                    if (translationFile != null) {
                        translationFile.setTranslatorName(translator);

                        files.add(translationFile);
                    }
                }
                if(files.size()>0) {
                    Collections.sort(files,(object1, object2) ->
                                              object1.getLangCode().compareToIgnoreCase(object2.getLangCode()));
                    TranslationHelper.AVAILABLE_TRANSLATIONS = files;

                    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
                    String prev = settings.getString(context.getString(R.string.last_base64_translations_key), "");
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString(context.getString(R.string.last_base64_translations_key), json);
                    // A payload that differs from the stored one sets the new-translations dialog
                    // flag and keeps the old payload under the previous key. An identical payload,
                    // as on a repeat fetch, leaves the flag and the previous key untouched.
                    if(!prev.equals(json)) {
                        editor.putBoolean(context.getString(R.string.show_new_translations_available_dialog_key), true);
                        editor.putString(context.getString(R.string.previous_base64_translations_key), prev);
                    }
                    editor.apply();
                }

            }
        } catch (UnsupportedEncodingException  e) {
            // Same recovery as the parse-error branch below.
            log("updateTranslationsDownloadServerURL exception: "+e);
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
            String last = settings.getString(context.getString(R.string.last_base64_translations_key), "");

            if(last.equals(json)){
                SharedPreferences.Editor editor = settings.edit();
                editor.putString(context.getString(R.string.last_base64_translations_key), "");
                editor.apply();
            }else {
                processSavedTranslationsJSON(context);
            }

        } catch (JSONException | IllegalArgumentException e) {
            // Base64.decode throws IllegalArgumentException on malformed input, so that lands here
            // too. If the failing payload is the stored one, it is cleared to empty so that
            // processSavedTranslationsJSON skips it. Otherwise the stored payload is applied
            // instead, so a bad download keeps the last good list.
            log("updateTranslationsDownloadServerURL exception: "+e);

            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
            String last = settings.getString(context.getString(R.string.last_base64_translations_key), "");

            if(last.equals(json)){
                SharedPreferences.Editor editor = settings.edit();
                editor.putString(context.getString(R.string.last_base64_translations_key), "");
                editor.apply();
            }else {
                processSavedTranslationsJSON(context);
            }

        } catch (Exception e){
            log("updateTranslationsDownloadServerURL exception: "+e);
        }
    }

    public static String getSelectedSecondaryTranslationFileName(Context context) {
        // -1 means no secondary translation. A stored, non-empty name that is not usable is
        // replaced by -1 and saved; otherwise the value comes from
        // TranslationHelper.getSecondaryTranslationFile.
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        String ret = settings.getString(context.getString(R.string.secondary_file_translation_key), "");

        log("getSelectedSecondaryTranslationFileName fileName = "+ret);
        if(!ret.equals("") && !TranslationHelper.getInstance(context).isTranslationUsable(ret)){
            ret = "-1";
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(context.getString(R.string.secondary_file_translation_key), ret);
            editor.apply();
        }else {
            ret = TranslationHelper.getInstance(context).getSecondaryTranslationFile(context);
        }
        log("getSelectedSecondaryTranslationFileName return fileName = "+ret);

        return ret;
    }

    private static void processSavedTranslationsJSON(Context context) {
        // Unlike the reciters, translations have no bundled default: with nothing stored,
        // AVAILABLE_TRANSLATIONS keeps its current value.
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        String last = settings.getString(context.getString(R.string.last_base64_translations_key), "");

        if(!last.equals("")) {
            processTranslationsJSON(last, context);
        }
    }

    public static String getSecondaryLang(Context context){
        // -1 is the stored value for no secondary language, which isSecondaryLangAvailable tests.
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return settings.getString(context.getString(R.string.secondary_lang_key), "-1");
    }

    public static boolean isSecondaryLangAvailable(Context context){
        String lang = Utils.getSecondaryLang(context);

        return !lang.equals("-1");
    }

    public static Spanned htmlize(String txt){
        // Null becomes an empty Spanned instead of an exception. The two-argument Html.fromHtml
        // exists only from API 24.
        if(txt == null) txt = "";

        return Html.fromHtml(txt, Html.FROM_HTML_MODE_LEGACY);
    }

    public static void openBrowser(Context context, String link){
        if(link != null && !link.equals("")) {
            if (!link.startsWith("http://") && !link.startsWith("https://"))
                link = "http://" + link;
            try {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                context.startActivity(browserIntent);
            } catch (Exception e) {
                Toast.makeText(context, "no browser found", Toast.LENGTH_LONG).show();
            }
        }
    }

    public static void openPlayStore(Context context){
        // Opens the publisher search in the store app. If that app is missing, the web search is
        // started only when some activity resolves it, so nothing happens on a device with
        // neither.
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://search?q=pub:example.publisher")));
        } catch (ActivityNotFoundException anfe) {
            String url = "https://play.google.com/store/search?q=pub:example.publisher";
            Intent i = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(url));
            if (i.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(i);
            }
        }
    }

    public static void showContactUsDialog(Context context){
        // Uses the framework AlertDialog with a theme chosen by isDarkTheme. The send button opens
        // a mail chooser addressed to the contact string resource, with the app name and build
        // details in the subject.
        boolean isDarkTheme = Utils.isDarkTheme(context) ;
        int alertDialogTheme = isDarkTheme?R.style.AlertDialogDarkTheme:R.style.AlertDialogLightTheme;
        android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(context, alertDialogTheme);
        alert.setTitle(context.getResources().getString(R.string.contact_title));
        alert.setMessage(context.getResources().getString(R.string.contact_text));

        alert.setPositiveButton(context.getResources().getString(R.string.send), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Stays -- when the package info cannot be read; otherwise it becomes a suffix of
                // the form (v.<versionName> build <versionCode> API <sdk>).
                String appversion = "--";
                int api = Build.VERSION.SDK_INT;

                try {
                    PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                    int version = packageInfo.versionCode;
                    appversion = " (v."+packageInfo.versionName+" build "+version + " API "+api+")";
                } catch (PackageManager.NameNotFoundException e) {
                }

                Intent sendMail = new Intent(Intent.ACTION_SEND);
                sendMail.setType("text/plain");

                String address = context.getString(R.string.dimach_mail);
                sendMail.putExtra(Intent.EXTRA_EMAIL, new String[] { address });

                // The subject is the app name plus that suffix, wrapped in triple asterisks.
                sendMail.putExtra(Intent.EXTRA_SUBJECT, "***" + context.getString(R.string.app_name) +
                        appversion + "***");

                try {
                    // createChooser lets the user pick a mail app. An exception from startActivity
                    // is caught, so the tap then does nothing visible.
                    context.startActivity(Intent.createChooser(sendMail, "E-mail\u2026"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        alert.setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Canceled.
            }
        });

        alert.show();
    }

    public static void collapse(View v) {
        // Hides the view at once, with no animation, unlike expand; a view that is already gone is
        // left alone.
        if(v.getVisibility()==View.GONE) return;
        v.setVisibility(View.GONE);
    }

    public static void expand(final View v) {
        // Returns early if the view is already visible, so repeated calls do not restart the
        // animation. The view is made visible and measured to learn its full height, then shrunk
        // to 1 pixel and grown over 500 ms.
        if(v.getVisibility() == View.VISIBLE) return;
        v.setVisibility(View.VISIBLE);
        v.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final int targetHeight = v.getMeasuredHeight();

        v.getLayoutParams().height = 1;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            public void applyTransformation(float interpolatedTime, Transformation t) {
                // Height is targetHeight times the interpolated time, so 200 px at 0.25 gives 50
                // px. At the end it switches to WRAP_CONTENT, so later content changes resize the
                // view instead of leaving the measured height fixed.
                v.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int)(targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                // Tells the animation framework that the view's bounds change on every frame, so
                // layout follows each step.
                return true;
            }
        };
        a.setDuration(500);
        v.startAnimation(a);
    }

    /**
     * Shows the banner container with a 500 ms fade, once its banner has loaded.
     */
    public static void bannerFadeIn(Activity activity, View adViewContainer) {
        // A finishing activity or an already visible container is skipped, so repeated load
        // callbacks do not reset the alpha and replay the fade.
        if (activity.isFinishing() || adViewContainer.getVisibility() == View.VISIBLE) return;
        adViewContainer.setAlpha(0f);
        adViewContainer.setVisibility(View.VISIBLE);
        adViewContainer.animate().alpha(1f).setDuration(500);
    }

    /**
     * After a banner click the banner is hidden, so it takes no further clicks until ads load
     * again.
     */
    public static void hideAdsForGoodClicks(Activity activity) {
        // The activity's layout must contain ad_view_container, or findViewById returns null and
        // this call throws.
        activity.findViewById(R.id.ad_view_container).setVisibility(View.GONE);
    }

    public static int dip2px(Context context, float dipValue)
    {
        // Multiplies by the display density and adds 0.5 before truncating, which rounds positive
        // values to the nearest pixel: 10.3 dp at density 2.0 gives 20.6 + 0.5 = 21.1, so 21.
        float scale = context.getResources().getDisplayMetrics().density;
        return (int)(dipValue * scale + 0.5F);
    }

    @SuppressLint("SourceLockedOrientationActivity")
    public static void processScreenRotation(Activity activity) {
        boolean isAuto;

        // Auto rotation, which defaults to on, leaves the orientation unspecified. Otherwise the
        // stored index chooses it: 0 is landscape, 1 is portrait, and any other value, including
        // the -1 default, is unspecified.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);

        if((isAuto = preferences.getBoolean(activity.getString(R.string.screen_rotation_key), true)))
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        else{
            int idx = preferences.getInt(activity.getString(R.string.screen_orientation_key), -1);
            switch (idx){
                case 0:
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    break;
                case 1:
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    break;
                default:
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                    break;
            }
        }
    }

    public static void changeGlobalLang(Activity activity, String lang){
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
        // Any code that starts with the default code is cut back to it, so a regional variant of
        // the default language becomes the plain default code.
        if(lang.startsWith(activity.getString(R.string.default_lang_code)))
            lang = activity.getString(R.string.default_lang_code);

        final Locale myLocale = new Locale(lang);

        // Locale.setDefault changes the process-wide default, which formatting such as
        // getTimeString uses. The new Configuration holds only the locale and is applied to the
        // base context's resources, so resources loaded afterwards use the new language while
        // already inflated views keep their text.
        Locale.setDefault(myLocale);
        android.content.res.Configuration config = new android.content.res.Configuration();
        config.locale = myLocale;

        final Resources resources = activity.getBaseContext().getResources();
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    public static void startNewActivity(Context context, String packageName) {
        // FLAG_ACTIVITY_NEW_TASK is added because the context may not be an Activity, and starting
        // an activity from a non-Activity context requires a new task.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        // Fall back to the store page when the app can't be launched
        if (intent == null) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + packageName));
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void launchOldVersion(Context ctx){
        // If the package is installed and enabled, it is launched; otherwise a themed dialog
        // offers to open its store page.
        boolean isOldInstalled = isAppInstalled(ctx,"com.selvario.quran_alkareem");

        if(isOldInstalled) startNewActivity(ctx,"com.selvario.quran_alkareem");
        else{
            int alertDialogTheme;
            boolean dark = Utils.isDarkTheme(ctx);

            if(dark) alertDialogTheme = R.style.AlertDialogDarkTheme;
            else alertDialogTheme = R.style.AlertDialogLightTheme;
            new AlertDialog.Builder(ctx, alertDialogTheme)
                    .setTitle(R.string.old_version)
                    .setMessage(R.string.old_version_text)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            openPlayStoreForApp(ctx,"com.selvario.quran_alkareem");
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    }).show();
        }
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        // True only when the package exists and its ApplicationInfo is enabled, so a disabled app
        // counts as not installed. A missing package makes getPackageInfo throw
        // NameNotFoundException and gives false.
        PackageManager pm = context.getPackageManager();
        boolean isInstalled = false;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            ApplicationInfo appInfo = pm.getApplicationInfo(packageName, 0);
            isInstalled = appInfo.enabled;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return isInstalled;
    }

    public static void updateInterstitialsInterval(final Context context) {

        log("updateInterstitialsInterval");
        // Sends a low-priority asynchronous GET whose callbacks run later and hold only the
        // application context. A response is applied through applyAdsJSON; on error the stored ad
        // settings stay unchanged.
        final Context appContext = context.getApplicationContext();

        AndroidNetworking.get("http://quran-app.example/quran/Ads/info.php")
                .setPriority(Priority.LOW)
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String response) {
                        if(response != null) applyAdsJSON(response, appContext);
                    }
                    @Override
                    public void onError(ANError error) {
                        log("updateInterstitialsInterval onError: "+error);
                    }
                });
    }

    public static void updateTranslationsDownloadServerURL(final Context context) {

        log("updateTranslationsDownloadServerURL" );
        // A response is applied as new translations. A null response or a network error re-applies
        // the last stored payload, so AVAILABLE_TRANSLATIONS is filled even when offline.
        final Context appContext = context.getApplicationContext();

        AndroidNetworking.get("https://raw.githubusercontent.com/example-user/svr/master/trans")
                .setPriority(Priority.LOW)
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String response) {
                        if(response != null) applyTranslationsJSON(response, appContext);
                        else  applySavedTranslations(appContext);
                    }
                    @Override
                    public void onError(ANError error) {
                        log("updateTranslationsDownloadServerURL onError: "+error);

                        applySavedTranslations(appContext);
                    }
                });
    }

    public static void applyTranslationsJSON(String json, Context context) {
        processTranslationsJSON(json, context);
    }

    public static void updateRecitersServer(final Context context) {
        // Follows the same pattern as the translations fetch, with the saved or bundled default
        // reciters as the fallback. The callbacks keep the given context; pullDataFromServer
        // passes the application context.
        AndroidNetworking.get("https://raw.githubusercontent.com/example-user/svr/master/audio")
                .setPriority(Priority.LOW)
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String response) {
                        if(response != null) applyRecitersJSON(response, context);
                        else applySavedReciters(context);
                    }
                    @Override
                    public void onError(ANError error) {
                        log("updateRecitersServer onError: "+error);

                        applySavedReciters(context);
                    }
                });
    }

    public static void registerFirebasePush(Context context){
        // The push preference defaults to on. When on, the token result is only passed to log,
        // both topics are subscribed and PushMessageService is enabled. When off, both topics are
        // unsubscribed and the service is disabled. A component state set through
        // setComponentEnabledSetting persists across restarts, and DONT_KILL_APP keeps the running
        // process alive.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean pushActive = preferences.getBoolean(context.getString(R.string.show_push_notif_key), true);
        String globalTopic = context.getString(R.string.firebase_topic_receive_global_push);
        String defaultTopic = context.getString(R.string.firebase_topic_receive_package_push);
        PackageManager pm = context.getPackageManager();

        if(pushActive){
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(@NonNull Task<String> task) {
                            // A failed token request returns early; the topic subscriptions below
                            // do not depend on it.
                            if (!task.isSuccessful()) {
                                log("Firebase getToken failed: "+task.getException());
                                return;
                            }

                            // Get new FCM registration token
                            try {
                                String token = task.getResult();
                                log("Firebase token = " + token);
                            }catch(Exception e){
                                log("Error in getting Firebase token: "+e);
                            }
                        }
                    });

            try {
                FirebaseMessaging.getInstance().subscribeToTopic(globalTopic);
                // subscribeToTopic returns a Task, and only the package topic gets a success
                // listener; failures of either subscription are not observed here.
                FirebaseMessaging.getInstance().subscribeToTopic(defaultTopic)
                        .addOnSuccessListener(n -> {
                            log("successfully subscribed to topic: "+defaultTopic);
                        });
            }catch(Exception e){
                log("Error subscribing to Firebase topics: "+e);
            }

            try {
                pm.setComponentEnabledSetting(new ComponentName(context.getApplicationContext(), 
                        PushMessageService.class), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 
                        PackageManager.DONT_KILL_APP);
            }catch(Exception e){
                log("Error enabling PushMessageService: "+e);
            }
        }else{
            log("unregistering push notifications");
            try {
                FirebaseMessaging.getInstance().unsubscribeFromTopic(globalTopic);
                FirebaseMessaging.getInstance().unsubscribeFromTopic(defaultTopic);
            }catch(Exception e){
                log("Error unsubscribing from Firebase topics: "+e);
            }
            
            try {
                pm.setComponentEnabledSetting(new ComponentName(context.getApplicationContext(), 
                        PushMessageService.class), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 
                        PackageManager.DONT_KILL_APP);
            }catch(Exception e){
                log("Error disabling PushMessageService: "+e);
            }
        }
    }

    public static String readFile(String filePath) {
        // A missing file gives an empty string. Every line gets '\n' appended, so non-empty text
        // always ends with a newline and CRLF line endings become '\n'. FileReader uses the
        // platform default charset. On an IOException, the text read so far is returned.
        File file = new File(filePath);
        StringBuilder stringBuilder = new StringBuilder();

        if (!file.exists()) {
            return "";
        }

        try {
            BufferedReader br = new BufferedReader(new FileReader(file));
            String line;

            while ((line = br.readLine()) != null) {
                stringBuilder.append(line).append('\n');
            }
            br.close();
        } catch (IOException e) {
            log("Error reading file: "+e);
        }

        return stringBuilder.toString();
    }

    public static boolean saveFile(String filePath, String txt){
        // Creates missing parent directories and the file, then overwrites it, because the writer
        // opens with append set to false. The result is true only when writing and closing
        // succeed. For a bare file name getParent returns null and the File constructor throws,
        // which the catch turns into false.
        File file = new File(filePath);
        boolean ret = false;

        try {
            if (!file.exists()) {
                File dir = new File(file.getParent());

                dir.mkdirs();
                file.createNewFile();
            }
            BufferedWriter bw = new BufferedWriter(new FileWriter(file.getAbsolutePath(), false));

            bw.write(txt);
            bw.close();
            ret = true;

        } catch (Exception e) {
            log("Error saving file: "+e);
        }

        return ret;
    }

    public static boolean isTablet(Context context) {
        // True for the large and xlarge screen size classes, whose size bits compare at or above
        // SCREENLAYOUT_SIZE_LARGE. A null context, resources or configuration gives false.
        return (context != null &&
               context.getResources() != null &&
               context.getResources().getConfiguration() != null &&
               (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE);
    }

    public static int generateRandomColor(){
        // This is the base color which will be mixed with the generated one
        final int baseColor = Color.WHITE;

        // Seeded with the current time, so calls made within the same millisecond return the same
        // color.
        final Random random = new Random(System.currentTimeMillis());

        // With a white base, each channel is (255 + r) / 2 for a random r from 0 to 255, which
        // keeps it between 127 and 255; r = 100 gives 177, a pastel shade.
        int baseRed = Color.red(baseColor);
        int baseGreen = Color.green(baseColor);
        int baseBlue = Color.blue(baseColor);

        // We are going to paint the base color with a random one.
        final int red = (baseRed + random.nextInt(256)) / 2;
        final int green = (baseGreen + random.nextInt(256)) / 2;
        final int blue = (baseBlue + random.nextInt(256)) / 2;

        // An alpha of 30 out of 255 makes the color mostly transparent over whatever lies beneath.
        return Color.argb(30, red, green, blue);
    }

    public static ArrayList<Bookmark> getDefaultBookmarks(Context context){
        // Five bookmarks in a fixed order, each titled from a string resource in the current
        // locale.
        Bookmark bookmark;
        bookmark = new Bookmark(2,255,context.getString(R.string.ayat_al_kursi));
        Bookmark bookmark1 = new Bookmark(36,1,context.getString(R.string.yasin));
        Bookmark bookmark2 = new Bookmark(55,1,context.getString(R.string.ar_Rahman));
        Bookmark bookmark3 = new Bookmark(56,1,context.getString(R.string.al_waqia));
        Bookmark bookmark4 = new Bookmark(67,1,context.getString(R.string.al_mulk));
        ArrayList<Bookmark> arr = new ArrayList<>(5);

        arr.add(bookmark);
        arr.add(bookmark1);
        arr.add(bookmark2);
        arr.add(bookmark3);
        arr.add(bookmark4);

        return arr;
    }

    public static Mapping getTranscriptionMapping(int selectedIdx) {
        // Indexes 1 to 4 return a new mapping object on each call. 0 and any other value return
        // null, so callers must handle null; the default index 0 from getTranscriptionIndex gives
        // exactly that.
        Mapping m = null;

        switch (selectedIdx){
            case 1:
                m = new ArabicChatMapping();
                break;
            case 2:
                m = new AlaLcMapping();
                break;
            case 3:
                m = new RussianMapping();
                break;
            case 4:
                m = new BengaliMapping();
                break;
        }

        return m;
    }

    public static void cleanCache(Context context){
        try {
            // deleteDir removes the cache directory itself along with its contents. Any exception
            // is caught and passed to log.
            File dir = context.getCacheDir();

            if (dir!= null && dir.isDirectory())
                deleteDir(dir);

        } catch (Exception e) { log("clean cache exception: "+e); }
    }

    public static boolean deleteDir(File dir) {
        // Deletes depth first, removing children before their directory, because File.delete fails
        // on a non-empty directory. The first child that fails stops the walk and returns false,
        // leaving the remaining entries. A plain file skips the loop and is deleted directly.
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();

            for (String child : children) {
                boolean success = deleteDir(new File(dir, child));

                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }
}
