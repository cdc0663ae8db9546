/*
 * Holds a snapshot of reading and audio playback state, bookmark details and ayat-repeat settings
 * as plain mutable fields. The constructor fills the playback fields from its arguments and sets
 * the bookmark fields to an unset state. After that, each field is read and changed only through
 * its own getter and setter pair, which store values as given, with no checks and no links between
 * fields.
 */
package com.selvario.quran.utils;

public class SavedState {
    /**
     * Playback and position fields, all taken from the constructor arguments.
     */
    private int audioPosition;
    private int currentAyat;
    private int currentSurah;
    private int topAyat;
    private boolean isPlaying;
    private boolean isPaused;
    /**
     * Bookmark fields, given explicit starting values by the constructor rather than Java
     * defaults.
     */
    private int bookmark_surah;
    private int bookmark_ayat;
    private int bookmark_position;
    private boolean bookmark_dialogShowed;
    private String bookmark_text;
    /**
     * Repeat fields are not touched by the constructor and keep Java defaults: repeatAyat false
     * and the four int counters 0, until their setters change them.
     */
    private boolean repeatAyat;
    private int repeatFromAyat;
    private int repeatToAyat;
    private int repeatAyatOcc;
    private int repeatAyatCurr;

    /**
     * Like every accessor here, the repeat getters and setters pass values through unchanged, with
     * no range or ordering checks between repeatFromAyat and repeatToAyat.
     */
    public boolean isRepeatAyat() {
        return repeatAyat;
    }

    public void setRepeatAyat(boolean repeatAyat) {
        this.repeatAyat = repeatAyat;
    }

    public int getRepeatFromAyat() {
        return repeatFromAyat;
    }

    public void setRepeatFromAyat(int repeatFromAyat) {
        this.repeatFromAyat = repeatFromAyat;
    }

    public int getRepeatToAyat() {
        return repeatToAyat;
    }

    public void setRepeatToAyat(int repeatToAyat) {
        this.repeatToAyat = repeatToAyat;
    }

    public int getRepeatAyatOcc() {
        return repeatAyatOcc;
    }

    public void setRepeatAyatOcc(int repeatAyatOcc) {
        this.repeatAyatOcc = repeatAyatOcc;
    }

    public int getRepeatAyatCurr() {
        return repeatAyatCurr;
    }

    public void setRepeatAyatCurr(int repeatAyatCurr) {
        this.repeatAyatCurr = repeatAyatCurr;
    }

    /**
     * Takes the six playback values in parameter order; nothing ties isPlaying to isPaused, so
     * both may be true at once.
     */
    public SavedState(int audioPosition, int currentAyat, int currentSurah, int topAyat, boolean isPlaying, boolean isPaused) {
        this.audioPosition = audioPosition;
        this.currentAyat = currentAyat;
        this.currentSurah = currentSurah;
        this.topAyat = topAyat;
        this.isPlaying = isPlaying;
        this.isPaused = isPaused;
        // -1 marks each bookmark number as unset, so an unset bookmark reads -1 rather than 0;
        // bookmark_text starts as an empty string, not null.
        bookmark_position = -1;
        bookmark_surah = -1;
        bookmark_ayat = -1;
        bookmark_text = "";
        bookmark_dialogShowed = false;
    }

    public int getAudioPosition() {
        return audioPosition;
    }

    public void setAudioPosition(int audioPosition) {
        this.audioPosition = audioPosition;
    }

    public int getCurrentAyat() {
        return currentAyat;
    }

    public void setCurrentAyat(int currentAyat) {
        this.currentAyat = currentAyat;
    }

    public int getCurrentSurah() {
        return currentSurah;
    }

    public void setCurrentSurah(int currentSurah) {
        this.currentSurah = currentSurah;
    }

    public int getTopAyat() {
        return topAyat;
    }

    public void setTopAyat(int topAyat) {
        this.topAyat = topAyat;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public void setPlaying(boolean isPlaying) {
        this.isPlaying = isPlaying;
    }

    public boolean isPaused() {
        return isPaused;
    }

    public void setPaused(boolean isPaused) {
        this.isPaused = isPaused;
    }

    public int getBookmark_surah() {
        return bookmark_surah;
    }

    public void setBookmark_surah(int bookmark_surah) {
        this.bookmark_surah = bookmark_surah;
    }

    public int getBookmark_ayat() {
        return bookmark_ayat;
    }

    public void setBookmark_ayat(int bookmark_ayat) {
        this.bookmark_ayat = bookmark_ayat;
    }

    public String getBookmark_text() {
        return bookmark_text;
    }

    public void setBookmark_text(String bookmark_text) {
        this.bookmark_text = bookmark_text;
    }

    public int getBookmark_position() {
        return bookmark_position;
    }

    public void setBookmark_position(int bookmark_position) {
        this.bookmark_position = bookmark_position;
    }

    /**
     * Starts false from the constructor and changes only through setBookmark_dialogShowed.
     */
    public boolean isBookmark_dialogShowed() {
        return bookmark_dialogShowed;
    }

    public void setBookmark_dialogShowed(boolean bookmark_dialogShowed) {
        this.bookmark_dialogShowed = bookmark_dialogShowed;
    }
}
