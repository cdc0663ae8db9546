/*
 * Shows a font picker dialog for the Arabic font setting, in which each row pairs an entry title,
 * a fixed sample text drawn in that entry's typeface, and a radio button. onPrepareDialogBuilder
 * must run first. It captures the entries, the entry values and the index of the stored font,
 * which the inner adapter and its row holders then read through the static accessors. Checking a
 * radio button unchecks the others, saves the matching entry value to the default shared
 * preferences and dismisses the dialog.
 */
package com.selvario.quran.utils.preferences;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.selvario.quran.R;
import com.selvario.quran.utils.Utils;

import java.util.ArrayList;

public class FontListPreference extends ListPreference {

    /**
     * Application context taken in the constructor; the adapter inflates rows and reads
     * preferences with it.
     */
    private final Context mContext;
    private CharSequence[] entries;
    private CharSequence[] entryValues;
    /**
     * Starts at 0 and is never reset, so when no entry value matches the stored font it keeps its
     * earlier value.
     */
    private int selectedPos = 0;

    public FontListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context.getApplicationContext();

    }

    @Override
    public void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        this.entries = this.getEntries();
        this.entryValues = this.getEntryValues();
        // Falls back to "1.ttf" when no font has been saved yet.
        String name = PreferenceManager.getDefaultSharedPreferences(mContext).getString(getContext().getString(R.string.arabic_font_key),"1.ttf");

        // The last matching index wins, so stored "2.ttf" against entry values {"1.ttf", "2.ttf"}
        // gives selectedPos 1.
        for (int i = 0; i < entryValues.length; i++) {
            if(name.contentEquals(entryValues[i])){
                selectedPos=i;
            }
        }

        // The two arrays must be parallel because a row's title comes from entries[pos], while its
        // typeface and saved value come from entryValues[pos].
        if (this.entries == null || this.entries.length != this.entryValues.length) {
            throw new IllegalStateException(
                    "ListPreference requires an entries array and an entryValues array which are both the same length");
        }
        CustomListPreferenceAdapter adapt = new CustomListPreferenceAdapter(mContext);
        // The listener does nothing because each row's radio-button listener handles the
        // selection.
        builder.setAdapter(adapt, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int position) {
            }
        });
        // With the title and both buttons cleared, only the list remains, and a checked radio
        // button closes the dialog.
        builder.setTitle(null)
                .setNegativeButton(null, null)
                .setPositiveButton(null, null);
    }


    /**
     * Holds one row per entry; each position serves as the item id and as the radio button id that
     * the check listener maps back to an entry value.
     */
    public class CustomListPreferenceAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private int arabicColor;
        private ArrayList<RadioButton> rButtonList;

        public CustomListPreferenceAdapter(Context context) {
            // Cache the LayoutInflate to avoid asking for a new one each time.
            mInflater = LayoutInflater.from(context);
            rButtonList = new ArrayList<>();
            // The sample text color is the saved Arabic text color, or the arabicColor resource if
            // none is saved.
            arabicColor = PreferenceManager.getDefaultSharedPreferences(getAppContext(FontListPreference.this)).getInt(context.getString(R.string.arabic_text_color_key), ContextCompat.getColor(context,R.color.arabicColor));

        }

        /**
         * Reads the array captured in onPrepareDialogBuilder, so it is only valid after that call.
         */
        public int getCount() {
            return getEntriesArray(FontListPreference.this).length;
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View v;
            CustomHolder holder;
            // When convertView is not null, we can reuse it directly, there is no need
            // to re-inflate it. We only inflate a new View when the convertView supplied
            // by ListView is null.
            if (convertView == null) {
                v = mInflater.inflate(R.layout.font_listpref_row, parent, false);

                // Creates a CustomHolder for the row and stores it in the row's tag
                holder = new CustomHolder(v, position);
                // A holder is built for a newly inflated row. A reused convertView gets a
                // new holder bound to the current position.
                v.setTag(holder);
            } else {
                v = convertView;
                holder = (CustomHolder) v.getTag();
                // Detaching the old listener first keeps the new holder's setChecked from saving a
                // font and dismissing the dialog.
                holder.rButton.setOnCheckedChangeListener(null);
                // The previous holder changed the button's id to its old position, so restoring
                // R.id.radio lets findViewById locate it again.
                holder.rButton.setId(R.id.radio);
                v.setTag(new CustomHolder(v, position));
            }
            return v;
        }

        public class CustomHolder {
            private RadioButton rButton = null;

            public CustomHolder(View row, int pos) {
                TextView title = (TextView) row.findViewById(R.id.title);
                title.setText(getEntriesArray(FontListPreference.this)[pos]);
                title.setTextColor(ContextCompat.getColor(getContext(),R.color.colorPrimaryDark));

                TextView subtitle = (TextView) row.findViewById(R.id.subtitle);
                subtitle.setText("\u0628\u0650\u0633\u0652\u0645\u0650 \u0671\u0644\u0644\u0651\u064e\u0647\u0650 \u0671\u0644\u0631\u0651\u064e\u062d\u0652\u0645\u064e\u0640\u0670\u0646\u0650 \u0671\u0644\u0631\u0651\u064e\u062d\u0650\u064a\u0645\u0650");
                subtitle.setTypeface(Utils.getFaceFromName(getContext(), getEntryValuesArray(FontListPreference.this)[pos].toString()));
                subtitle.setTextColor(arabicColor);

                rButton = (RadioButton) row.findViewById(R.id.radio);
                // The position becomes the view id so that onCheckedChanged can tell which entry
                // was chosen.
                rButton.setId(pos);
                rButton.setChecked(pos == getSelectedPos(FontListPreference.this));
                // A recycled row keeps the same RadioButton, and this check keeps duplicates out
                // of the list the listener unchecks.
                if (!rButtonList.contains(rButton)) {
                    rButtonList.add(rButton);
                }

                rButton.setOnCheckedChangeListener(
                        new RadioButton.OnCheckedChangeListener()
                        {
                            @Override
                            public void onCheckedChanged( CompoundButton buttonView, boolean isChecked)
                            {
                                // The setChecked(false) calls below re-enter this listener with
                                // isChecked false, which does nothing.
                                if (isChecked) {
                                    for (RadioButton rb : rButtonList) {
                                        if (rb != buttonView) {
                                            rb.setChecked(false);
                                        }
                                    }

                                    //the rb associated with this listener was selected

                                    int whichChecked = buttonView.getId(); //  RadioButton extends CompoundButton extends Button extends TextView extends View
                                    // For example, a button with id 1 saves entryValues[1].
                                    String value = getEntryValuesArray(FontListPreference.this)[whichChecked].toString();
                                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getAppContext(FontListPreference.this)).edit();
                                    editor.putString(getContext().getString(R.string.arabic_font_key), value);
                                    editor.apply();
                                    getDialog().dismiss();

                                }
                            }
                        }
                );
                // Tapping anywhere on the row clicks the radio button, which checks it and so
                // triggers the save.
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getRButton(CustomHolder.this).performClick();
                    }
                });
            }

            public RadioButton getRButton(FontListPreference.CustomListPreferenceAdapter.CustomHolder holder) {
                return holder.rButton;
            }
        }
    }

    /**
     * These static accessors let the inner adapter and holder read the outer preference's fields.
     */
    public static Context getAppContext(FontListPreference preference){
        return preference.mContext;
    }

    public static int getSelectedPos(FontListPreference preference){
        return preference.selectedPos;
    }

    public static CharSequence[] getEntryValuesArray(FontListPreference preference){
        return preference.entryValues;
    }

    public static CharSequence[] getEntriesArray(FontListPreference preference){
        return preference.entries;
    }

}
