/*
 * Holds a bookmark on a sura and ayat number, with an optional note and creation and modification
 * times in epoch milliseconds. Three comparison methods order bookmarks by creation time, by
 * modification time, or by position (sura, then ayat), and each returns only -1, 0 or 1.
 * Constructors that take a note trim it, while setNote stores it as given and refreshes
 * modifiedDate. The fields are package-private, and the generated Parcelable wrapper reads and
 * writes them directly, building each instance through the no-argument constructor.
 */
package com.selvario.quran.pojo.bookmarks;

import org.parceler.Parcel;

@Parcel
public class Bookmark {

    int numSura, numAyat;
    String note;
    long creationDate, modifiedDate;

    public Bookmark() {
    }

    public int compareCreated(Bookmark another) {
        if (this.getCreationDate() == another.getCreationDate()) {
            return 0;
        } else if (this.getCreationDate() > another.getCreationDate()) {
            return 1;
        } else {
            return -1;
        }
    }

    public int compareModified(Bookmark another) {
        if (this.getModifiedDate() == another.getModifiedDate()) {
            return 0;
        } else if (this.getModifiedDate() > another.getModifiedDate()) {
            return 1;
        } else {
            return -1;
        }
    }

    /**
     * Sura decides first and ayat only breaks ties: sura 3 ayat 1 against sura 2 ayat 286 gives 1,
     * and sura 2 ayat 10 against sura 2 ayat 255 gives -1.
     */
    public int compareSuraAyat(Bookmark another) {
        if (this.numSura > another.numSura) {
            return 1;
        } else if (this.numSura < another.numSura) {
            return -1;
        } else {
            // Only equal suras reach this branch; equal ayat numbers fall through to 0.
            if (this.numSura == another.getNumSura()) {
                if (this.getNumAyat() > another.getNumAyat()) {
                    return 1;
                } else if (this.getNumAyat() < another.getNumAyat()) {
                    return -1;
                }
            }
            return 0;
        }
    }

    public long getCreationDate() {
        return creationDate;
    }

    public long getModifiedDate() {
        return modifiedDate;
    }

    public String getNote() {
        return note;
    }

    public int getNumAyat() {
        return numAyat;
    }

    public int getNumSura() {
        return numSura;
    }

    public void setModifiedDate(long modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    /**
     * Editing a note counts as a modification, so the modification time moves to now while
     * creationDate is kept.
     */
    public void setNote(String note) {
        this.note = note;
        modifiedDate = System.currentTimeMillis();
    }

    /**
     * Copies by way of the five-argument constructor, so both timestamps are kept and the note is
     * trimmed again; a null note stays null.
     */
    public Bookmark(Bookmark bookmarkO) {
        this(bookmarkO.getNumSura(), bookmarkO.getNumAyat(), bookmarkO.getNote(), bookmarkO.getCreationDate(), bookmarkO.getModifiedDate());
    }

    public Bookmark(int numSura, int numAyat) {
        this.numSura = numSura;
        this.numAyat = numAyat;
        note = "";
        // Both timestamps come from a single clock reading, so a new bookmark starts with
        // creationDate equal to modifiedDate.
        creationDate = modifiedDate = System.currentTimeMillis();
    }

    public Bookmark(int numSura, int numAyat, String note) {
        this.numSura = numSura;
        this.numAyat = numAyat;
        // A null note is stored as null rather than as an empty string.
        this.note = note != null ? note.trim() : null;
        creationDate = modifiedDate = System.currentTimeMillis();
    }

    public Bookmark(int numSura, int numAyat, String note, long creationDate, long modifiedDate) {
        this.numSura = numSura;
        this.numAyat = numAyat;
        this.note = note != null ? note.trim() : note;
        this.creationDate = creationDate;
        this.modifiedDate = modifiedDate;
    }
}
