/*
 * Event payload carrying the ayats reported missing for audio; the array is stored and returned as
 * given, not copied.
 */
package com.selvario.quran.pojo.asynctask;

import com.selvario.quran.pojo.quran.Ayat;

public class AsyncTaskAudioStatusEvent {
    private Ayat[] missingAyats;

    public AsyncTaskAudioStatusEvent(Ayat[] missingAyats) {
        this.missingAyats = missingAyats;
    }

    public Ayat[] getMissingAyats() {
        return missingAyats;
    }
}
