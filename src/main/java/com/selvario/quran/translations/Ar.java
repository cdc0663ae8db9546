package com.selvario.quran.translations;

import com.selvario.qurantranslations.translations.Translation;

/**
 * The Arabic text, from the current version's quran-uthmani.txt.
 */
public class Ar extends FileLang {
    @Override
    protected String verse(int sura, int ayat) {
        return Translation.getInstance(context()).getArabicUthmani(sura, ayat);
    }
}
