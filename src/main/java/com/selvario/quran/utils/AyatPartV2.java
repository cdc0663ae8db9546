/*
 * Same ayat record as AyatPart plus a long addedDate; its typed compareTo orders by surah, then
 * ayat, and needs no cast.
 */
package com.selvario.quran.utils;

import java.io.Serializable;

public class AyatPartV2 implements Comparable<AyatPartV2>, Serializable {
    String arabicPart;
    String translationPart;
    String transcriptionPart;
    String notes;
    int ayatNumber;
    int surah;
    /**
     * -1 when built with the four-argument constructor; otherwise the value passed, changeable
     * through setAddedDate.
     */
    long addedDate;

    public AyatPartV2(String arPart, String trPart, String traPart, int surahNumber,  int ayatNumber, long addedDate) {
        arabicPart = arPart;
        translationPart = trPart;
        transcriptionPart = traPart;
        surah = surahNumber;
        this.ayatNumber = ayatNumber;
        this.addedDate = addedDate;
        notes = "";
    }

    /**
     * ayatNumber stays 0 and addedDate becomes -1 here.
     */
    public AyatPartV2(String arPart, String trPart, String traPart, int surahNumber) {
        arabicPart = arPart;
        translationPart = trPart;
        transcriptionPart = traPart;
        surah = surahNumber;
        notes = "";
        addedDate = -1;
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

    public long getAddedDate() {
        return addedDate;
    }

    public void setAddedDate(long addedDate) {
        this.addedDate = addedDate;
    }

    /**
     * Two parts with equal surah and ayat compare 0 even when addedDate or notes differ, so a
     * sorted set such as TreeSet keeps only one of them. Example: (4, 2) against (4, 7) gives -1.
     */
    @Override
    public int compareTo(AyatPartV2 obj) {
        // The initial 1 is always overwritten by one of the three branches below.
        int result = 1;
        int pos1 = this.getSurahNumber();
        int pos2 = obj.getSurahNumber();
        if (pos1 > pos2) {
            result = 1;
        } else if (pos1 == pos2) {
            int ayat1 = this.getAyatNumber();
            int ayat2 = obj.getAyatNumber();
            if (ayat1 > ayat2) result = 1;
            else if (ayat1 == ayat2) result = 0;
            else result = -1;
        }else {
            result = -1;
        }

        return result;
    }

}
