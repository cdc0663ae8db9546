/*
 * Describes one hizb: its number, the span from a start sura and ayat to an end sura and ayat, and
 * its Arabic and translated names. Values are set once in the constructor and exposed only through
 * getters. The constructor takes the hizb number first, then the start pair, the end pair and the
 * names; swapping same-typed arguments would not be caught.
 */
package com.selvario.quran.pojo.quran;

/**
 * Hizb descriptor
 *
 * @see Juz
 */
public class Hizb {

    private String arabicName;
    private String translationName;
    private int numHizb;
    private int numSura;
    private int numAyat;
    private int numSuraEnd;
    private int numAyatEnd;

    public Hizb(int numHizb, int numSura, int numAyat, int numSuraEnd, int numAyatEnd, String arabicName, String translationName) {
        this.numSura = numSura;
        this.numAyat = numAyat;
        this.numHizb = numHizb;
        this.numSuraEnd = numSuraEnd;
        this.numAyatEnd = numAyatEnd;
        this.arabicName = arabicName;
        this.translationName = translationName;
    }

    /*---------------------------- getters --------------------------------------*/

    public String getArabicName() {
        return arabicName;
    }

    public int getNumAyat() {
        return numAyat;
    }

    public int getNumAyatEnd() {
        return numAyatEnd;
    }

    public int getNumHizb() {
        return numHizb;
    }

    public int getNumSura() {
        return numSura;
    }

    public int getNumSuraEnd() {
        return numSuraEnd;
    }

    public String getTranslationName() {
        return translationName;
    }
}
