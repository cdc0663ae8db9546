/*
 * Pairs one TabLayout tab with the LinearLayout it controls and two strings, trscStr and arabStr.
 */
package com.selvario.quran.pojo.ui;

import android.widget.LinearLayout;

import com.google.android.material.tabs.TabLayout;

public class SurasTab {
    private TabLayout.Tab tab;
    private LinearLayout layout;
    private String trscStr;
    private String arabStr;

    /**
     * Fields are set only here and only read afterwards through the getters, so each instance
     * keeps the values it was built with.
     */
    public SurasTab(TabLayout.Tab tab, LinearLayout layout, String trscStr, String arabStr) {
        this.tab = tab;
        this.layout = layout;
        this.trscStr = trscStr;
        this.arabStr = arabStr;
    }

    public String getArabStr() {
        return arabStr;
    }

    public LinearLayout getLayout() {
        return layout;
    }

    public TabLayout.Tab getTab() {
        return tab;
    }

    public String getTrscStr() {
        return trscStr;
    }
}
