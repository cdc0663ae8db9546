/*
 * Carries either a list of modified preference keys or a single preference key to update. Each
 * argument constructor sets only its own field and leaves the other null, and the no-argument
 * constructor leaves both null.
 */
package com.selvario.quran.pojo.preferences;

import java.util.ArrayList;

public class PreferenceObject {

    private String updatePrefKey;
    private ArrayList<String> modifiedKeys;

    public PreferenceObject() {
    }

    public PreferenceObject(ArrayList<String> modifiedKeys) {
        // Keeps the caller's list itself, so later changes to that list show through
        // getModifiedKeys.
        this.modifiedKeys = modifiedKeys;
    }

    public PreferenceObject(String updatePrefKey) {
        this.updatePrefKey = updatePrefKey;
    }

    public ArrayList<String> getModifiedKeys() {
        return modifiedKeys;
    }

    public String getUpdatePrefKey() {
        return updatePrefKey;
    }
}
