package com.selvario.quran.quickaction;

import android.graphics.drawable.Drawable;

/**
 * One entry of a QuickAction: the id handed back on a click, its title and its icon (may be null).
 */
public class ActionItem {

    final int actionId;
    final String title;
    final Drawable icon;

    public ActionItem(int actionId, String title, Drawable icon) {
        this.actionId = actionId;
        this.title = title;
        this.icon = icon;
    }
}
