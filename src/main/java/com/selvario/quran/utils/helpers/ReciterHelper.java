/*
 * Builds the list of reciters once, in the private constructor run by the first getInstance call.
 * The source is a Base64-encoded JSON array: the one saved in default shared preferences under a
 * key named by a string resource, or a bundled string resource when that preference is empty. Each
 * array entry becomes a Reciter from its key, name, arabicname and url fields. The list is sorted
 * by name, ignoring case, and an entry built from the tts_key resource is put first. Any decoding
 * or parsing error leaves an empty list; setReciters can later swap in another non-empty list.
 */
package com.selvario.quran.utils.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import androidx.preference.PreferenceManager;

import com.selvario.quran.R;
import com.selvario.quran.pojo.quran.Reciter;
import com.selvario.quran.utils.Utils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReciterHelper {

    private static ReciterHelper reciterHelper;
    /**
     * Every path through the constructor replaces this initial value.
     */
    private ArrayList<Reciter> reciters = new ArrayList<Reciter>();

    private ReciterHelper(Context context) {
        String base64 = getRecitersBase64(context);

        try {
            // Invalid Base64 makes decode throw IllegalArgumentException, and malformed JSON makes
            // the JSONArray constructor throw; both land in the catch below.
            String json = new String(Base64.decode(base64.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT), StandardCharsets.UTF_8);
            JSONArray jsonReciters = new JSONArray(json);

            // Entries are collected in a local list and assigned to the field only after all have
            // parsed. A missing field makes getString throw, and the field then ends up empty
            // instead of partly filled.
            ArrayList<Reciter> reciters = new ArrayList<>(jsonReciters.length());

            if (jsonReciters.length() > 0) {
                for (int i = 0; i < jsonReciters.length(); i++) {
                    JSONObject jsonReciter = jsonReciters.getJSONObject(i);
                    String key = jsonReciter.getString("key");
                    String name = jsonReciter.getString("name");
                    String arabicName = jsonReciter.getString("arabicname");
                    String link = jsonReciter.getString("url");

                    reciters.add(new Reciter(key, name, arabicName, link));
                }


                if (reciters.size() > 0) {
                    // Sorting happens before the default entry is inserted, so that entry stays at
                    // index 0 whatever its name. Example: names "bravo" and "Alpha" sort to Alpha,
                    // bravo, then the default is placed ahead of both.
                    Collections.sort(reciters,
                            (reciter, t1) -> reciter.getName().compareToIgnoreCase(t1.getName()));
                    String defaultReciterKey = context.getString(R.string.tts_key);

                    Reciter r = new Reciter(defaultReciterKey, defaultReciterKey, true, context);

                    reciters.add(0, r);
                }

                this.reciters = reciters;
            } else {
                this.reciters = new ArrayList<>();
            }

        } catch (Exception e) {
            Utils.log("ReciterHelper exception: " + e);
            this.reciters = new ArrayList<>();
        }
    }

    private String getDefaultRecitersBase64(Context context) {
        return context.getString(R.string.default_reciters_base64);
    }

    public static ReciterHelper getInstance(Context context) {
        if (reciterHelper == null)
            reciterHelper = new ReciterHelper(context.getApplicationContext());

        return reciterHelper;
    }


    private String getRecitersBase64(Context context) {
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(context);

        // A missing preference also reads as "", which selects the bundled default.
        String recitersBase64 = prefs.getString(context.getString(R.string.last_base64_reciters_key), "");

        if (recitersBase64.equals("")) {
            recitersBase64 =  getDefaultRecitersBase64(context);
        }

        return recitersBase64;
    }

    /**
     * Returns the field itself, not a copy, so changes made by a caller affect every other user of
     * the instance.
     */
    public ArrayList<Reciter> getReciters() {
        Utils.log("getReciters length = " + this.reciters.size());
        return this.reciters;
    }

    public void setReciters(ArrayList<Reciter> reciters) {
        // A null or empty list is ignored and the previous reciters are kept; the change lives
        // only in memory and is not written to preferences.
        if (reciters == null || reciters.size() <= 0)
            return;

        this.reciters = reciters;

        Utils.log("setting reciters with " + reciters.size() + " reciters");
    }

}
