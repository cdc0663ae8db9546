/*
 * Describes one audio file to fetch: its url, local file name, parent directory name, reciter key
 * and a TTS flag. Non-TTS constructors derive the file name through genFileName and take the
 * parent directory from the second-to-last path segment of the url. TTS constructors use the url
 * itself as the file name and leave parentDirectory null. getSura and getAyat parse the first
 * three and the next three characters of the file name, giving 0 when parsing fails. Equality
 * compares file name and parent directory, and hashCode uses the file name alone, so equal objects
 * share a hash.
 */
package com.selvario.quran.pojo.download;

import android.os.Parcel;
import android.os.Parcelable;

import com.selvario.quran.utils.Utils;

import java.io.File;

public class DownloadFile implements Parcelable {

    private String url, fileName, parentDirectory, reciterKey;
    private boolean isTTS;

    public static final Creator CREATOR = new Creator() {
        public DownloadFile createFromParcel(Parcel source) {
            return new DownloadFile(source);
        }

        public DownloadFile[] newArray(int size) {
            return new DownloadFile[size];
        }
    };

    /**
     * Reads back only the three strings that writeToParcel writes, in the same order; reciterKey
     * comes back null and isTTS false after a round trip.
     */
    public DownloadFile(Parcel parcel) {
        String stringArr[] = new String[3];
        parcel.readStringArray(stringArr);
        url = stringArr[0];
        fileName = stringArr[1];
        parentDirectory = stringArr[2];
    }

    private String extractAyat(String url) {
        if (url == null)
            return url;
        else {
            // The name must be at least six characters long: "002255.mp3" gives "255", and a
            // shorter name throws, which getAyat turns into 0.
            return url.substring(url.lastIndexOf('/') + 1, url.length()).substring(3, 6);
        }
    }

    private String extractFileName(String url) {
        if (url == null)
            return url;
        else {
            return url.substring(url.lastIndexOf('/') + 1, url.length());
        }
    }

    private String extractParentDir() {
        String s[] = url.split("/");
        return s.length > 0 ? s[s.length - 2] : "";
    }

    private String extractSura(String url) {
        if (url == null)
            return url;
        else {
            // Takes the first three characters of the last path segment, so "002255.mp3" gives
            // "002".
            return url.substring(url.lastIndexOf('/') + 1, url.length()).substring(0, 3);
        }// extractSura
    }

    /**
     * Reads and may rewrite the url field, so constructors must assign url before calling this;
     * only the last segment changes, so extractParentDir, called after it, still finds the same
     * directory.
     */
    private String genFileName() {
        extractSura(url);
        // The name is captured before url is rewritten: ".../002000.mp3" becomes url
        // ".../001001.mp3" while fileName stays "002000.mp3".
        String f = new File(url).getName();
        // A "000" file is fetched from the first ayat's url but keeps its own name
        if (url.endsWith("000.mp3")) {
            url = url.substring(0, url.lastIndexOf("/") + 1) + "001001.mp3";
            return f;
        } else {
            return extractFileName(url);
        }
    }

    public DownloadFile(String url, String reciterKeyParam) {
        this.url = url;
        this.fileName = genFileName();
        parentDirectory = extractParentDir();
        reciterKey = reciterKeyParam;
        isTTS = false;
    }

    public DownloadFile(String url, String reciterKeyParam, boolean isTTS) {
        if (!isTTS) {
            this.url = url;
            this.fileName = genFileName();
            parentDirectory = extractParentDir();
            reciterKey = reciterKeyParam;
            this.isTTS = false;
        } else {
            this.url = url;
            // A TTS entry is keyed by its full url, and parentDirectory stays null, which the null
            // check in equals handles.
            this.fileName = url;
            this.isTTS = true;
            reciterKey = reciterKeyParam;
        }
    }

    public DownloadFile(String url, String reciterKeyParam, String fileName) {
        this(url, reciterKeyParam);
        // Replaces the derived name, but any "000" url rewrite made by genFileName during the
        // chained constructor remains in effect.
        this.fileName = fileName;
    }

    public DownloadFile(String url, String reciterKeyParam, String fileName, boolean isTTS) {
        this(url, reciterKeyParam, isTTS);
        this.fileName = fileName;
        Utils.log("isTTS = " + isTTS + " --- url = " + url + " --- filename = " + fileName);
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof DownloadFile))
            return false;
        else {
            // Both the file name and the parent directory must match, and two null directories
            // count as equal; fileName must be non-null here.
            return fileName.equals(((DownloadFile) o).fileName) && (parentDirectory == null ? ((DownloadFile) o).parentDirectory == null : parentDirectory.equals(((DownloadFile) o).parentDirectory)) ? true : false;
        }
    }

    public int getAyat() {
        try {
            // Parse failures, including a short or null name, are reported as ayat 0.
            return Integer.parseInt(extractAyat(fileName));
        } catch (Exception e) {
            return 0;
        }
    }

    public String getFileName() {
        return fileName;
    }

    public String getParentDirectory() {
        return parentDirectory;
    }

    public String getReciterKey() {
        return reciterKey;
    }

    public int getSura() {
        try {
            // Same fallback as getAyat: "002255.mp3" gives 2, and anything unparsable gives 0.
            return Integer.parseInt(extractSura(fileName));
        } catch (Exception e) {
            return 0;
        }
    }

    public String getUrl() {
        return url;
    }

    @Override
    public int hashCode() {
        // Uses only fileName, which is consistent with equals because equal objects always share a
        // file name.
        return fileName.hashCode();
    }

    public boolean isTTS() {
        return isTTS;
    }

    public void setTTS(boolean isTTS) {
        this.isTTS = isTTS;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "QuranDownloadFile url = " + url;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The array order must match the Parcel constructor, which reads url, fileName and
        // parentDirectory in that order.
        dest.writeStringArray(new String[]{url, fileName, parentDirectory});
    }// writeToParcel
}
