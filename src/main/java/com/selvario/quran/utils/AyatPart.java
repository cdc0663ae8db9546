/*
 * Holds one ayat's Arabic, translation and transcription text with its surah and ayat numbers and
 * a note, and orders instances by surah, then ayat. Being Serializable, it can be written out
 * whole, notes included.
 */
package com.selvario.quran.utils;

import java.io.Serializable;

public class AyatPart implements Comparable, Serializable {
    String arabicPart;
    String translationPart;
    String transcriptionPart;
    String notes;
    int ayatNumber;
    int surah;

    public AyatPart(String arPart, String trPart, String traPart, int surahNumber,  int ayatNumber) {
        arabicPart = arPart;
        translationPart = trPart;
        transcriptionPart = traPart;
        surah = surahNumber;
        this.ayatNumber = ayatNumber;
        notes = "";
    }

    /**
     * Leaves ayatNumber at the int default 0, so this part sorts before ayat 1 of the same surah.
     */
    public AyatPart(String arPart, String trPart, String traPart, int surahNumber) {
        arabicPart = arPart;
        translationPart = trPart;
        transcriptionPart = traPart;
        surah = surahNumber;
        notes = "";
    }

    public String getArabicPart() {
        return arabicPart;
    }

    public String getTranslationPart() {
        return translationPart;
    }

    public String getTranscriptionPart() {
        return transcriptionPart;
    }

    public int getSurahNumber() {
        return surah;
    }

    public int getAyatNumber() {
        return ayatNumber;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String n) {
        notes = n;
    }

    /**
     * Raw Comparable: obj is cast to AyatPart, so comparing with any other type throws
     * ClassCastException. Example: (2, 5) against (2, 9) gives -1; (3, 1) against (2, 9) gives 1.
     */
    public int compareTo(Object obj) {
        int pos1 = this.getSurahNumber();
        int pos2 = ((AyatPart) obj).getSurahNumber();
        if (pos1 > pos2) {
            return 1;
        } else if (pos1 == pos2) {
            int ayat1 = this.getAyatNumber();
            int ayat2 = ((AyatPart) obj).getAyatNumber();
            if (ayat1 > ayat2) return 1;
            else if (ayat1 == ayat2) return 0;
            else return -1;
        }else {
            return -1;
        }
    }
}
