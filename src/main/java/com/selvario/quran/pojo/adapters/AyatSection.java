/*
 * Holds one row of a sectioned ayat list: either a header row with a title, or an item row that
 * keeps its sura and an ayat index and looks the ayat up when asked.
 */
package com.selvario.quran.pojo.adapters;

import com.chad.library.adapter.base.entity.SectionEntity;
import com.selvario.quran.pojo.quran.Ayat;
import com.selvario.quran.pojo.quran.Sura;

public class AyatSection extends SectionEntity<Ayat> {
    private Sura sura;
    private int numAyat;

    public AyatSection(boolean isHeader, String header, Sura sura, int numAyat) {
        super(isHeader, header);
        this.sura = sura;
        this.numAyat = numAyat;
    }

    /**
     * Looks up the ayat through the sura on every call, so the row keeps only the index.
     */
    public Ayat getAyat() {
        return sura.getAyat(numAyat);
    }

    public Sura getSura() {
        return sura;
    }

    public AyatSection(Ayat t) {
        super(t);
    }

}
