/*
 * Maps language codes to translation file names and reports whether a file can be opened, either
 * from the APK's bundled assets or from the app's private file storage. The constructor fills the
 * code-to-file table once. Availability checks look in assets first and fall back to private
 * storage; the asset listing is read lazily and cached, while private storage is probed afresh on
 * each call, so a file saved after construction is found by the next check.
 */
package com.selvario.qurantranslations.translations;

import android.content.Context;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class FileTranslationUtils {

    private Context context;
    /**
     * Top-level asset names, read once on demand; null until the first asset check and again after
     * a failed listing, so a failure is retried on the next call.
     */
    private List<String> assetsFiles;
    private HashMap<String, String> defaultTranslationFiles;

    public FileTranslationUtils(final Context context) {
        this.initDefaultTranslationFiles();
        this.context = context.getApplicationContext();
    }

    private void initDefaultTranslationFiles() {
        this.defaultTranslationFiles = new HashMap<>(23);
        this.defaultTranslationFiles.put("ar", "ar.default.txt");
        this.defaultTranslationFiles.put("en", "en.hilali.txt");
        this.defaultTranslationFiles.put("en2", "en.ahmedraza.txt");
        this.defaultTranslationFiles.put("en3", "en.pickthall.txt");
        this.defaultTranslationFiles.put("bn", "bn.bengali.txt");
        this.defaultTranslationFiles.put("bs", "bs.mlivo.txt");
        this.defaultTranslationFiles.put("cs", "cs.nykl.txt");
        this.defaultTranslationFiles.put("de", "de.bubenheim.txt");
        this.defaultTranslationFiles.put("es", "es.asad.txt");
        this.defaultTranslationFiles.put("fa", "fa.ghomshei.txt");
        this.defaultTranslationFiles.put("fr", "fr.hamidullah.txt");
        this.defaultTranslationFiles.put("hi", "hi.hindi.txt");
        this.defaultTranslationFiles.put("in", "id.indonesian.txt");
        this.defaultTranslationFiles.put("it", "it.piccardo.txt");
        this.defaultTranslationFiles.put("ms", "ms.basmeih.txt");
        this.defaultTranslationFiles.put("nl", "nl.dutch.txt");
        this.defaultTranslationFiles.put("ru", "ru.kuliev.txt");
        this.defaultTranslationFiles.put("sq", "sq.nahi.txt");
        this.defaultTranslationFiles.put("sv", "sv.bernstrom.txt");
        this.defaultTranslationFiles.put("sw", "sw.barwani.txt");
        this.defaultTranslationFiles.put("tr", "tr.vakfi.txt");
        this.defaultTranslationFiles.put("ur", "ur.kanzuliman.txt");
        this.defaultTranslationFiles.put("zh", "zh.jian.txt");
    }

    public boolean fileAvailableInAssets(final String file) {
        if (this.assetsFiles == null) {
            try {
                // list("") returns only top-level asset names, so a file inside an asset subfolder
                // never matches.
                this.assetsFiles = Arrays.asList(this.context.getResources().getAssets().list(""));
            } catch (IOException e) {
                this.assetsFiles = null;
            }
        }
        return this.assetsFiles != null && this.assetsFiles.contains(file);
    }

    public boolean fileAvailableInDownloads(final String file) {
        try {
            // Opening and then at once closing serves only as an existence test in the app's
            // private files directory; a missing file raises FileNotFoundException, which is an
            // IOException.
            context.openFileInput(file).close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public HashMap<String, String> getDefaultTranslationFiles() {
        return defaultTranslationFiles;
    }

    public String getFileNameForLang(final String lang) {
        // Returns null for a code with no entry, for example "pt".
        return this.defaultTranslationFiles.get(lang);
    }

    public boolean isFileAvailable(final String file) {
        return this.fileAvailableInAssets(file) || this.fileAvailableInDownloads(file);
    }
}
