/*
 * Mutable player status shared through public fields. The counters and positions start at -1,
 * which differs from any valid zero-based index. toString reports only sura, ayat and the playing
 * and paused flags.
 */
package com.selvario.quran.pojo.audio;

public class AudioState {
    public boolean autoPlay = false;
    public boolean isRepeating = false;
    public boolean isPaused = false;
    public boolean isPlaying = false;
    public boolean audioComplete = false;
    public int repeatEachAyatCurrent = -1;
    public int repeatEachAyatCount = -1;
    public int repeatCurrent = -1;
    public int repeatCount = -1;
    public int ayat = -1;
    public int sura = -1;
    public int ayatPos = -1;

    public Playlist.PlaylistItem currentPlaylistItem;
    /**
     * These two have no initializer, so they start at 0, unlike the counters above.
     */
    public int repeatStartAyatNum;
    public int repeatEndAyatNum;

    @Override
    public String toString() {
        return "sura=" + sura + " ayat=" + ayat + " isPlaying=" + isPlaying + " isPaused=" + isPaused;
    }
}
