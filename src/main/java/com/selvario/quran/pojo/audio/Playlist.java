/*
 * Holds a titled, coloured playlist of ayat ranges. Each range is a PlaylistItem with start and
 * end ayats and a repeat count. A cursor, currentPos, is stepped by moveToNext and moveToPrev and
 * read by getCurrent. The JsonField annotations choose what the JSON mapper stores, and
 * posRecycler travels only in the parcel form. The no-arg constructor sets both timestamps to the
 * creation time, and the other constructors call it first.
 */
package com.selvario.quran.pojo.audio;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.selvario.quran.pojo.quran.Ayat;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

import org.parceler.Parcel;

@Parcel @JsonObject
public class Playlist {

    @JsonObject
    public static class PlaylistItem implements Serializable {
        /**
         * Not included in the item JSON mapping, unlike the three public fields below.
         */
        public String playlistName;
        public PlaylistItem() {
        }

        public PlaylistItem(Ayat ayatStart,
                            Ayat ayatEnd,
                            int repeatCount) {
            this.ayatStart = ayatStart;
            this.ayatEnd = ayatEnd;
            this.repeatCount = repeatCount;
        }

        public Ayat getAyatEnd() {
            return ayatEnd;
        }

        public Ayat getAyatStart() {
            return ayatStart;
        }

        public String getPlaylistName() {
            return playlistName;
        }

        public int getRepeatCount() {
            return repeatCount;
        }

        public void setPlaylistName(String playlistName) {
            this.playlistName = playlistName;
        }

        /**
         * These fields are public so the JSON mapper can assign them directly.
         */
        public Ayat ayatStart;
        public Ayat ayatEnd;
        public int repeatCount;
    }

    @JsonField
    String note;
    @JsonField
    int color;
    @JsonField
    String title;
    @JsonField
    ArrayList<PlaylistItem> playlist;
    @JsonField
    int currentPos;
    int posRecycler;
    @JsonField
    long dateCreated;
    @JsonField
    long dateModified;

    public Playlist() {
        playlist = new ArrayList<>();
        currentPos = 0;
        posRecycler = -1;
        // Both timestamps get the same millisecond value, so a new playlist starts with
        // dateModified equal to dateCreated.
        dateCreated = dateModified = System.currentTimeMillis();
    }

    public Playlist(ArrayList<PlaylistItem> playlist) {
        this();
        // The given list replaces the empty one and is kept by reference.
        this.playlist = playlist;
    }

    public Playlist(PlaylistItem... playlistItems) {
        this();
        Collections.addAll(this.playlist, playlistItems);
    }

    /**
     * Appends at the end and returns the new index, for example 2 for a list that held two items.
     */
    public int addPlaylist(PlaylistItem playlistItem) {
        int pos = playlist.size();
        playlist.add(pos, playlistItem);
        return pos;
    }

    public int getColor() {
        return color;
    }

    public PlaylistItem getCurrent() {
        // Returns null when the list is null or the cursor is past the end, for example currentPos
        // 0 on an empty list.
        if (playlist != null && currentPos < playlist.size())
            return playlist.get(currentPos);
        return null;
    }

    public long getDateCreated() {
        return dateCreated;
    }

    public long getDateModified() {
        return dateModified;
    }

    public String getNote() {
        return note;
    }

    public ArrayList<PlaylistItem> getPlaylist() {
        return playlist;
    }

    public PlaylistItem getPlaylistItemAt(int pos) {
        return playlist.get(pos);
    }

    public int getPosRecycler() {
        return posRecycler;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Removing first shifts later items down, so toPosition is an index into the list after
     * removal. Moving 0 to 2 in [a, b, c] gives [b, c, a].
     */
    public void moveItem(int fromPosition, int toPosition) {
        if (fromPosition == toPosition) return;
        PlaylistItem item = playlist.remove(fromPosition);
        playlist.add(toPosition, item);
    }

    public PlaylistItem moveToNext() {
        // Advances only while a next item exists. With 3 items and currentPos 2 it returns null
        // and leaves currentPos unchanged.
        if (currentPos < playlist.size() - 1)
            return playlist.get(++currentPos);
        return null;
    }

    public PlaylistItem moveToPrev() {
        // At position 0 it returns null without moving the cursor.
        if (currentPos > 0)
            return playlist.get(--currentPos);
        return null;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setDateCreated(long dateCreated) {
        this.dateCreated = dateCreated;
    }

    public void setDateModified(long dateModified) {
        this.dateModified = dateModified;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setPlaylist(ArrayList<PlaylistItem> playlist) {
        this.playlist = playlist;
    }

    public void setPosRecycler(int posRecycler) {
        this.posRecycler = posRecycler;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
