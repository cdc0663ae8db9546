/*
 * Event payload holding a list of audio files; the getter returns the same list passed to the
 * constructor, so changes made through either reference are shared.
 */
package com.selvario.quran.pojo.asynctask;

import com.selvario.quran.pojo.audio.AudioFile;

import java.util.ArrayList;

public class AsyncTaskFileAvailableEvent {
    private ArrayList<AudioFile> audioFiles;

    public AsyncTaskFileAvailableEvent(ArrayList<AudioFile> audioFiles) {
        this.audioFiles = audioFiles;
    }

    public ArrayList<AudioFile> getAudioFiles() {
        return audioFiles;
    }
}
