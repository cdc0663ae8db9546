/*
 * Serves every ayat's text from one process-wide instance built on the application context. The
 * two Arabic files are read once in the constructor; the primary and secondary translation files
 * are read when selected by name, and the prefix before the first dot picks the Lang used as
 * fallback. Each verse getter goes through verse(), which prefers the file's line and otherwise
 * asks the Lang. The selection and verse methods are synchronized on the instance, so a read never
 * sees a file and Lang from different selections.
 */
package com.selvario.qurantranslations.translations;

import android.content.Context;
import android.util.SparseArray;

import com.selvario.qurantranslations.Lang;
import com.selvario.qurantranslations.transcriptions.En_transcription;
import com.selvario.qurantranslations.transcriptions.Tr_transcription;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Text of every ayat: Arabic (Uthmani and simple), transcription, and the primary and secondary
 * translation. A text file has one line per ayat, "sura|ayat|text", and lies at the top level of
 * the assets or in getFilesDir(). Where a file or a line is missing, the text comes from the
 * language's Lang class. Ayat 0 is the slot before verse 1: for suras 1 and 9 it is the empty
 * ayat ("---"), for the others it holds the basmala.
 */
public class Translation {

    /**
     * The file name that selectTranslation2File treats as turning off the secondary translation.
     */
    private static final String NO_TRANSLATION = "-1";
    private static final String EMPTY_AYAT = "---";
    private static final String ARABIC_UTHMANI_FILE = "quran-uthmani.txt";
    private static final String ARABIC_SIMPLE_FILE = "quran-simple.txt";

    private static Translation translation;

    private final Context context;
    private final FileTranslationUtils fileTranslationUtils;
    private final Lang arabic = new Ar();
    private final SparseArray<String> arabicUthmani;
    private final SparseArray<String> arabicSimple;

    /**
     * Until selectTranslationFile runs there are no translation lines, so the English Lang and
     * transcription answer.
     */
    private String translationFile;
    private SparseArray<String> translationVerses;
    private Lang translationLang = new En();
    private Lang transcription = new En_transcription();

    private String translation2File;
    private SparseArray<String> translation2Verses;
    /**
     * Null means there is no secondary translation, and getTranslation2Verse then returns "".
     */
    private Lang translation2Lang;

    private Translation(Context context) {
        this.context = context;
        this.fileTranslationUtils = new FileTranslationUtils(context);
        this.arabicUthmani = readFile(ARABIC_UTHMANI_FILE);
        this.arabicSimple = readFile(ARABIC_SIMPLE_FILE);
    }

    public static synchronized Translation getInstance(Context context) {
        if (translation == null) {
            // The instance lives as long as the process, so it keeps the application context
            // rather than the caller's.
            translation = new Translation(context.getApplicationContext());
        }
        return translation;
    }

    /**
     * A file already read is kept; a file that was absent is looked for again, since it may have
     * been downloaded since.
     */
    public synchronized void selectTranslationFile(String fileName) {
        if (fileName != null && fileName.equals(translationFile) && translationVerses != null) return;

        translationFile = fileName;
        translationVerses = readFile(fileName);
        // The transcription follows the file's prefix, e.g. "tr.x.txt" gives the Turkish one.
        // getLang has no "tr" case, so the text fallback for such a file stays English.
        String lang = langOfFile(fileName);
        translationLang = getLang(lang);
        transcription = "tr".equals(lang) ? new Tr_transcription() : new En_transcription();
    }

    /**
     * "-1" means no secondary translation.
     */
    public synchronized void selectTranslation2File(String fileName) {
        if (fileName != null && fileName.equals(translation2File) && translation2Verses != null) return;

        translation2File = fileName;
        // Null or "-1" clears both the lines and the Lang.
        if (fileName == null || fileName.equals(NO_TRANSLATION)) {
            translation2Verses = null;
            translation2Lang = null;
        } else {
            translation2Verses = readFile(fileName);
            translation2Lang = getLang(langOfFile(fileName));
        }
    }

    public SparseArray<String> getSuraTitlesForLang(String langCode) {
        return getLang(langCode).getSuraTitles();
    }

    public synchronized String getArabicUthmani(int sura, int ayat) {
        return verse(arabicUthmani, arabic, sura, ayat);
    }

    public synchronized String getArabicSimple(int sura, int ayat) {
        return verse(arabicSimple, arabic, sura, ayat);
    }

    public synchronized String getTranscriptionVerse(int sura, int ayat) {
        return verse(null, transcription, sura, ayat);
    }

    public synchronized String getTranslationVerse(int sura, int ayat) {
        return verse(translationVerses, translationLang, sura, ayat);
    }

    public synchronized String getTranslation2Verse(int sura, int ayat) {
        if (translation2Lang == null) return "";
        return verse(translation2Verses, translation2Lang, sura, ayat);
    }

    private static String verse(SparseArray<String> verses, Lang lang, int sura, int ayat) {
        // Suras 1 and 9 never take a line for ayat 0 from a file or a Lang.
        if (ayat == 0 && (sura == 1 || sura == 9)) return EMPTY_AYAT;

        String text = null;
        if (verses != null) {
            text = verses.get(key(sura, ayat));
            // A file without lines for ayat 0 gives the basmala from the first ayat of sura 1.
            if (text == null && ayat == 0) text = verses.get(key(1, 1));
        }
        // Lines missing from the file, or a file that could not be read, fall back to the Lang one
        // ayat at a time.
        return text != null ? text : lang.getAyatForSura(sura, ayat);
    }

    private static int key(int sura, int ayat) {
        // Sura 2, ayat 255 gives 2255; keys stay distinct while ayat numbers are below 1000.
        return sura * 1000 + ayat;
    }

    /**
     * "en.hilali.txt" gives "en".
     */
    private static String langOfFile(String fileName) {
        if (fileName == null) return "";
        int dot = fileName.indexOf('.');
        // A name without a dot is used whole as the code; null gives "", which getLang maps to
        // English.
        return dot < 0 ? fileName : fileName.substring(0, dot);
    }

    private static Lang getLang(String langCode) {
        if (langCode == null) return new En();
        switch (langCode) {
            case "ar": return new Ar();
            case "bn": return new Bn();
            case "bs": return new Bs();
            case "cs": return new Cs();
            case "de": return new De();
            case "en2": return new En2();
            case "en3": return new En3();
            case "es": return new Es();
            case "fa": return new Fa();
            case "fr": return new Fr();
            case "hi": return new Hi();
            case "ru": return new Ru();
            case "sq": return new Sq();
            case "sv": return new Sv();
            case "sw": return new Sw();
            default: return new En();
        }
    }

    /**
     * Returns null when the file is in neither place.
     */
    private SparseArray<String> readFile(String fileName) {
        // Null means "no file" to verse(), which then uses the Lang for every ayat.
        if (fileName == null || fileName.isEmpty()) return null;

        InputStream in = null;
        try {
            // The assets are tried first, so a file present in both places is read from the
            // assets.
            if (fileTranslationUtils.fileAvailableInAssets(fileName)) {
                in = context.getAssets().open(fileName);
            } else if (fileTranslationUtils.fileAvailableInDownloads(fileName)) {
                in = context.openFileInput(fileName);
            } else {
                return null;
            }
            SparseArray<String> verses = new SparseArray<>();
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            String line;
            while ((line = reader.readLine()) != null) {
                // The limit of 3 keeps any further "|" in the text, e.g. "2|255|a|b" stores "a|b"
                // under 2255. A later line with the same sura and ayat replaces the earlier one.
                String[] parts = line.split("\\|", 3);
                if (parts.length < 3) continue;
                try {
                    verses.put(key(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim())), parts[2]);
                } catch (NumberFormatException e) {
                    // not an ayat line
                }
            }
            return verses;
        } catch (IOException e) {
            // A read error drops the whole file, not just the lines read so far.
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
