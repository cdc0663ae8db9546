/*
 * Describes an audio source, either a reciter with key, name, Arabic name and download url, or a
 * text-to-speech voice. The two-argument constructor uses the name as the Arabic name and sets an
 * empty url. The four-argument form falls back to the name when the Arabic name is null or empty.
 * The TTS constructor replaces the key and name with the current translation file and its full
 * language name.
 */
package com.selvario.quran.pojo.quran;

import android.content.Context;

import com.selvario.quran.utils.Utils;
import com.selvario.quran.utils.helpers.TranslationHelper;

/**
 * Reciter data
 */
public class Reciter {

    /**
     * The reciter key
     */
    private String key;
    /**
     * The reciter name
     */
    private String name;
    /**
     * All reciter data download url
     */
    private String url;
    /**
     * the reciter Arabic  name
     */
    private String arabicName;

    private boolean isTTS;

    public Reciter(String key, String name) {
        this.name = name;
        this.arabicName = name;
        this.key = key;
        this.isTTS = false;
        this.url = "";
    }

    public Reciter(String key, String name, String arabicName, String url) {
        this(key, name);
        this.url = url;
        // An empty or null Arabic name would show as blank, so the display name is reused.
        if (arabicName == null || arabicName.equals("")) {
            arabicName = name;
        }
        this.arabicName = arabicName;
    }

    /**
     * This constructor never sets arabicName, so getArabicName returns null here.
     */
    public Reciter(String key,String name,boolean isTTS,Context context) {
        this.key = key;
        this.name = name;
        this.isTTS = isTTS;
        url = "";
        // Without TTS, the key and name stay exactly as passed.
        if(isTTS) {
            TranslationHelper translationHelper = TranslationHelper.getInstance(context);
            String transFile = translationHelper.getCurrentTranslationFile(context);
            // The text before the first dot is taken as the short language code, so a file named
            // "xx.yyy" gives "xx". A name with no dot makes indexOf return -1, and substring then
            // throws StringIndexOutOfBoundsException.
            int i = transFile.indexOf('.');
            String langShort = transFile.substring(0, i);
            String langFull = translationHelper.getLangFull(langShort);
            // The key becomes the whole translation file name, which links this voice to that
            // file.
            this.key = transFile;
            this.name = langFull ;
            Utils.log("reciter is tts: " + transFile + " - " + langFull);
        }
    }

    @Override
    public String toString() {
        return "key = " + key
                + " - name = " + name
                + " - url = " + url;
    }

    /*---------------------------- getters --------------------------------------*/

    public String getArabicName() {
        return arabicName;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public boolean isTTS() { return isTTS; }



}
