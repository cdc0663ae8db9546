/*
 * Describes one juz: its number, the span from a start sura and ayat to an end sura and ayat, and
 * its Arabic and translated names. All values are fixed at construction and read through getters.
 * The constructor's argument order is number, start pair, end pair, names; since several arguments
 * share a type, mixing them up compiles silently.
 */
package com.selvario.quran.pojo.quran;

/**
 * Juz (part) descriptor
 *
 * @see Hizb
 */
public class Juz {
    private String arabicName;
    private String translationName;
    private int numJuz;
    private int numSuraEnd;
    private int numAyatEnd;
    private int numSura;
    private int numAyat;

    public Juz(int numJuz, int numSura, int numAyat, int numSuraEnd, int numAyatEnd, String arabicName, String translationName) {
        this.numSura = numSura;
        this.numAyat = numAyat;
        this.numJuz = numJuz;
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

    public int getNumJuz() {
        return numJuz;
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
