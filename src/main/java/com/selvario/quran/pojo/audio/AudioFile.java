/*
 * Pairs a reciter with a sura number for one audio file. missingAyats starts as null and is filled
 * later through setMissingAyats, so readers must handle null until it is set.
 */
package com.selvario.quran.pojo.audio;

import com.selvario.quran.pojo.quran.Ayat;
import com.selvario.quran.pojo.quran.Reciter;

public class AudioFile {
    private Reciter reciter;
    private int numSura;
    private Ayat[] missingAyats;

    public AudioFile(Reciter reciter, int numSura) {
        this.reciter = reciter;
        this.numSura = numSura;
    }

    public Ayat[] getMissingAyats() {
        return missingAyats;
    }

    public int getNumSura() {
        return numSura;
    }

    public Reciter getReciter() {
        return reciter;
    }

    public void setMissingAyats(Ayat[] missingAyats) {
        this.missingAyats = missingAyats;
    }
}
