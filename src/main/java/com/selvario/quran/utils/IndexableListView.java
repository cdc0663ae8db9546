package com.selvario.quran.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The verse list of the old reader. With fast scrolling on, its index is the SectionIndexer of
 * its adapter (AyatsListAdapter).
 */
public class IndexableListView extends ListView {

    public IndexableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
