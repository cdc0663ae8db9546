package com.selvario.arabictranscription.mapping;

import com.selvario.arabictranscription.Letters;

import java.util.HashMap;

/**
 * A romanisation scheme: Arabic letters and harakat (the values of Letters) to the scheme's
 * strings. Subclasses give their values in the order of KEYS. Transliteration reads ALIF, FATHA,
 * KASRA, DAMMA and LAM through String.replaceAll, so those values hold no regex metacharacters,
 * and no value holds '$' or '\'.
 */
public abstract class Mapping {

    private static final String[] KEYS = {
            // harakat and tanween
            Letters.FATHA, Letters.KASRA, Letters.DAMMA,
            Letters.FATHATAN, Letters.KASRATAN, Letters.DAMMATAN,
            // alif forms and hamza carriers
            Letters.ALIF, Letters.ALIF_WITH_MADDA_ABOVE, Letters.ALIF_MAKSURA, Letters.HAMZA,
            Letters.ALIF_WITH_HAMZA_ABOVE, Letters.ALIF_WITH_HAMZA_BELOW,
            Letters.WAW_WITH_HAMZA_ABOVE, Letters.YA_WITH_HAMZA_ABOVE,
            // letters
            Letters.BA, Letters.TA, Letters.THA, Letters.JEEM, Letters.HHA, Letters.KHA, Letters.DAL,
            Letters.THAL, Letters.RA, Letters.ZAY, Letters.SEEN, Letters.SHEEN, Letters.SAD,
            Letters.DAD, Letters.TAH, Letters.ZAH, Letters.AIN, Letters.GHAIN, Letters.FA,
            Letters.QAF, Letters.KAF, Letters.LAM, Letters.MEEM, Letters.NOON, Letters.HA,
            Letters.WAW, Letters.YA, Letters.TA_MARBUTA
    };

    private final HashMap<String, String> mapping = new HashMap<>(KEYS.length * 2);

    protected Mapping(String... values) {
        for (int i = 0; i < KEYS.length; i++) {
            mapping.put(KEYS[i], values[i]);
        }
    }

    public HashMap<String, String> getMapping() {
        return mapping;
    }
}
