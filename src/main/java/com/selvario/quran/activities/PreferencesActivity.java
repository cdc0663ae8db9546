package com.selvario.quran.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.selvario.quran.R;
import com.selvario.quran.fragments.prefs.SettingsFragment;
import com.selvario.quran.utils.Utils;

/**
 * Settings screen. SettingsFragment is a framework PreferenceFragment, so it goes through
 * getFragmentManager(). The language preferences open TranslationsActivity.
 */
public class PreferencesActivity extends AppCompatActivity implements SettingsFragment.OnPrefClickListener {

    private static final int LANGUAGE_CODE = 1;
    private static final int SECOND_LANGUAGE_CODE = 2;

    private SettingsFragment settingsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.lollipopBarsTint(this);
        Utils.establishTheme(this);
        setContentView(R.layout.activity_preferences);
        setSupportActionBar(findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // After a recreate the framework has already restored the fragment.
        settingsFragment = (SettingsFragment) getFragmentManager().findFragmentById(R.id.prefs_container);
        if (settingsFragment == null) {
            settingsFragment = new SettingsFragment();
            getFragmentManager().beginTransaction().add(R.id.prefs_container, settingsFragment).commit();
        }
        settingsFragment.setListener(this);
    }

    @Override
    public void onLanguagePrefClicked() {
        openTranslations(Utils.getSelectedLang(this), false, LANGUAGE_CODE);
    }

    @Override
    public void onSecondLanguagePrefClicked() {
        openTranslations(Utils.getSecondaryLang(this), true, SECOND_LANGUAGE_CODE);
    }

    private void openTranslations(String lang, boolean isSecondaryTranslation, int requestCode) {
        Intent intent = new Intent(this, TranslationsActivity.class);
        intent.putExtra("lang", lang);
        intent.putExtra("isSecondaryTranslation", isSecondaryTranslation);
        startActivityForResult(intent, requestCode);
    }

    /**
     * The fragment does not listen while TranslationsActivity is on top, so a new language is
     * applied here; a new second translation is recorded as changed (for the reader) and the
     * summaries are rebuilt.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) return;

        if (requestCode == LANGUAGE_CODE) {
            settingsFragment.processChangeLanguage();
        } else if (requestCode == SECOND_LANGUAGE_CODE) {
            settingsFragment.onSharedPreferenceChanged(PreferenceManager.getDefaultSharedPreferences(this), getString(R.string.secondary_lang_key));
            recreate();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
