/*
 * Records one sajda position: its index in a collection, the sura and ayat it falls on, and
 * whether it is obligatory. All values are set in the constructor and exposed only through
 * getters. toString gives a one-line summary of all four fields, suited to logging.
 */
package com.selvario.quran.pojo.quran;

/**
 * Sajda descriptor
 */
public class Sajda {

    /**
     * The sajda index in collection
     */
    private int index;

    /**
     * The sura num
     */
    private int numSura;

    /**
     * The ayat num
     */
    private int numAyat;

    /**
     * Is obligatory
     */
    private boolean isObligatory;

    public Sajda(int index, int numSura, int numAyat, boolean isObligatory) {
        this.index = index;
        this.numSura = numSura;
        this.numAyat = numAyat;
        this.isObligatory = isObligatory;
    }

    /*---------------------------- getters --------------------------------------*/

    public int getIndex() {
        return index;
    }

    public int getNumAyat() {
        return numAyat;
    }

    public int getNumSura() {
        return numSura;
    }

    public boolean isObligatory() {
        return isObligatory;
    }

    @Override
    public String toString() {
        // The format is "sajda index I - s=S - a=A obligatory = B", with no dash before the last
        // part.
        return "sajda index " + index +
                " - s=" + numSura +
                " - a=" + numAyat +
                " obligatory = " + isObligatory;
    }
}
