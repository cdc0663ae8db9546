/*
 * Describes one available translation: a flag id, full language name, language code, translator
 * name, download url and local file name, plus downloaded and selected flags. The six-argument
 * constructor starts both flags false, and the seven-argument one chains to it and then sets
 * isDownloaded. After construction only translatorName and the two flags can change.
 * DownloadTranslationFile holds one of these as the subject of each download result.
 */
package com.selvario.quran.pojo.preferences;

public class TranslationFile {

    private int flagId;
    private String langFull, langCode, translatorName, fileUrl, translationFileName;
    private boolean isDownloaded, isSelected;

    public TranslationFile(int flagId, String langFull, String langCode, String translatorName, String fileUrl, String translationFileName) {
        this.flagId = flagId;
        this.langFull = langFull;
        this.langCode = langCode;
        this.translatorName = translatorName;
        this.fileUrl = fileUrl;
        this.translationFileName = translationFileName;
        isDownloaded = false;
        isSelected = false;
    }

    /**
     * Chains first so that isSelected still starts false, and only the downloaded state comes from
     * the caller.
     */
    public TranslationFile(int flagId, String langFull, String langCode, String translatorName, String fileUrl, String translationFileName, boolean isDownloaded) {
        this(flagId, langFull, langCode, translatorName, fileUrl, translationFileName);
        this.isDownloaded = isDownloaded;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public int getFlagId() {
        return flagId;
    }

    public String getLangCode() {
        return langCode;
    }

    public String getLangFull() {
        return langFull;
    }

    public String getTranslationFileName() {
        return translationFileName;
    }

    public String getTranslatorName() {
        return translatorName;
    }

    public boolean isDownloaded() {
        return isDownloaded;
    }

    public boolean isSelected() {
        return isSelected;
    }

    /**
     * Only the flag changes here; nothing on disk is touched.
     */
    public void setDownloaded(boolean downloaded) {
        isDownloaded = downloaded;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setTranslatorName(String translatorName) {
        this.translatorName = translatorName;
    }
}
