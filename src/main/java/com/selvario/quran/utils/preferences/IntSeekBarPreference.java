package com.selvario.quran.utils.preferences;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

import com.selvario.quran.R;
import com.selvario.quran.utils.Utils;

/**
 * Int preference edited in a dialog with a SeekBar from 0 to android:max; OK saves the value. The
 * XML gives no default, as the reader's depend on the device: without a stored value the one
 * SuraAdapter uses is shown (spacing 2, tablets 4; text size 6, tablets 9, and the other sizes
 * follow the text size).
 */
public class IntSeekBarPreference extends DialogPreference {

    private final int max;
    private SeekBar seekBar;

    public IntSeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        max = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "max", 20);
    }

    private int getValue() {
        boolean tablet = Utils.isTablet(getContext());
        int fallback;
        if (getKey().equals(getContext().getString(R.string.arabic_text_spacing_key))) {
            fallback = tablet ? 4 : 2;
        } else {
            fallback = getSharedPreferences().getInt(getContext().getString(R.string.text_size_key), tablet ? 9 : 6);
        }
        return getPersistedInt(fallback);
    }

    @Override
    public CharSequence getSummary() {
        return String.valueOf(getValue());
    }

    @Override
    protected View onCreateDialogView() {
        seekBar = new SeekBar(getContext());
        seekBar.setMax(max);
        seekBar.setProgress(getValue());
        return seekBar;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        if (positiveResult && callChangeListener(seekBar.getProgress())) {
            persistInt(seekBar.getProgress());
            notifyChanged();
        }
    }
}
