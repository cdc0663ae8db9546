/*
 * Holds one verse, identified by sura and ayat number, together with its texts: two Arabic forms,
 * two translations and a transcription, plus a saved timestamp. compareTo, equals and hashCode all
 * use only the two numbers and order by sura and then ayat, so sorting and hashed lookups agree.
 * An Ayat can cross an Android Parcel, where writeToParcel and the Parcel constructor must keep
 * the same field order, and Java serialization. It can also pass through the JSON mapper, which
 * carries only the two numbers.
 */
package com.selvario.quran.pojo.quran;

import android.os.Parcel;
import android.os.Parcelable;

import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.io.Serializable;
import java.util.Objects;

@JsonObject
public class Ayat implements Parcelable, Comparable<Object>, Serializable {

    @SuppressWarnings("unused")
    public static final Creator CREATOR = new Creator() {
        @Override
        public Ayat createFromParcel(Parcel in) {
            return new Ayat(in);
        }

        @Override
        public Ayat[] newArray(int size) {
            return new Ayat[size];
        }
    };

    /**
     * Empty marker value
     */
    public String emptyMarker = "---";

    public int numSura;

    public int numAyat;

    public String arabicUthmani;

    public String arabicSimple;

    public String translation;

    public String translation2;

    public String transcription;

    /**
     * The numbered constructors set -1. The no-arg and Parcel constructors leave 0, because the
     * Parcel does not carry this field.
     */
    public long savedDate;

    /**
     * Empty constructor
     */
    public Ayat() {

    }

    /**
     * Constructor
     *
     * @param numSura the sura num
     * @param numAyat the ayat num
     */
    public Ayat(int numSura, int numAyat) {
        // Both Arabic texts become empty strings, and the other texts become empty through the
        // delegated constructor.
        this(numSura, numAyat, "", "");
    }

    /**
     * Constructor
     *
     * @param numSura      the sura num
     * @param numAyat      the ayat num
     * @param arabicUthmani uthmani text
     * @param arabicSimple simple text
     */
    public Ayat(int numSura, int numAyat, String arabicUthmani, String arabicSimple) {
        this.numSura = numSura;
        this.numAyat = numAyat;

        this.arabicUthmani = arabicUthmani;
        this.arabicSimple = arabicSimple;

        this.translation = "";
        this.translation2 = "";
        this.transcription = "";

        // -1 marks a verse that has not been given a saved date.
        this.savedDate = -1;
    }

    /**
     * Constructor
     *
     * @param numSura        the sura num
     * @param numAyat        the ayat num
     * @param arabicUthmani  uthmani text
     * @param arabicSimple   simple text
     * @param translation    the translation text
     * @param transcription  the transcription text
     * @param translation2   the secondary translation text
     */
    public Ayat(int numSura, int numAyat, String arabicUthmani, String arabicSimple,
                String translation, String transcription, String translation2) {
        this.numSura = numSura;
        this.numAyat = numAyat;

        this.arabicUthmani = arabicUthmani;
        this.arabicSimple = arabicSimple;

        this.translation = translation;
        this.translation2 = translation2;

        this.transcription = transcription;

        this.savedDate = -1;
    }

    /**
     * Constructor
     *
     * @param ayat the source Ayat
     */
    public Ayat(Ayat ayat) {
        // A null source leaves every field at its default: numbers 0, strings null, savedDate 0.
        // String fields share references with the source.
        if (ayat != null) {
            this.numSura = ayat.numSura;
            this.numAyat = ayat.numAyat;

            this.arabicUthmani = ayat.arabicUthmani;
            this.arabicSimple = ayat.arabicSimple;

            this.translation = ayat.translation;
            this.translation2 = ayat.translation2;

            this.transcription = ayat.transcription;

            this.savedDate = ayat.savedDate;
        }
    }

    /**
     * Constructor
     *
     * @param in the Parcel source
     */
    @SuppressWarnings("ConstantConditions")
    public Ayat(Parcel in) {
        // The sizes must match the 5 strings and 2 ints that writeToParcel writes.
        String[] strings = new String[5];
        int[] ints = new int[2];
        in.readStringArray(strings);
        in.readIntArray(ints);

        // Slot order is uthmani, translation, transcription, simple, translation2, mirroring
        // writeToParcel.
        this.arabicUthmani = strings[0];

        this.translation = strings[1];

        this.transcription = strings[2];

        this.arabicSimple = strings[3];

        this.translation2= strings[4];

        this.numSura = ints[0];
        this.numAyat = ints[1];
    }

    @Override
    public String toString() {
        return "Sura = " + getNumSura()
                + " - Ayat = " + getNumAyat();
    }

    /*---------------------------- getters --------------------------------------*/

    public String getArabicSimple() {
        return arabicSimple;
    }

    public String getArabicUthmani() {
        return arabicUthmani;
    }

    public int getNumAyat() {
        return numAyat;
    }

    public int getNumSura() {
        return numSura;
    }

    public long getSavedDate() {
        return savedDate;
    }

    public String getTranscription() {
        return transcription;
    }

    public String getTranslation() {
        return translation;
    }

    public String getTranslation2() {
        return translation2;
    }

    /*---------------------------- setters --------------------------------------*/

    public void setArabicSimple(String arabic) {
        arabicSimple = arabic;
    }

    public void setArabicUthmani(String arabic) {
        arabicUthmani = arabic;
    }

    public void setNumAyat(int numAyat) {
        this.numAyat = numAyat;
    }

    public void setNumSura(int numSura) {
        this.numSura = numSura;
    }

    public void setSavedDate(long savedDate) {
        this.savedDate = savedDate;
    }

    public void setTranscription(String t) {
        transcription = t;
    }

    public void setTranslation(String t) {
        translation = t;
    }

    public void setTranslation2(String t) {
        translation2 = t;
    }

    /*---------------------------- utilities ---------------------------------*/

    @Override
    public boolean equals(Object other) {
        // Equality follows compareTo. A null or non-Ayat other is never equal.
        return other instanceof Ayat && compareTo(other) == 0;
    }

    @Override
    public int hashCode() {
        // Hashes only the two numbers, which keeps it consistent with equals.
        return Objects.hash(getNumSura(), getNumAyat());
    }

    public boolean isEmptyAyat() {
        // True when any of the three checked texts is null, or when all three equal the marker; &&
        // binds tighter than ||. arabicSimple and translation2 are not checked. Example:
        // transcription "---" with translation "x" gives false.
        return transcription == null
                || translation == null
                || arabicUthmani == null
                || transcription.equals(emptyMarker) && translation.equals(emptyMarker)
                && arabicUthmani.equals(emptyMarker);
    }

    @SuppressWarnings("RedundantIfStatement")
    @Override
    public int compareTo(Object object) {

        // A non-Ayat argument throws ClassCastException and null throws NullPointerException;
        // equals filters both cases with instanceof first.
        Ayat compareAyat = (Ayat) object;
        // Sura decides first: (2,5) against (3,1) gives -1. Only equal suras fall through, so
        // (2,5) against (2,7) gives -1 at the ayat step.
        if (getNumSura() < compareAyat.getNumSura()) {
            return -1;
        } else if (getNumSura() > compareAyat.getNumSura()) {
            return 1;
        }

        if (getNumAyat() < compareAyat.getNumAyat()) {
            return -1;
        } else if (getNumAyat() > compareAyat.getNumAyat()) {
            return 1;
        }

        return 0;
    }

    /*---------------------------- parcelable ---------------------------------*/

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // This order must stay in step with the Parcel constructor's reads.
        out.writeStringArray(new String[]{
                this.arabicUthmani,
                this.translation,
                this.transcription,
                this.arabicSimple,
                this.translation2
        });
        out.writeIntArray(new int[]{
                this.numSura,
                this.numAyat
        });
    }
}
