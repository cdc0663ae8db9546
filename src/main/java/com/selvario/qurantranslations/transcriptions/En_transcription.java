/*
 * Lang subclass whose per-ayat method returns "En_transcription" for every sura and ayat.
 */
package com.selvario.qurantranslations.transcriptions;

import com.selvario.qurantranslations.Lang;

public class En_transcription extends Lang {

    @Override
    public String getAyatForSura(int sura, int ayat) {
        return getClass().getSimpleName();
    }
}
