/*
 * Shows the app settings from R.xml.preferences in the platform PreferenceFragment and reacts to
 * changes made on this screen. onCreate fills in the summaries, wires the click handlers, and sets
 * the enabled state of dependent options. It also records whether audio was playing, from the
 * sticky AudioState event. Between onResume and onPause the fragment is registered as a
 * SharedPreferences listener. Every changed key is collected in modifiedKeys, and some keys
 * trigger immediate work such as locking the orientation, recreating the activity, or sending
 * play/pause commands. onPause unregisters the listener, saves the orientation when rotation is
 * off, and posts the collected keys as a sticky PreferenceObject for other components.
 */
package com.selvario.quran.fragments.prefs;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.TwoStatePreference;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selvario.quran.R;
import com.selvario.quran.pojo.audio.AudioCmd;
import com.selvario.quran.pojo.audio.AudioState;
import com.selvario.quran.pojo.preferences.PreferenceObject;
import com.selvario.quran.utils.Utils;
import com.selvario.quran.utils.helpers.TranslationHelper;
import com.selvario.quran.utils.preferences.FontListPreference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class SettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Used as a set: key and value are the same string, so repeated changes to one key are
     * recorded once.
     */
    private HashMap<String, String> modifiedKeys;
    private SharedPreferences sharedPreferences;

    /**
     * Captured once in onCreate. It decides whether toggling the background-audio option sends
     * player commands.
     */
    private boolean audioPlayingWhenFragmentShowed; // Is audio player playing before opening this page

    /**
     * Optional and possibly null; the language click handlers fall back to default handling when
     * it is absent.
     */
    private OnPrefClickListener listener;

    /**
     * The no-language code maps to a localized "none" label. Any other code is turned into a full
     * language name by TranslationHelper.
     */
    private String getSecondTranslationLang() {
        String selectedLang = sharedPreferences.getString(getString(R.string.secondary_lang_key), getString(R.string.no_lang_code));
        if (selectedLang.equals(getString(R.string.no_lang_code))) {
            return getString(R.string.no_secondary_translation);
        }
        return TranslationHelper.getInstance(getActivity()).getLangFull(selectedLang);
    }

    /**
     * arrayStr and arrayValue are parallel arrays. The label at the index whose value matches the
     * stored font is returned. Example: stored "2.ttf" found at index 1 gives arrayStr[1]. No
     * match gives the first label.
     */
    private String getSelectedArabicStyle(String[] arrayStr, String[] arrayValue) {
        String selectedValue = sharedPreferences.getString(getString(R.string.arabic_font_key), "1.ttf");
        for (int i = 0; i < arrayValue.length; i++) {
            if (selectedValue.equals(arrayValue[i])) {
                return arrayStr[i];
            }
        }
        return arrayStr[0];
    }

    /**
     * The theme choice is stored as a numeric string that indexes darkModeEntries; "1" selects the
     * second entry.
     */
    private String getThemeName() {
        String selectedLang = sharedPreferences.getString(getString(R.string.dark_theme_key), "0");
        String[] langArray = getResources().getStringArray(R.array.darkModeEntries);
        int pos = 0;
        try{
            pos = Integer.parseInt(selectedLang);
        } catch (Exception e){
            // Not a number: keep the first entry
        }

        return langArray[pos];
    }

    private String getTranslationLang() {
        String selectedLang = sharedPreferences.getString(getString(R.string.lang_key), getString(R.string.default_lang_code));
        return TranslationHelper.getInstance(getActivity()).getLangFull(selectedLang);
    }

    /**
     * Entries and values are set before the summary is read, so the preference and the lookup use
     * the same arrays. It also runs again when the font key changes.
     */
    private void updateArabicFontSummary() {
        String[] entries = getResources().getStringArray(R.array.font_array);
        String[] entryValues = getResources().getStringArray(R.array.font_value);

        FontListPreference fontListPreference = (FontListPreference) findPreference(getString(R.string.arabic_font_key));
        fontListPreference.setEntries(entries);
        fontListPreference.setEntryValues(entryValues);

        String arabicFont = getSelectedArabicStyle(entries, entryValues);
        fontListPreference.setSummary(arabicFont);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
        // Must be assigned before any of the summary helpers below, because they all read from it.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // Keys changed while this screen is shown
        modifiedKeys = new HashMap<>();

        // Set Font Preference summary text
        updateArabicFontSummary();

        // check for audio playing before showing the screen
        audioPlayingWhenFragmentShowed = false;
        // Sticky, so the last posted player state is available even though this fragment was not
        // subscribed when it was sent.
        AudioState event = EventBus.getDefault().getStickyEvent(AudioState.class);
        if (event != null) {
            if (event.isPlaying) {
                audioPlayingWhenFragmentShowed = true;
            }
        }

        // Also updates the summary of selected language
        Preference langPref = findPreference(getString(R.string.lang_key));
        langPref.setSummary(getTranslationLang());
        // Returning true only when a listener exists marks the click as handled. Without a
        // listener, the preference keeps its default behaviour.
        langPref.setOnPreferenceClickListener(preference -> {
            if (listener != null) {
                listener.onLanguagePrefClicked();
                return true;
            }
            return false;
        });

        // Also updates the summary of selected language
        Preference secondaryLang = findPreference(getString(R.string.secondary_lang_key));
        secondaryLang.setSummary(getSecondTranslationLang());
        secondaryLang.setOnPreferenceClickListener(preference -> {
            if (listener != null) {
                listener.onSecondLanguagePrefClicked();
                return true;
            }
            return false;
        });

        // Defaults to true, so the first time this screen opens the forced-vertical option is set
        // to match whether the device is a tablet. The flag is then stored as false, so later
        // visits keep the user's choice.
        boolean runStartup = sharedPreferences.getBoolean(getString(R.string.boot_startup_key), true);
        CheckBoxPreference forceVLayoutPref = (CheckBoxPreference) findPreference(getString(R.string.force_vertical_layout_key));
        if (runStartup) {
            // Call at first on application startup
            // It will be used to check and update the Tablet setting: Off/On
            forceVLayoutPref.setChecked(Utils.isTablet(getActivity()));

            // If first time on startup disable it
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(getString(R.string.boot_startup_key), false);
            editor.apply();
        }

        //Turn On/Off transcription Text and color
        boolean isEnabled = Utils.showTranscription(getActivity());
        Preference transTextPref = findPreference(getString(R.string.transcription_text_key));
        Preference transColorPref = findPreference(getString(R.string.transcription_text_color_key));

        // Evaluated only here, so these options update their enabled state on the next opening of
        // the screen, not live.
        transTextPref.setEnabled(isEnabled);
        transColorPref.setEnabled(isEnabled);

        // Disable this for Arabic Translation
        String selectedLang = sharedPreferences.getString(getString(R.string.lang_key), getString(R.string.default_lang_code));
        // Forced vertical layout cannot be changed while the translation language is "ar".
        forceVLayoutPref.setEnabled(!selectedLang.equals("ar"));

        Preference privatePolPref = findPreference(getString(R.string.privacy_policy_key));
        privatePolPref.setOnPreferenceClickListener(preference -> {
            Utils.openPrivacyPolicy(getActivity());
            // Return true to handle the click
            return true;
        });

        Preference themePref = findPreference(getString(R.string.dark_theme_key));
        themePref.setSummary(getThemeName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        if (view != null) {
            // Use the theme's background color
            TypedValue typedValue = new TypedValue();
            // Reads the defaultBgColor attribute from the current theme, so the list background
            // follows the light or dark theme.
            view.getContext().getTheme().resolveAttribute(R.attr.defaultBgColor, typedValue, true);
            int colorBg = typedValue.data;
            view.setBackgroundColor(colorBg);
        }
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Save the current orientation when rotation is locked
        final int currentOrientation = getActivity().getResources().getConfiguration().orientation;

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        boolean isScreenRotation = sharedPref.getBoolean(getString(R.string.screen_rotation_key), true);
        // With rotation disabled, the orientation at the moment of leaving is stored. Anything
        // other than portrait is saved as landscape.
        if (!isScreenRotation) {
            SharedPreferences.Editor editor = sharedPref.edit();
            if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                editor.putInt(getString(R.string.screen_orientation_key), ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                editor.putInt(getString(R.string.screen_orientation_key), ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            editor.apply();
        }

        // Paired with the registration in onResume, so changes made while the screen is paused are
        // not recorded in modifiedKeys.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);

        if (modifiedKeys.size() > 0) {
            // If some settings changed
            ArrayList<String> arrayList = new ArrayList<>();
            for (Map.Entry<String, String> entry : modifiedKeys.entrySet()) {
                String key = entry.getKey();
                arrayList.add(key);
            }
            // Send list of keys modified
            PreferenceObject obj = new PreferenceObject(arrayList);
            // Posted sticky, so subscribers that register after this screen closes still receive
            // the list of changed keys.
            EventBus.getDefault().postSticky(obj);
        }

        Utils.registerFirebasePush(getActivity());

        Utils.log("--- PreferencesActivity onPause ---");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Register for preference change listener
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Every change is recorded, including keys that need no immediate action below.
        modifiedKeys.put(key, key);
        SharedPreferences.Editor editor;

        // Unlike onPause, an undefined orientation is stored as UNSPECIFIED here.
        if (key.equals(getString(R.string.screen_rotation_key))) {
            final int currentOrientation = getActivity().getResources().getConfiguration().orientation;

            editor = sharedPreferences.edit();
            if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                editor.putInt(getString(R.string.screen_orientation_key), ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                editor.putInt(getString(R.string.screen_orientation_key), ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                editor.putInt(getString(R.string.screen_orientation_key), ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
            // commit writes synchronously, so the new orientation is already stored when
            // processScreenRotation is called.
            editor.commit();

            // Process Screen change
            Utils.processScreenRotation(getActivity());
        }
        if (key.equals(getString(R.string.arabic_font_key))) {
            updateArabicFontSummary();
        }
        if (key.equals(getString(R.string.secondary_lang_key))) {
            Preference secondaryLangPref = findPreference(getString(R.string.secondary_lang_key));
            secondaryLangPref.setSummary(getSecondTranslationLang());
        }
        // A new translation language updates its summary, and also the global app language when
        // the global option is checked. The activity is then recreated so the interface picks it
        // up.
        if (key.equals(getString(R.string.lang_key))) {
            Preference langPref = findPreference(getString(R.string.lang_key));
            langPref.setSummary(getTranslationLang());

            CheckBoxPreference langCheckBox = (CheckBoxPreference) findPreference(getString(R.string.lang_option_key));
            if (langCheckBox.isChecked()) {
                // Save selected language to global variable
                Utils.changeGlobalLang(getActivity());
            }
            getActivity().recreate();   // Apply language changes to interface
        }
        // Checking the option applies the selected language app-wide. Unchecking it restores the
        // device language. In both cases the activity is recreated.
        if (key.equals(getString(R.string.lang_option_key))) {
            // the checkbox for global selection
            CheckBoxPreference langCheckBox = (CheckBoxPreference) findPreference(getString(R.string.lang_option_key));
            if (langCheckBox.isChecked()) {
                // Save selected language to global variable
                Utils.changeGlobalLang(getActivity());
            } else {
                Utils.changeGlobalLang(getActivity(), Utils.getDeviceLang());
            }
            getActivity().recreate();   // Apply language changes to interface
        }
        if (key.equals(getString(R.string.storage_key))) {
            Utils.log("storage key clicked");
        }
        if (key.equals(getString(R.string.privacy_policy_key))) {
            Utils.log("privacy key clicked");
            Utils.openPrivacyPolicy(getActivity());
        }
        // Only applies when audio was playing as this screen opened. Checking the option resumes a
        // paused player, and unchecking it pauses a playing one. Nothing is sent when the sticky
        // state is absent or already matches.
        if (audioPlayingWhenFragmentShowed) {
            // When audio player running before going to this Fragment listens for change and update playing status
            if (key.equals(getString(R.string.audio_background_key))) {
                CheckBoxPreference audioPlayPref = (CheckBoxPreference) findPreference(getString(R.string.audio_background_key));
                AudioState event = EventBus.getDefault().getStickyEvent(AudioState.class);
                if (event != null) {
                    if (audioPlayPref.isChecked()) {
                        if (event.isPaused) {
                            // Resume
                            AudioCmd audioCmd = new AudioCmd(AudioCmd.CMD_PLAY);
                            EventBus.getDefault().post(audioCmd);
                        }
                    } else {
                        if (event.isPlaying) {
                            // Pause
                            AudioCmd audioCmd = new AudioCmd(AudioCmd.CMD_PAUSE);
                            EventBus.getDefault().post(audioCmd);
                        }
                    }
                }
            }
        }
        // The activity is recreated so the new theme is applied.
        if (key.equals(getString(R.string.dark_theme_key))){
            getActivity().recreate();
        }
    }

    /**
     * Runs the same steps as a real lang_key change: it updates the summary, may set the global
     * language, and recreates the activity. It also adds lang_key to modifiedKeys, so the key is
     * posted on pause.
     */
    public void processChangeLanguage() {
        // Simulate OnSharedPreferenceChanged Call
        onSharedPreferenceChanged(sharedPreferences, getString(R.string.lang_key));
    }

    /**
     * May be given null; the click handlers then fall back to default preference handling.
     */
    public void setListener(OnPrefClickListener listener) {
        this.listener = listener;
    }

    /**
     * Lets the host take over choosing the primary and secondary translation language when those
     * preferences are clicked.
     */
    public interface OnPrefClickListener {
        void onLanguagePrefClicked();

        void onSecondLanguagePrefClicked();
    }
}
