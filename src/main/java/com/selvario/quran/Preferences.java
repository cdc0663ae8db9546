package com.selvario.quran;

import com.selvario.quran.activities.PreferencesActivity;

/**
 * The settings screen as the old home and reader screens open it: the current settings screen.
 */
public class Preferences extends PreferencesActivity {
}
