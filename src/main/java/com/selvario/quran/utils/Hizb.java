/*
 * Holds one hizb's number and its start and end surah/ayat positions as public mutable fields.
 */
package com.selvario.quran.utils;

public class Hizb {
    public int surah; // surah number
    public int ayat; // ayat number
    public int endSurah;
    public int endAyat;
    public int hizbNumber;

    /**
     * Argument order is start, hizb number, then end.
     */
    public Hizb(int surah, int ayat, int hizbNumber, int endSurah, int endAyat) {
        this.surah = surah;
        this.ayat = ayat;
        this.hizbNumber = hizbNumber;
        this.endSurah = endSurah;
        this.endAyat = endAyat;
    }
}
