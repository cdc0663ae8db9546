/*
 * Keeps a colour as an int preference and edits it in a dialog built in code: a wheel linked to
 * saturation/value and opacity bars. The field color holds the current value between dialogs; it
 * seeds the picker and is overwritten only when OK is pressed and the change listener accepts.
 */
package com.selvario.quran.utils.preferences;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.OpacityBar;
import com.larswerkman.holocolorpicker.SVBar;

/**
 * Colour preference stored as an int. The dialog shows a colour wheel with saturation/value and
 * opacity bars (as in the tajweed dialog); OK saves the picked colour. android:defaultValue gives
 * the colour used while none is stored.
 */
public class ColorPickerPreference extends DialogPreference {

    private int color;
    private ColorPicker picker;

    public ColorPickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // The XML default is read as an int, 0 when the attribute has no value.
        return a.getInt(index, 0);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        // When restoring, the current field value, 0 at first, is the fallback for a missing
        // stored int.
        color = restorePersistedValue ? getPersistedInt(color) : (Integer) defaultValue;
    }

    @Override
    protected View onCreateDialogView() {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        picker = new ColorPicker(getContext());
        SVBar svBar = new SVBar(getContext());
        OpacityBar opacityBar = new OpacityBar(getContext());
        layout.addView(picker);
        layout.addView(svBar);
        layout.addView(opacityBar);
        picker.addSVBar(svBar);
        picker.addOpacityBar(opacityBar);
        picker.setShowOldCenterColor(false);
        // Both the wheel and its centre start at the stored colour; the old-colour half of the
        // centre is hidden.
        picker.setColor(color);
        picker.setNewCenterColor(color);
        return layout;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        // The picker is the one built for the dialog now closing; a listener returning false keeps
        // the old colour unsaved.
        if (positiveResult && callChangeListener(picker.getColor())) {
            color = picker.getColor();
            persistInt(color);
        }
    }
}
