package com.selvario.quran.translations;

import com.selvario.quran.utils.helpers.SuraHelper;

/**
 * The transliteration the current version shows for the verse, in its selected style.
 */
public class En_transcription extends FileLang {
    @Override
    protected String verse(int sura, int ayat) {
        SuraHelper suraHelper = SuraHelper.getInstance(context());
        return suraHelper.getAyatTranscription(suraHelper.getAyat(sura, ayat));
    }
}
