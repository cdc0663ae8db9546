/*
 * Abstract source of verse text, looked up by surah and verse number.
 */
package com.selvario.quran.translations;

public abstract class Lang {
    public abstract String getVerse(int surah, int verse);
}
