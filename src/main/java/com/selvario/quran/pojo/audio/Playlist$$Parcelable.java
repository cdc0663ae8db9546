/*
 * Wraps a Playlist so it can travel in an Android Parcel, writing and reading its fields in one
 * fixed order. An IdentityCollection maps each instance to an integer key. A Playlist already
 * written in the same pass is written again only as its key and is read back as the same object.
 * The note, title, color, timestamps, item list, currentPos and posRecycler are all carried; the
 * item list goes through Java serialization.
 */
package com.selvario.quran.pojo.audio;

import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Playlist$$Parcelable
        implements Parcelable, ParcelWrapper<com.selvario.quran.pojo.audio.Playlist >  {

    private com.selvario.quran.pojo.audio.Playlist playlist;

    public Playlist$$Parcelable(com.selvario.quran.pojo.audio.Playlist playlist) {
        this.playlist = playlist;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(android.os.Parcel parcel, int flags) {
        write(playlist, parcel, flags, new IdentityCollection());
    }

    public static void write(com.selvario.quran.pojo.audio.Playlist playlist, android.os.Parcel parcel, int flags, IdentityCollection identityCollection) {
        // getKey returns -1 for an instance not seen yet; for a seen instance only its key is
        // written.
        int identity = identityCollection.getKey(playlist);
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            // The field order here must match read exactly: note, posRecycler, dateCreated, item
            // list, color, dateModified, title, currentPos. Changing one side alone misaligns
            // every later value.
            parcel.writeInt(identityCollection.put(playlist));
            parcel.writeString(playlist.getNote());
            parcel.writeInt(playlist.posRecycler);
            parcel.writeLong(playlist.getDateCreated());
            parcel.writeSerializable(playlist.getPlaylist());
            parcel.writeInt(playlist.getColor());
            parcel.writeLong(playlist.getDateModified());
            parcel.writeString(playlist.getTitle());
            parcel.writeInt(playlist.currentPos);
        }
    }

    @SuppressWarnings("unchecked")
    public static com.selvario.quran.pojo.audio.Playlist read(android.os.Parcel parcel, IdentityCollection identityCollection) {
        // The first int is the identity key that write put first.
        int identity = parcel.readInt();
        if (identityCollection.containsKey(identity)) {
            // A key that is reserved but not yet filled means the object refers back to itself
            // while it is being built. That cannot be resolved here, so reading stops with an
            // exception.
            if (identityCollection.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (com.selvario.quran.pojo.audio.Playlist) identityCollection.get(identity);
        }
        // The new instance is reserved and stored before its fields are read, so nested references
        // to the same key resolve to it.
        int reservedKey = identityCollection.reserve();
        com.selvario.quran.pojo.audio.Playlist playlist = new com.selvario.quran.pojo.audio.Playlist();
        identityCollection.put(reservedKey, playlist);
        playlist.note = parcel.readString();
        playlist.setPosRecycler(parcel.readInt());
        playlist.setDateCreated(parcel.readLong());
        // The list comes back through Java deserialization as a new ArrayList whose items are new
        // objects rebuilt from the parcel bytes.
        playlist.setPlaylist((java.util.ArrayList) parcel.readSerializable());
        playlist.setColor(parcel.readInt());
        playlist.setDateModified(parcel.readLong());
        playlist.setTitle(parcel.readString());
        playlist.currentPos = parcel.readInt();
        identityCollection.put(identity, playlist);
        return playlist;
    }

    public static final Creator<Playlist$$Parcelable> CREATOR = new Creator<Playlist$$Parcelable>() {
        @Override
        public Playlist$$Parcelable createFromParcel(android.os.Parcel parcel) {
            // Each top-level read starts a fresh IdentityCollection, so identities are shared only
            // within one parcel operation.
            return new Playlist$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public Playlist$$Parcelable[] newArray(int size) {
            return new Playlist$$Parcelable[size];
        }
    };

    @Override
    public com.selvario.quran.pojo.audio.Playlist getParcel() {
        return playlist;
    }

}
