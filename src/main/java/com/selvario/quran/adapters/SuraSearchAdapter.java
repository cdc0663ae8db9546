/*
 * A sura adapter fixed in search mode: texts are parsed as HTML and tajweed coloring is not
 * applied.
 */
package com.selvario.quran.adapters;

import android.content.Context;

import java.util.List;

public class SuraSearchAdapter extends SuraAdapter {
    public SuraSearchAdapter(int layoutResId, int sectionHeadResId, List data, Context context) {
        super(layoutResId, sectionHeadResId, data, context);
        setIsSearchResult(true);
    }
}
