package com.selvario.quran.translations;

import android.content.Context;

import com.selvario.quran.QuranApplication;
import com.selvario.qurantranslations.translations.FileTranslationUtils;
import com.selvario.qurantranslations.translations.Translation;

/**
 * Verse source that reads the current version's text through its Translation (the import hides
 * the old Translation of this package): the file FileTranslationUtils names for the language
 * code. Old (surah, verse) are 0-based and become the current (surah + 1, verse + 1);
 * (-1, 0) becomes the current version's basmala, ayat 0 of a sura that has one.
 */
public abstract class FileLang extends Lang {
    private static final int BASMALA_SURA = 2;

    private final String fileName;

    /**
     * For a subclass that overrides verse and reads no translation file.
     */
    protected FileLang() {
        fileName = null;
    }

    /**
     * The code is a key of FileTranslationUtils ("en", "en2", "in", ...).
     */
    protected FileLang(String langCode) {
        fileName = new FileTranslationUtils(context()).getFileNameForLang(langCode);
    }

    @Override
    public String getVerse(int surah, int verse) {
        if (surah == -1) return verse(BASMALA_SURA, 0);
        return verse(surah + 1, verse + 1);
    }

    /**
     * Sura and ayat are numbered as in the current version.
     */
    protected String verse(int sura, int ayat) {
        Translation translation = Translation.getInstance(context());
        translation.selectTranslationFile(fileName);
        return translation.getTranslationVerse(sura, ayat);
    }

    protected static Context context() {
        return QuranApplication.getInstance();
    }
}
