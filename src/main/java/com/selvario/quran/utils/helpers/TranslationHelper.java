/*
 * Maps language codes to flag drawables and display names, and turns translation URLs or file
 * names into TranslationFile objects marked as downloaded and as selected. A single lazily built
 * instance owns two maps, both filled by initHashes from the constructor: a code table and a
 * code-to-default-file map. The lookups and conversions read these maps. The current and secondary
 * translation choices live in default SharedPreferences: the getters replace an empty stored value
 * with an entry from the default map and write it back, and the setters store a file name together
 * with its language code. The catalogue of translations comes from the static
 * AVAILABLE_TRANSLATIONS list when it has entries, and otherwise from a stored encoded list or
 * from the app's string-array resource of URLs.
 */
package com.selvario.quran.utils.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.selvario.quran.R;
import com.selvario.quran.pojo.preferences.TranslationFile;
import com.selvario.quran.utils.Utils;
import com.selvario.qurantranslations.translations.FileTranslationUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TranslationHelper {

    /**
     * Single shared instance, created on the first getInstance call and reused after that, so both
     * maps are built only once.
     */
    private static TranslationHelper translationHelper;

    /**
     * Catalogue that the methods below prefer over the defaults. This class never assigns it, and
     * its methods treat null as no catalogue; getTranslationFiles also treats an empty list that
     * way.
     */
    public static ArrayList<TranslationFile> AVAILABLE_TRANSLATIONS;

    /**
     * Performs the file checks against assets and downloads, and supplies the default file name
     * for each language.
     */
    private FileTranslationUtils fileTranslationUtils;

    /**
     * Keyed by language code; gives each code its flag drawable and display name, and is filled
     * once in initHashes.
     */
    private HashMap<String, TranslationItem> translationFileHashMap;
    /**
     * Language code to default translation file name, as returned by FileTranslationUtils; it is
     * also the fallback when AVAILABLE_TRANSLATIONS is null.
     */
    private HashMap<String, String> defaultTranslationFiles;

    /**
     * Only the application context is kept, so the long-lived singleton never holds an Activity.
     * initHashes runs here so that both maps are ready before any lookup; getDefaultFileName and
     * the fallbacks in isTranslationAvailableForUse and translationAvailableCount read
     * defaultTranslationFiles directly.
     */
    private TranslationHelper(Context context) {
        this.fileTranslationUtils = new FileTranslationUtils(context.getApplicationContext());
        initHashes();
    }

    /**
     * Creates the singleton lazily; later calls ignore the context argument and return the same
     * instance.
     */
    public static TranslationHelper getInstance(Context context) {
        if (translationHelper == null) {
            translationHelper = new TranslationHelper(context.getApplicationContext());
        }
        return translationHelper;
    }

    /**
     * Fills the code table first and then loads the default files. The getters for the current and
     * secondary file call this again if the default map is still null.
     */
    private void initHashes() {
        translationFileHashMap = new HashMap<>(44);
        translationFileHashMap.put("ar", new TranslationItem(R.drawable.sa, "ar", "\u0627\u0644\u0639\u0631\u0628\u064a\u0629"));
        translationFileHashMap.put("en", new TranslationItem(R.drawable.uk, "en", "English"));
        translationFileHashMap.put("de", new TranslationItem(R.drawable.germany, "de", "Deutsch"));
        translationFileHashMap.put("es", new TranslationItem(R.drawable.spain, "es", "Español"));
        translationFileHashMap.put("fr", new TranslationItem(R.drawable.france, "fr", "Français"));
        translationFileHashMap.put("hi", new TranslationItem(R.drawable.india, "hi", "हिन्दी"));
        // "in" and "id" hold identical entries, so either code yields the same flag and name.
        translationFileHashMap.put("in", new TranslationItem(R.drawable.id, "in", "Bahasa Indonesia"));
        translationFileHashMap.put("id", new TranslationItem(R.drawable.id, "id", "Bahasa Indonesia"));
        translationFileHashMap.put("it", new TranslationItem(R.drawable.italy, "it", "Italiano"));
        translationFileHashMap.put("ms", new TranslationItem(R.drawable.malaysia, "ms", "Bahasa Melayu"));
        translationFileHashMap.put("nl", new TranslationItem(R.drawable.netherlands, "nl", "Nederlands"));
        translationFileHashMap.put("ru", new TranslationItem(R.drawable.russia, "ru", "русский язык"));
        translationFileHashMap.put("tr", new TranslationItem(R.drawable.turkey, "tr", "Türk"));
        translationFileHashMap.put("bs", new TranslationItem(R.drawable.bosnia, "bs", "Bosanski"));
        translationFileHashMap.put("ur", new TranslationItem(R.drawable.pakistan, "ur", "\u0627\u0631\u062f\u0648"));
        translationFileHashMap.put("sv", new TranslationItem(R.drawable.sweden, "sv", "Svenska"));
        translationFileHashMap.put("zh", new TranslationItem(R.drawable.china, "zh", "中文"));
        translationFileHashMap.put("sw", new TranslationItem(R.drawable.tanzania, "sw", "Kiswahili"));
        translationFileHashMap.put("sq", new TranslationItem(R.drawable.albania, "sq", "Shqip"));
        translationFileHashMap.put("bn", new TranslationItem(R.drawable.bangladesh, "bn", "বাংলা"));
        translationFileHashMap.put("cs", new TranslationItem(R.drawable.cz, "cs", "Čeština"));
        translationFileHashMap.put("fa", new TranslationItem(R.drawable.ir, "fa", "\u0641\u0627\u0631\u0633\u06cc"));
        translationFileHashMap.put("am", new TranslationItem(R.drawable.et, "am", "አማርኛ"));
        translationFileHashMap.put("az", new TranslationItem(R.drawable.az, "az", "Azeri"));
        translationFileHashMap.put("bg", new TranslationItem(R.drawable.bg, "bg", "български"));
        translationFileHashMap.put("dv", new TranslationItem(R.drawable.mv, "dv", "Divehi"));
        translationFileHashMap.put("ha", new TranslationItem(R.drawable.ng, "ha", "Hausa"));
        translationFileHashMap.put("ja", new TranslationItem(R.drawable.jp, "ja", "日本語"));
        translationFileHashMap.put("ko", new TranslationItem(R.drawable.kr, "ko", "조선말"));
        translationFileHashMap.put("ku", new TranslationItem(R.drawable.iq, "ku", "\u06a9\u0648\u0631\u062f\u06cc"));
        translationFileHashMap.put("ml", new TranslationItem(R.drawable.in, "ml", "മലയാളം"));
        translationFileHashMap.put("no", new TranslationItem(R.drawable.no, "no", "Norsk"));
        translationFileHashMap.put("pl", new TranslationItem(R.drawable.pl, "pl", "Język polski"));
        translationFileHashMap.put("ps", new TranslationItem(R.drawable.af, "ps", "\u067e\u069a\u062a\u0648"));
        translationFileHashMap.put("pt", new TranslationItem(R.drawable.pt, "pt", "Português"));
        translationFileHashMap.put("ro", new TranslationItem(R.drawable.ro, "ro", "Daco-Romanian"));
        translationFileHashMap.put("sd", new TranslationItem(R.drawable.pk, "sd", "\u0633\u0646\u068c\u064a"));
        translationFileHashMap.put("so", new TranslationItem(R.drawable.so, "so", "af Soomaali"));
        translationFileHashMap.put("ta", new TranslationItem(R.drawable.lk, "ta", "தமிழ்"));
        translationFileHashMap.put("tg", new TranslationItem(R.drawable.tj, "tg", "тоҷикӣ"));
        translationFileHashMap.put("th", new TranslationItem(R.drawable.th, "th", "ภาษาไทย"));
        translationFileHashMap.put("tt", new TranslationItem(R.drawable.russia, "tt", "татар теле"));
        translationFileHashMap.put("ug", new TranslationItem(R.drawable.china, "ug", " \u0626\u06c7\u064a\u063a\u06c7\u0631 \u062a\u0649\u0644\u0649"));
        translationFileHashMap.put("uz", new TranslationItem(R.drawable.uz, "uz", "ўзбек тили"));
        translationFileHashMap.put("uk", new TranslationItem(R.drawable.ua, "uk", "українська"));
        translationFileHashMap.put("vi", new TranslationItem(R.drawable.vn, "vi", "Ti\u1ebfng Vi\u1ec7t"));
        translationFileHashMap.put("kk", new TranslationItem(R.drawable.kz, "kk", "қазақша"));
        translationFileHashMap.put("gu", new TranslationItem(R.drawable.in, "gu", "ગુજરાતી"));
        translationFileHashMap.put("te", new TranslationItem(R.drawable.in, "te", "తెలుగు"));
        translationFileHashMap.put("as", new TranslationItem(R.drawable.in, "as", "\u0985\u09b8\u09ae\u09c0\u09af\u09bc\u09be"));
        translationFileHashMap.put("km", new TranslationItem(R.drawable.kh, "km", "\u1797\u17b6\u179f\u17b6\u1781\u17d2\u1798\u17c2\u179a"));
        translationFileHashMap.put("ne", new TranslationItem(R.drawable.np, "ne", "नेपाली"));
        translationFileHashMap.put("yo", new TranslationItem(R.drawable.ng, "yo", "Èdè Yorùbá"));
        translationFileHashMap.put("om", new TranslationItem(R.drawable.et, "om", "Afaan Oromoo"));
        // The "-1" key gives a "---" entry with its own icon, so a "-1" code still resolves to a
        // flag; getSecondaryTranslationFile returns "-1" when nothing is stored.
        translationFileHashMap.put("-1", new TranslationItem(R.drawable.ic_not_interested_black_24dp, "-1", "---"));
        //set the default translation files
        defaultTranslationFiles = fileTranslationUtils.getDefaultTranslationFiles();
    }

    //return the files of the selected language that exist in newList but not in previousList
    public List<TranslationFile> compareTranslationsLists(String selectedLangCode, List<TranslationFile> previousList, List<TranslationFile> newList) {
        // The result starts empty, so null inputs yield an empty list rather than null.
        List<TranslationFile> newResult = new ArrayList<>(10);
        if (previousList == null || newList == null) {
            return newResult;
        }

        // Only items whose language equals selectedLangCode are considered. For example, selected
        // "en", previous [en.a.txt] and new [en.a.txt, en.b.txt, de.c.txt] give [en.b.txt].
        for (TranslationFile newListItem : newList) {
            if (newListItem.getLangCode().equals(selectedLangCode)) {
                boolean found = true;
                // found stays true only while no previous item has the same file name, and the
                // loop stops at the first match. The comparison uses the file name alone, so an
                // item with a changed URL but the same name does not count as new.
                for (int i = 0; i < previousList.size() && found; i++) {
                    if (previousList.get(i).getTranslationFileName().equals(newListItem.getTranslationFileName())) {
                        found = false;
                    }
                }

                if (found) {
                    newResult.add(newListItem);
                }
            }
        }
        return newResult;
    }

    public TranslationFile convertFilenameToTranslationFile(String translationUrl, String filename, Context context) {
        //convert filename without extension, example ("en.hilali"), to TranslationFile object
        String currentTranslationFile = getCurrentTranslationFile(context);
        if (filename != null) {
            // The language code is the text before the first dot. A filename without a dot makes
            // indexOf return -1, and substring then throws. For example, "en.hilali" gives code
            // "en" and variant "hilali".
            String langCode = filename.substring(0, filename.indexOf('.'));
            String variantName = filename.substring(langCode.length() + 1);
            int flagId = getFlagId(langCode);
            String langFull = getLangFull(langCode);

            // Unknown codes give -1 here, so the method returns null for any language missing from
            // the code table.
            if (flagId > -1) {
                //prevent a null language name being passed to TranslationFile constructor
                if (langFull == null) {
                    langFull = "";
                }
                // ".txt" is always appended, so the name must come without an extension:
                // "en.hilali" becomes "en.hilali.txt".
                String translationFileName = filename + ".txt";
                // The downloaded flag reflects whether FileTranslationUtils finds the file. The
                // selected flag compares against the stored current file, which
                // getCurrentTranslationFile may have just initialised from the defaults.
                boolean isFileExists = isTranslationUsable(translationFileName);
                boolean isCurrentTrFile = (translationFileName.equals(currentTranslationFile));
                TranslationFile translationFile = new TranslationFile(flagId, langFull, langCode, variantName, translationUrl, translationFileName, isFileExists);
                translationFile.setSelected(isCurrentTrFile);
                return translationFile;
            }
        }
        return null;
    }

    public TranslationFile convertUrlToTranslationFile(String translationUrl, Context context) {
        //convert the URL, example (".../en.hilali.txt"), to TranslationFile object
        String currentTranslationFile = getCurrentTranslationFile(context);
        if (translationUrl != null) {
            // Only the last path segment is used; with no slash, lastIndexOf returns -1 and the
            // whole string is the file name. Tracing ".../en.hilali.txt": the file name is
            // "en.hilali.txt" (13 chars), the code is "en", and the variant runs from index 3 to
            // 9, giving "hilali".
            int startPos = translationUrl.lastIndexOf('/');
            String filename = translationUrl.substring(startPos + 1);
            String langCode = filename.substring(0, filename.indexOf('.'));
            // Everything after the first dot of the last path segment, without a trailing ".txt",
            // becomes the variant, and ".txt" is appended to it to rebuild the file name.
            String variantName = filename.substring(langCode.length() + 1, filename.endsWith(".txt") ? filename.length() - 4 : filename.length());
            int flagId = getFlagId(langCode);
            String langFull = getLangFull(langCode);

            // As in convertFilenameToTranslationFile, a language missing from the code table
            // yields null.
            if (flagId > -1) {
                //prevent a null language name being passed to TranslationFile constructor
                if (langFull == null) {
                    langFull = "";
                }
                // The name is rebuilt from code and variant, so a URL ending in "en.hilali"
                // without ".txt" also gives "en.hilali.txt".
                String translationFileName = langCode + "." + variantName + ".txt";
                boolean isFileExists = isTranslationUsable(translationFileName);
                boolean isCurrentTrFile = (translationFileName.equals(currentTranslationFile));
                TranslationFile translationFile = new TranslationFile(flagId, langFull, langCode, variantName, translationUrl, translationFileName, isFileExists);
                translationFile.setSelected(isCurrentTrFile);
                return translationFile;
            }
        }
        return null;
    }

    /**
     * Falls back to the default for the selected language when nothing is stored, and saves it so
     * later calls read it directly. If the default map has no entry for that language, the result
     * is null.
     */
    public String getCurrentTranslationFile(Context context) {
        //get the selected translation file
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String currentTranslationFile = preferences.getString(context.getString(R.string.current_file_translation_key), "");
        if (currentTranslationFile.equals("")) {
            if (defaultTranslationFiles == null) {
                initHashes();
            }
            currentTranslationFile = defaultTranslationFiles.get(Utils.getSelectedLang(context));
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(context.getString(R.string.current_file_translation_key), currentTranslationFile);
            // apply writes to disk asynchronously, but the in-memory preferences see the new value
            // at once, so an immediate second call does not repeat the lookup.
            editor.apply();
        }
        return currentTranslationFile;
    }

    /**
     * Returns null for codes without a default file.
     */
    public String getDefaultFileName(String langCode) {
        return defaultTranslationFiles.get(langCode);
    }

    public List<TranslationFile> getDefaultTranslationFiles(Context context) {
        /**
         * get the default translation files (from string resource in the app)
         */
        String[] defaultValues = context.getResources().getStringArray(R.array.translations_available);
        List<TranslationFile> resultList = new ArrayList<>(defaultValues.length);
        // Each entry of the translations_available array is a URL. Entries whose language has no
        // flag come back null and are dropped, so the list can be shorter than the array.
        for (String defaultValue : defaultValues) {
            // getInstance(context) is this same object whenever this helper was itself created
            // through getInstance.
            TranslationFile trFile = getInstance(context).convertUrlToTranslationFile(defaultValue, context);
            if (trFile != null) {
                resultList.add(trFile);
            }
        }
        return resultList;
    }

    /**
     * Returns -1 for unknown codes or before the table is built, and the converters use that value
     * to reject a language. Android resource ids are positive, so -1 never clashes with a real
     * drawable.
     */
    public int getFlagId(String langCode) {
        if (translationFileHashMap != null) {
            TranslationItem item = translationFileHashMap.get(langCode);
            if (item != null) {
                return item.flagId;
            }
        }
        return -1;
    }

    /**
     * Unknown codes yield an empty string rather than null.
     */
    public String getLangFull(String langCode) {
        if (translationFileHashMap != null) {
            TranslationItem item = translationFileHashMap.get(langCode);
            if (item != null) {
                return item.langFull;
            }
        }
        return "";
    }

    public List<TranslationFile> getPreviousTranslationList(Context context) {
        //get user previous translations (preferences)
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String previousTranslations = preferences.getString(context.getString(R.string.previous_base64_translations_key), "");
        // An empty stored value, which includes a missing key, falls back to the resource list;
        // otherwise the stored string is decoded by Utils.decodeTranslationsJSON.
        if (previousTranslations.equals("")) {
            return getDefaultTranslationFiles(context);
        } else {
            return Utils.decodeTranslationsJSON(previousTranslations, context);
        }
    }

    public String getSecondaryTranslationFile(Context context) {
        //get the secondary translation file
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The missing-key default is "-1", not an empty string. The default lookup therefore runs
        // only when an empty string was explicitly stored, and a fresh install returns "-1".
        String secondaryTr = preferences.getString(context.getString(R.string.secondary_file_translation_key), "-1");
        if (secondaryTr.equals("")) {
            if (defaultTranslationFiles == null) {
                initHashes();
            }
            secondaryTr = defaultTranslationFiles.get(Utils.getSecondaryLang(context));
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(context.getString(R.string.secondary_file_translation_key), secondaryTr);
            editor.apply();
        }
        return secondaryTr;
    }

    public List<TranslationFile> getTranslationFiles(Context context) {
        /**
         * get all the translations
         */
        if (AVAILABLE_TRANSLATIONS == null || AVAILABLE_TRANSLATIONS.size() == 0) {
            // For a null or empty catalogue, the stored list or the resource defaults are
            // returned, with availability set during conversion.
            return getPreviousTranslationList(context);
        } else {
            TranslationHelper instance = TranslationHelper.getInstance(context);
            // The downloaded flag of each catalogue item is refreshed in place, and the static
            // list itself is returned. Callers and later readers share those objects and see the
            // updated flags.
            for (TranslationFile translationFile : AVAILABLE_TRANSLATIONS) {
                translationFile.setDownloaded(instance.isTranslationUsable(translationFile.getTranslationFileName()));
            }
            return TranslationHelper.AVAILABLE_TRANSLATIONS;
        }
    }

    public boolean isCurrentTranslationSameSelectedLang(Context context) {
        /**
         *  verify if translation same as language selected by the user
         */
        String trName = Utils.getSelectedTranslationFileName(context);
        // The language comes from lang_key, which setCurrentTranslationFile updates together with
        // the file; the default_lang_code resource is used when lang_key is unset.
        String langCode = PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(R.string.lang_key), context.getString(R.string.default_lang_code));
        // The trailing dot forces a whole-code match: with lang "en", "en.hilali.txt" matches. A
        // null or empty name never matches.
        return (trName != null && !trName.equals("") && trName.startsWith(langCode + "."));
    }

    public boolean isTranslationAvailableForUse(String lang) {
        /**
         * check if a translation exists for a specific language
         */
        if (AVAILABLE_TRANSLATIONS != null) {
            // A non-null but empty catalogue returns false here, unlike getTranslationFiles, which
            // treats an empty list as absent. Only a null catalogue falls back to the default map.
            for (TranslationFile translationFile : AVAILABLE_TRANSLATIONS) {
                if (translationFile.getLangCode().equals(lang)) {
                    return true;
                }
            }
            return false;
        } else {
            return defaultTranslationFiles.get(lang) != null;
        }
    }

    public boolean isTranslationAvailableInAssets(String filename) {
        // Delegates to FileTranslationUtils and checks only the bundled assets.
        return fileTranslationUtils.fileAvailableInAssets(filename);
    }

    public boolean isTranslationAvailableInFolder(String filename) {
        // Delegates to FileTranslationUtils and checks only the downloads location.
        return fileTranslationUtils.fileAvailableInDownloads(filename);
    }

    public boolean isTranslationUsable(String filename) {
        /**
         * check if the translation file is available
         */
        if (filename == null || filename.equals("")) {
            // Null or empty names are rejected before reaching FileTranslationUtils, so callers
            // may pass an unset preference value.
            return false;
        } else {
            return fileTranslationUtils.isFileAvailable(filename);
        }
    }

    public void setCurrentTranslationFile(Context context, TranslationFile selectedTranslationFile) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        // The file name and its language are stored together, so the lang_key read by
        // isCurrentTranslationSameSelectedLang stays consistent with the chosen file.
        editor.putString(context.getString(R.string.current_file_translation_key), selectedTranslationFile.getTranslationFileName());
        editor.putString(context.getString(R.string.lang_key), selectedTranslationFile.getLangCode());
        editor.apply();
    }

    public void setSecondaryTranslationFile(Context context, TranslationFile selectedTranslationFile) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        // Same pattern for the secondary choice, under separate keys, so the primary selection and
        // its language stay untouched.
        editor.putString(context.getString(R.string.secondary_file_translation_key), selectedTranslationFile.getTranslationFileName());
        editor.putString(context.getString(R.string.secondary_lang_key), selectedTranslationFile.getLangCode());
        editor.apply();
    }

    public int translationAvailableCount(String langCode) {
        int count = 0;
        if (AVAILABLE_TRANSLATIONS != null) {
            for (TranslationFile translation : AVAILABLE_TRANSLATIONS) {
                if (translation.getLangCode().equals(langCode)) {
                    count++;
                }
            }
        } else {
            // Without a catalogue the count is 0 or 1, because the default map holds at most one
            // file per code. With a catalogue, each entry of that language counts, so two "en"
            // files give 2.
            count = (defaultTranslationFiles.get(langCode) != null) ? 1 : 0;
        }

        return count;
    }

    /**
     * Holds one row of the code table, and the outer class reads its private fields directly.
     * Because the class is not static, each item also keeps a reference to the helper instance.
     */
    public class TranslationItem {

        private int flagId;
        private String langCode;
        private String langFull;

        public TranslationItem(int flagId, String langCode, String langFull) {
            this.flagId = flagId;
            this.langFull = langFull;
            this.langCode = langCode;
        }
    }
}
