/*
 * Preference category header drawn with the custom_preference_category layout instead of the
 * default one; both constructors set it, so categories built in code and inflated from XML look
 * alike.
 */
package com.selvario.quran.utils.preferences;

import android.content.Context;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;

import com.selvario.quran.R;

public class CustomPreferenceCategory extends PreferenceCategory {

    public CustomPreferenceCategory(Context context) {
        super(context);

        this.setLayoutResource(R.layout.custom_preference_category);
    }

    public CustomPreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.setLayoutResource(R.layout.custom_preference_category);
    }
}
