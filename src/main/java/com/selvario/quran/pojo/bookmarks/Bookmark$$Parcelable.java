/*
 * Wraps a Bookmark so it can cross an Android Parcel, using Parceler's IdentityCollection so that
 * each distinct instance is written once. writeToParcel starts a fresh collection and calls write,
 * which emits an int key followed by the five fields. CREATOR calls read with its own fresh
 * collection, and read takes the fields back in the same order. An instance already in the
 * collection is written as its key alone, and read resolves that key to the object it built
 * earlier.
 */
package com.selvario.quran.pojo.bookmarks;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Bookmark$$Parcelable
    implements Parcelable, ParcelWrapper<Bookmark>
{

    private Bookmark bookmark;
    public static final Creator<Bookmark$$Parcelable> CREATOR = new Creator<Bookmark$$Parcelable>() {


        public Bookmark$$Parcelable createFromParcel(Parcel parcel) {
            return new Bookmark$$Parcelable(Bookmark$$Parcelable.read(parcel, new IdentityCollection()));
        }

        public Bookmark$$Parcelable[] newArray(int size) {
            return new Bookmark$$Parcelable[size] ;
        }

    }
    ;

    public Bookmark$$Parcelable(Bookmark bookmark) {
        this.bookmark = bookmark;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        write(bookmark, parcel, flags, new IdentityCollection());
    }

    /**
     * The field order here (note, numAyat, modifiedDate, numSura, creationDate) must match read
     * exactly, because a Parcel has no field names; swapping one pair on only one side misreads
     * every later value.
     */
    public static void write(Bookmark bookmark, Parcel parcel, int flags, IdentityCollection identitycollection) {
        // A key of -1 means this instance has not been written yet in this pass, so its full
        // contents follow the key.
        int key = identitycollection.getKey(bookmark);
        if (key != -1) {
            parcel.writeInt(key);
        } else {
            parcel.writeInt(identitycollection.put(bookmark));
            parcel.writeString(bookmark.note);
            parcel.writeInt(bookmark.numAyat);
            parcel.writeLong(bookmark.modifiedDate);
            parcel.writeInt(bookmark.numSura);
            parcel.writeLong(bookmark.creationDate);
        }
    }

    public static Bookmark read(Parcel parcel, IdentityCollection identitycollection) {
        int key = parcel.readInt();
        // A key already in the collection refers back to an instance built earlier in this pass,
        // so no field data follows it.
        if (identitycollection.containsKey(key)) {
            if (identitycollection.isReserved(key)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (Bookmark)identitycollection.get(key);
        }
        // A slot is reserved before the fields are read, so a reference back to this same instance
        // met during construction finds a reserved key and fails at the loop check instead of
        // recursing.
        int reserve = identitycollection.reserve();
        Bookmark bookmark = new Bookmark();
        identitycollection.put(reserve, bookmark);
        bookmark.note = parcel.readString();
        bookmark.numAyat = parcel.readInt();
        bookmark.modifiedDate = parcel.readLong();
        bookmark.numSura = parcel.readInt();
        bookmark.creationDate = parcel.readLong();
        // The finished object is also registered under the key read from the parcel, so later
        // back-references with that key return this same instance.
        identitycollection.put(key, bookmark);
        return bookmark;
    }

    public Bookmark getParcel() {
        return bookmark;
    }

}
