package com.selvario.quran.pojo.quran;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps a sura's metadata plus its ayats, keyed by ayat number. suraLen is the declared count, and
 * ayatsSize() counts only the ayats actually stored; the two can differ.
 */
public class Sura {

    /**
     * the sura arabic title
     */
    private String arabicName;

    /**
     * the sura transcription title
     */
    private String transcriptionName;
    /**
     * the sura translation title
     */
    private String translationName;
    /**
     * the sura len (or ayats number)
     */
    private int suraLen;
    /**
     * the sura num
     */
    private int numSura;
    /**
     * the sura type
     */
    public String type;

    /**
     * Revelation order
     */
    private String revelationOrder;

    /**
     * Main theme
     */
    private String mainTheme;

    /**
     * What the title refers to
     */
    private String titleRefers;

    /**
     * the ayats
     */
    private SparseArray<Ayat> ayats;


    /**
     * Contract properties constructor
     *
     * @param suraArabicName        the sura arabic name
     * @param suraTranscriptionName the sura transcription name
     * @param suraTranslationName   the sura translation name
     * @param suraLen               the sura len or ayats number
     * @param numSura               the sura num
     * @param type                  the sura type
     * @param revelationOrder       revelation order
     */
    public Sura(String suraArabicName,
                String suraTranscriptionName,
                String suraTranslationName,
                int suraLen,
                int numSura,
                String type,
                String revelationOrder) {

        this.arabicName = suraArabicName;
        this.transcriptionName = suraTranscriptionName;
        this.translationName = suraTranslationName;
        this.suraLen = suraLen;
        this.numSura = numSura;
        this.type = type;
        this.revelationOrder = revelationOrder;
        // Starts empty so the ayat getters work before setAyats is called.
        this.ayats = new SparseArray<>();
        // Empty rather than null until the setters run.
        this.titleRefers = "";
        this.mainTheme = "";
    }

    /**
     * Default constructor
     *
     * @param ayats                 the array of ayats
     * @param suraArabicName        the sura arabic name
     * @param suraTranscriptionName the sura transcription name
     * @param suraTranslationName   the sura translation name
     * @param suraLen               the sura len or ayats number
     * @param numSura               the sura num
     * @param type                  the sura type
     * @param revelationOrder       revelation order
     */
    public Sura(SparseArray<Ayat> ayats,
                String suraArabicName,
                String suraTranscriptionName,
                String suraTranslationName,
                int suraLen,
                int numSura,
                String type,
                String revelationOrder) {

        this(suraArabicName,
                suraTranscriptionName,
                suraTranslationName,
                suraLen, numSura,
                type,
                revelationOrder);

        // Replaces the empty array made by the delegated constructor. A null argument leaves ayats
        // null, which every ayat getter tolerates.
        this.ayats = ayats;
    }

    /**
     * Only ayats is set here. Names, type, revelationOrder, mainTheme and titleRefers stay null,
     * and the numbers stay 0.
     */
    public Sura(SparseArray<Ayat> ayats) {
        this.ayats = ayats;
    }

    /*---------------------------- getters --------------------------------------*/

    /**
     * Return total number of ayats in sura
     *
     * @return the number
     */
    public int ayatsSize() {
        // Counts stored entries, not the highest key. Ayats 1, 2 and 5 give 3.
        return ayats == null ? 0 : ayats.size();
    }


    /**
     * Return a sura in Arabic
     *
     * @return the string
     */
    public String getArabicName() {
        return arabicName;
    }

    /**
     * Return an ayat
     *
     * @param numAyat the ayat num
     * @return the ayat object or null
     */
    public Ayat getAyat(int numAyat) {
        // Negative numbers return null without a lookup. A key that is absent also yields null.
        return ayats == null || numAyat <= -1 ? null : ayats.get(numAyat);
    }

    /**
     * Return a sura in array form, object based
     *
     * @return the array
     */
    public Ayat[] getAyatsArray() {
        // Values come out in ascending key order and gaps are closed. Keys 1, 2 and 5 give a
        // length-3 array whose index 2 holds ayat 5.
        return ayats != null ? asList(ayats).toArray(new Ayat[ayats.size()]) : new Ayat[0];
    }

    /*
     * Returns the sparse array values as a list
     */
    private <C> List<C> asList(SparseArray<C>  ca) {
        // Never reached with null from getAyatsArray, which checks for null first.
        if (ca == null) return null;
        List<C> al = new ArrayList<>(ca.size());
        for (int i = 0; i < ca.size(); i++)
            al.add(ca.valueAt(i));
        return al;
    }


    /**
     * Return a sura main theme
     *
     * @return the main theme
     */
    public String getMainTheme() {
        return mainTheme;
    }

    /**
     * Return a sura num
     *
     * @return the number
     */
    public int getNumSura() {
        return numSura;
    }

    /**
     * Return a revelation order num
     *
     * @return the number
     */
    public String getRevelationOrder() {
        return revelationOrder;
    }

    /**
     * Return a sura len or ayat num
     *
     * @return the number
     */
    public int getSuraLen() {
        return suraLen;
    }

    /**
     * Return a sura title refers
     *
     * @return the title refers
     */
    public String getTitleRefers() {
        return titleRefers;
    }

    /**
     * Return a sura title in transcription
     *
     * @return the title
     */
    public String getTranscriptionName() {
        return transcriptionName;
    }

    /**
     * Return a sura title in translation
     *
     * @return the title
     */
    public String getTranslationName() {
        return translationName;
    }

    /**
     * Return the sura type
     *
     * @return the type
     */
    public String getType() {
        return type;
    }

    /*---------------------------- setters --------------------------------------*/

    /**
     * Set ayats content
     *
     * @param ayats the sparse array value
     */
    public void setAyats(SparseArray<Ayat> ayats) {
        // Stores the caller's array itself, so later changes made through that reference show up
        // here.
        this.ayats = ayats;
    }

    /**
     * Set a sura main theme
     *
     * @param mainTheme the main theme
     */
    public void setMainTheme(String mainTheme) {
        this.mainTheme = mainTheme;
    }

    /**
     * Set a sura title refers
     *
     * @param title the title string
     */
    public void setTitleRefers(String title) {
        this.titleRefers = title;
    }

   }
