/*
 * Reports the outcome of downloading one translation file: the file itself, a success flag, a
 * secondary-translation flag, a byte count and an Android Networking ANError. Every constructor
 * chains to the single-argument one, which starts both flags false, and then fills in its one
 * extra piece of data. The byte-count and error variants therefore leave success false.
 */
package com.selvario.quran.pojo.download;

import com.androidnetworking.error.ANError;
import com.selvario.quran.pojo.preferences.TranslationFile;

public class DownloadTranslationFile {

    /**
     * Stays 0 unless the byte-count constructor is used.
     */
    private long bytesDownloaded;
    /**
     * Stays null unless the error constructor or setError supplies it.
     */
    private ANError error;
    private TranslationFile translationFile;
    private boolean success, isSecondaryTranslation;

    public DownloadTranslationFile(TranslationFile tFile) {
        translationFile = tFile;
        success = false;
        isSecondaryTranslation = false;
    }

    public DownloadTranslationFile(TranslationFile tFile, boolean success) {
        this(tFile);
        this.success = success;
    }

    /**
     * Chains through the success constructor, so both flags are set in one call.
     */
    public DownloadTranslationFile(TranslationFile tFile, boolean success, boolean isSecondaryTranslation) {
        this(tFile, success);
        this.isSecondaryTranslation = isSecondaryTranslation;
    }

    public DownloadTranslationFile(TranslationFile tFile, long bytesDownloaded) {
        this(tFile);
        this.bytesDownloaded = bytesDownloaded;
    }

    public DownloadTranslationFile(TranslationFile tFile, ANError error) {
        this(tFile);
        success = false;
        this.error = error;
    }

    public long getBytesDownloaded() {
        return bytesDownloaded;
    }

    public ANError getError() {
        return error;
    }

    public TranslationFile getTranslationFile() {
        return translationFile;
    }

    public boolean isSecondaryTranslation() {
        return isSecondaryTranslation;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setError(ANError error) {
        this.error = error;
    }
}
