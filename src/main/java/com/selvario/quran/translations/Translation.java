/*
 * Chooses a verse source from the stored "lang" preference and answers verse lookups through it,
 * alongside fixed En_transcription and Ar sources that ignore the setting. updateLang must run
 * again after the preference changes for getVerse to follow it.
 */
package com.selvario.quran.translations;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Translation {
    private String lang;
    /**
     * Set only by updateLang, where every branch assigns a Lang.
     */
    private Lang translation;
    private En_transcription enTranscription;
    private Ar arabic;
    private Context context;

    /**
     * context is stored before updateLang runs because updateLang reads preferences through it.
     */
    public Translation(Context c) {
        context = c;
        updateLang();
        enTranscription = new En_transcription();
        arabic = new Ar();
    }

    public String getCurrentLang() {
        return lang;
    }

    public void updateLang() {
        // default language
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing key yields "nolang", and a stored "nolang" is treated the same way: both map
        // to "en".
        String l = preferences.getString("lang", "nolang");
        if (!l.equals("nolang"))  lang = l;
        else lang = "en";
        if (lang.equals("en")) {
            translation = new En();
        } else if(lang.equals("en2")) {
            translation = new En2();
        } else if(lang.equals("en3")) {
            translation = new En3();
        } else if(lang.equals("fr")) {
            translation = new Fr();
        } else if(lang.equals("de")) {
            translation = new De();
        } else if(lang.equals("es")) {
            translation = new Es();
        } else if(lang.equals("hi")) {
            translation = new Hi();
        } else if(lang.equals("in")) {
            translation = new In();
        } else if(lang.equals("it")) {
            translation = new It();
        } else if(lang.equals("ms")) {
            translation = new Ms();
        } else if(lang.equals("nl")) {
            translation = new Nl();
        } else if(lang.equals("ru")) {
            translation = new Ru();
        } else if(lang.equals("tr")) {
            translation = new Tr();
        } else if(lang.equals("bs")) {
            translation = new Bs();
        } else if(lang.equals("ur")) {
            translation = new Ur();
        } else if(lang.equals("sv")) {
            translation = new Sv();
        } else if(lang.equals("zh")) {
            translation = new Zh();
        } else if(lang.equals("sw")) {
            translation = new Sw();
        } else if(lang.equals("sq")) {
            translation = new Sq();
        } else if(lang.equals("bn")) {
            translation = new Bn();
        } else { //  fall back to English
            translation = new En();
        }
    }
    
    /**
     * Goes through the Lang picked by the most recent updateLang call.
     */
    public String getVerse(int surah, int verse) {
        return translation.getVerse(surah, verse);
    }
    
    /**
     * Ignores the language setting; always read from the same En_transcription instance.
     */
    public String getTranscriptionVerse(int surah, int verse) {
        return enTranscription.getVerse(surah, verse);
    }
    
    public String getArabicVerse(int surah, int verse) {
        return arabic.getVerse(surah, verse);
    }
}
