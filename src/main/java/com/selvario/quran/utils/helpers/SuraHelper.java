/*
 * Builds and caches Quran reference data: suras filled with ayat texts from the Translation
 * singleton, plus hizb, juz, sajda and muqattaat tables read from Android resources by generated
 * names. One shared instance, obtained through getInstance, holds the application context weakly
 * and fills its caches (surasInfo, hashHisb, sajdasInfo, muqattaatSurahNum) on first use. Sura
 * loading starts with loadEmptySura, which reads metadata and creates placeholder ayats; the
 * loaders then replace those placeholders with texts from the currently selected translation
 * files. It also keeps a most-recent-first auto-bookmark history in default SharedPreferences as a
 * delimited string. Its substring searches rewrite ayat texts with red HTML highlighting.
 */
package com.selvario.quran.utils.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.SparseArray;

import androidx.preference.PreferenceManager;

import com.selvario.arabictranscription.Transliteration;
import com.selvario.arabictranscription.mapping.Mapping;
import com.selvario.quran.R;
import com.selvario.quran.pojo.quran.Ayat;
import com.selvario.quran.pojo.quran.Hizb;
import com.selvario.quran.pojo.quran.Juz;
import com.selvario.quran.pojo.quran.Sajda;
import com.selvario.quran.pojo.quran.Sura;
import com.selvario.quran.utils.Utils;
import com.selvario.qurantranslations.translations.Translation;

import java.lang.ref.WeakReference;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashMap;

public class SuraHelper {
    /**
     * Application context supplied by getInstance, held weakly; several methods return null or
     * return early when this field itself is null.
     */
    private WeakReference<Context> contextRef;

    /**
     * Set by the first getInstance call and returned by every later call, so the first caller's
     * context is the one all methods use.
     */
    private static SuraHelper suraHelper; // instance Singleton

    /**
     * Hizb table keyed by start position as "sura-ayat" (see genKeyFromSuraAyat), filled lazily by
     * isHizb so that looking up an ayat is a single map get.
     */
    private HashMap<String, Hizb> hashHisb;
    /**
     * In-memory copy of the auto-bookmark history, newest first; null until
     * getAutoBookmarksHistory or addAutoBookmarkHistory fills it, and
     * saveCurrentAutoBookmarkHistory writes it back.
     */
    private ArrayList<Ayat> autoBookmarksHistory;

    /**
     * Values of the type_recherche argument of both searchWords overloads, selecting which ayat
     * text the query is matched against.
     */
    private final int ARABIC_SEARCH = 0,
            TRANSCRIPTION_SEARCH = 1,
            TRANSLATION_SEARCH = 2;
    /**
     * Trim threshold for the auto-bookmark history; addAutoBookmarkHistory tests this field but
     * its trim loop compares with the literal 50, so both must change together.
     */
    private final int AUTO_BOOKMARK_HISTORY_MAX_LENGHT = 50;

    // HashMap avec comme clé, les muqattaat_surah_number et comme valeur, muqattaat_arabic_simple
    private HashMap<String, String> muqattaatSurahNum;

    /**
     * Fifteen sajda entries indexed by sajda number minus one; null until loadSajda runs.
     */
    private Sajda[] sajdasInfo = null;
    /**
     * Full sura table with 115 slots so that a sura number indexes it directly; slot 0 stays null.
     * Built by loadSurasInfos on the first getSuraInfo, loadSurasInfo or reloadSuras call.
     */
    private Sura[] surasInfo;

    private SuraHelper(Context c) {
        this.contextRef = new WeakReference<>(c);
    }

    private void initMuqattat() {}

    /**
     * Parses the stored history format written by ayatsStringFormat_bookmarkHistory: entries
     * separated by '|', each "sura&ayat&savedDate". For "2&255&42|1&1&7|" it returns (2,255) saved
     * at 42, then (1,1) saved at 7; the trailing '|' adds no entry because String.split drops
     * trailing empty strings. Null or blank input gives an empty list.
     */
    private ArrayList<Ayat> ayatsFromString_bookmarkHistory(String s) {
        ArrayList<Ayat> ayats = new ArrayList<>();
        Ayat ayat;
        if (s == null || s.trim().equals("")) return ayats;

        String[] arrayAyat = s.split("\\|");

        for (String it : arrayAyat) {
            String[] ayatInfos = it.split("&");
            // Entries without exactly three fields are skipped. A non-numeric field makes parseInt
            // or parseLong throw NumberFormatException, which aborts the whole parse.
            if (ayatInfos.length == 3) {
                int numSura = Integer.parseInt(ayatInfos[0]);
                int numAyat = Integer.parseInt(ayatInfos[1]);
                long savedDate = Long.parseLong(ayatInfos[2]);

                ayat = new Ayat(numSura, numAyat);
                ayat.setSavedDate(savedDate);
                ayats.add(ayat);
            }
        }

        return ayats;
    }

    /**
     * Inverse of ayatsFromString_bookmarkHistory: each non-null ayat becomes
     * "sura&ayat&savedDate|" in list order, so the order survives a save and reload. An empty list
     * gives an empty string.
     */
    private String ayatsStringFormat_bookmarkHistory(ArrayList<Ayat> ayats) {
        String str = "";
        Ayat ayat;

        for (int i = 0; i < ayats.size(); i++) {
            ayat = ayats.get(i);

            if (ayat == null) continue;

            str += ayat.getNumSura() + "&" + ayat.getNumAyat() + "&" + ayat.getSavedDate() + "|";
        }

        return str;
    }

    /**
     * Resolves a string resource by name at run time, which is how the sura, hizb and sajda tables
     * are addressed (for example "verses_2"). getIdentifier returns 0 for an unknown name, and
     * getString(0) then throws Resources.NotFoundException, so every generated name must exist.
     */
    private String byIdName(String name) {
        String key;

        if (this.contextRef == null) return null;

        Resources resources = this.contextRef.get().getResources();
        int identifier = resources
                .getIdentifier(name, "string", this.contextRef.get().getPackageName());

        key = resources.getString(identifier);

        return key;
    }

    /**
     * Key shared by loadHisb and isHizb: sura 2, ayat 26 gives "2-26".
     */
    private String genKeyFromSuraAyat(int numSura, int numAyat) {
        return numSura + "-" + numAyat;
    }

    /**
     * Stores the application context rather than the caller's, so the singleton does not hold an
     * Activity; the context passed on later calls is ignored.
     */
    public static SuraHelper getInstance(Context c) {
        if (suraHelper == null) {
            suraHelper = new SuraHelper(c.getApplicationContext());
        }

        return suraHelper;
    }

    /**
     * Builds a sura with metadata only: length, names, type, revelation order, title reference and
     * main theme from resources, plus the localized name from the translation file for the
     * selected language. Returns null outside 1..114. Callers that need texts replace the
     * placeholder ayats with setAyats.
     */
    private Sura loadEmptySura(int numSura) {
        if (numSura < 1 || numSura > 114) return null;

        if (this.contextRef == null) return null;

        Translation translation = Translation.getInstance(this.contextRef.get());
        // Selecting the translation file before reading titles makes the localized sura name
        // follow the current preference.
        translation.selectTranslationFile(Utils.getSelectedTranslationFileName(this.contextRef.get()));

        String lang = Utils.getSelectedLang(this.contextRef.get());
        SparseArray<String> suraNameTranslations = translation.getSuraTitlesForLang(lang);

        SparseArray<Ayat> ayats = new SparseArray<>();

        int suraLen = Integer.parseInt(byIdName("verses_" + numSura));
        String arabicSura = byIdName("arabic_sura_" + numSura);
        String glocalSuraName = byIdName("sura_" + numSura);
        String logicalSuraName = suraNameTranslations.get(numSura);
        String suraType = byIdName("type_sura_" + numSura);
        String suraRevelationOrder = byIdName("order_revelation_" + numSura);

        String titleRefers = byIdName("title_refers_sura_" + numSura);
        String mainTheme = byIdName("main_theme_sura_" + numSura);

        Ayat ayat;

        // The loop starts at 0 and its bound is inclusive, so a sura whose verses_ resource reads
        // 7 gets keys 0 through 7, which is eight entries. The loaders that fill texts use the
        // same 0..suraLen range.
        for (int i = 0; i <= suraLen; i++) {
            //chargement Ayat à vide
            ayat = new Ayat(numSura, i, "", "", "", "", "");
            ayats.put(i, ayat);
        }

        Sura sura = new Sura(ayats, arabicSura, glocalSuraName, logicalSuraName,
                suraLen, numSura, suraType, suraRevelationOrder);
        sura.setTitleRefers(titleRefers);
        sura.setMainTheme(mainTheme);

        return sura;
    }

    /**
     * Loads all 60 hizbs from resources named hizb_<i>_<field> and indexes them by start position
     * only; the end fields are stored in each Hizb but are not part of the key.
     */
    private void loadHisb() {
        if (hashHisb == null) {
            hashHisb = new HashMap<>(60);
        }

        for (int i = 1; i <= 60; i++) {
            int hizbNumber = Integer.valueOf(byIdName("hizb_" + i + "_hizb_number"));
            int numSuraStart = Integer.valueOf(byIdName("hizb_" + i + "_sura_start"));
            int numAyatStart = Integer.valueOf(byIdName("hizb_" + i + "_ayat_start"));
            int numSuraEnd = Integer.valueOf(byIdName("hizb_" + i + "_sura_end"));
            int numAyatEnd = Integer.valueOf(byIdName("hizb_" + i + "_ayat_end"));
            String arabicName = byIdName("hizb_" + i + "_arabic_name");
            String transName = byIdName("hizb_" + i + "_transcript_name");

            Hizb hizb = new Hizb(hizbNumber, numSuraStart, numAyatStart,
                    numSuraEnd, numAyatEnd, arabicName, transName);

            hashHisb.put(genKeyFromSuraAyat(numSuraStart, numAyatStart), hizb);
        }
    }

    /**
     * Each "sajda_i" resource is "sura ayat flag": infos[0] fills the Sajda's sura slot. Flag "O" marks an
     * obligated sajda. An entry that does not split into three parts leaves its slot null.
     */
    private void loadSajda() {
        // The array is allocated once; a later call re-reads the resources into the same slots.
        if (sajdasInfo == null) {
            sajdasInfo = new Sajda[15];
        }

        for (int i = 1; i <= 15; i++) {
            String res = byIdName("sajda_" + i);
            String[] infos = res.split(" ");
            if (infos.length == 3) {
                int numAyat = Integer.valueOf(infos[0]);
                int numSura = Integer.valueOf(infos[1]);
                // Any flag other than exactly "O" counts as not obligated; the comparison is
                // case-sensitive.
                boolean isObligated = infos[2].equals("O");

                Sajda sajda = new Sajda(i, numAyat, numSura, isObligated);
                sajdasInfo[i - 1] = sajda;
            }
        }
    }

    /**
     * Builds every sura with its texts by calling loadSuraLazy for 1..114. When surasInfo is still
     * null, as it is when called from getSuraInfo or reloadSuras, loadSuraLazy finds no cache and
     * reads all texts fresh. The caller decides whether the result replaces surasInfo.
     */
    private Sura[] loadSurasInfos() {
        Utils.log("loadSurasInfos");
        Sura[] s = new Sura[115];
        s[0] = null;

        for (int i = 1; i <= 114; i++) {
            s[i] = loadSuraLazy(i);
        }

        return s;
    }

    /**
     * Puts ayat at the head of the stored history. The list is re-read from SharedPreferences and
     * trimmed to 50 entries if it is longer. A head entry equal to ayat (by Ayat.equals) is
     * removed before insertion, so opening the same ayat twice in a row keeps one entry. Only the
     * head is checked, so an equal ayat further down stays as a second copy. Trimming happens
     * before insertion, so a saved list can reach 51 entries.
     */
    public void addAutoBookmarkHistory(Ayat ayat) {
        if (this.contextRef == null) return;

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this.contextRef.get());
        ArrayList<Ayat> ayats = ayatsFromString_bookmarkHistory(sharedPrefs.getString(this
                .contextRef.get().getString(R.string.auto_bookmarks_ayats_key), ""));

        if ((ayats.size() > this.AUTO_BOOKMARK_HISTORY_MAX_LENGHT)) {
            while (ayats.size() > 50) {
                ayats.remove(ayats.size() - 1);
            }
        }

        if ((ayats.size() > 0) && ayats.get(0).equals(ayat)) {
            ayats.remove(0);
        }

        ayats.add(0, ayat);

        String s = ayatsStringFormat_bookmarkHistory(ayats);

        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString(this.contextRef.get().getString(R.string.auto_bookmarks_ayats_key), s);
        // apply writes to disk asynchronously; the in-memory cache is updated next, so
        // getAutoBookmarksHistory sees the new head at once.
        editor.apply();

        this.autoBookmarksHistory = ayats;
    }

    /**
     * Serializes the sura's non-null ayats as "sura-ayat|" pairs in array order, for example
     * "2-255|2-256|"; surasFromString parses this format back.
     */
    public String ayatsStringFormat(Sura s) {
        Ayat[] ayats = s.getAyatsArray();
        String str = "";
        Ayat ayat;

        for (int i = 0; i < ayats.length; i++) {
            ayat = ayats[i];

            if (ayat == null) continue;

            str += ayat.getNumSura() + "-" + ayat.getNumAyat() + "|";
        }

        return str;
    }

    /**
     * Returns the cached list when present; otherwise parses the stored string once and caches it,
     * so later calls return the same mutable list instance.
     */
    public ArrayList<Ayat> getAutoBookmarksHistory() {
        if (this.autoBookmarksHistory != null) return this.autoBookmarksHistory;

        if (this.contextRef == null) new ArrayList<>();

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(contextRef.get());
        this.autoBookmarksHistory = ayatsFromString_bookmarkHistory(sharedPrefs
                .getString(contextRef.get().getString(R.string.auto_bookmarks_ayats_key), ""));
        return this.autoBookmarksHistory;
    }

    /**
     * Builds one fully filled ayat on demand. It selects both the primary and secondary
     * translation files from the current preferences, then reads all five texts from the
     * Translation singleton.
     */
    public Ayat getAyat(int numSura, int numAyat) {
        if (this.contextRef == null) return null;

        Translation translation = Translation.getInstance(this.contextRef.get());
        translation.selectTranslationFile(Utils.getSelectedTranslationFileName(this.contextRef.get()));
        translation.selectTranslation2File(Utils.getSelectedSecondaryTranslationFileName(this.contextRef.get()));

        String arabicUthmani = translation.getArabicUthmani(numSura, numAyat);
        String arabicSimple = translation.getArabicSimple(numSura, numAyat);
        String transcription = translation.getTranscriptionVerse(numSura, numAyat);
        String translationVerse = translation.getTranslationVerse(numSura, numAyat);
        String translation2Verse = translation.getTranslation2Verse(numSura, numAyat);

        Ayat ayat = new Ayat(numSura, numAyat, arabicUthmani, arabicSimple, translationVerse, transcription, translation2Verse);
        return ayat;
    }

    /**
     * Without a context or a transcription mapping, returns the stored transcription passed
     * through Utils.htmlize. Otherwise it generates a fresh transliteration of the simple Arabic
     * text, using the mapping chosen by the user's transcription index, and returns it without
     * htmlize.
     */
    public String getAyatTranscription(Ayat ayat) {
        if (this.contextRef == null)
            return Utils.htmlize(ayat.getTranscription()).toString();

        Mapping mapping = Utils.getTranscriptionMapping(Utils.getTranscriptionIndex(this.contextRef.get()));
        String transcription;

        if (mapping == null)
            return Utils.htmlize(ayat.getTranscription()).toString();
        else {
            Transliteration transliteration = new Transliteration(ayat.getArabicSimple());
            transliteration.setMapping(mapping);

            transcription = transliteration.transcript();

            return transcription;
        }
    }

    /**
     * Returns the ayats from a1 to a2 inclusive, in either argument order, after swapping so that
     * a1 is the smaller by compareTo. Each sura from a1's to a2's is loaded as placeholders and
     * filtered by compareTo, so the returned ayats carry numbers but empty texts. The exception is
     * the equal case, which returns a1 itself. For (2,5) to (3,2), suras 2 and 3 are scanned.
     */
    public Ayat[] getAyatsFromInterval(Ayat a1, Ayat a2) {
        if (a1.compareTo(a2) == 0) {
            return new Ayat[]{a1};
        }

        if (a1.compareTo(a2) > 0) {
            Ayat tmp = a1;
            a1 = a2;
            a2 = tmp;
        }

        ArrayList<Ayat> ayats = new ArrayList<>();

        int numSuraStart = a1.getNumSura();
        int numSuraEnd = a2.getNumSura();

        for (int i = numSuraStart; i <= numSuraEnd; i++) {
            Sura tmp = loadEmptySura(i);

            // loadEmptySura returns null for a number outside 1..114, so both ayats must lie in
            // valid suras.
            Ayat[] ayatsArray = tmp.getAyatsArray();

            for (Ayat it : ayatsArray) {
                if (it.compareTo(a1) >= 0 && it.compareTo(a2) <= 0) {
                    ayats.add(it);
                }
            }
        }

        return ayats.toArray(new Ayat[ayats.size()]);
    }

    /**
     * Reads the 60 hizbs from resources in order, storing hizb_i at index i-1. Unlike isHizb, it
     * neither uses nor fills hashHisb, so each call repeats all 420 resource lookups.
     */
    public Hizb[] getHizb() {
        Hizb[] hizbs = new Hizb[60];

        for (int i = 1; i <= 60; i++) {
            int hizbNumber = Integer.valueOf(byIdName("hizb_" + i + "_hizb_number"));
            int numSuraStart = Integer.valueOf(byIdName("hizb_" + i + "_sura_start"));
            int numAyatStart = Integer.valueOf(byIdName("hizb_" + i + "_ayat_start"));
            int numSuraEnd = Integer.valueOf(byIdName("hizb_" + i + "_sura_end"));
            int numAyatEnd = Integer.valueOf(byIdName("hizb_" + i + "_ayat_end"));
            String arabicName = byIdName("hizb_" + i + "_arabic_name");
            String transName = byIdName("hizb_" + i + "_transcript_name");

            Hizb hizb = new Hizb(hizbNumber, numSuraStart, numAyatStart, numSuraEnd, numAyatEnd,
                    arabicName, transName);

            hizbs[i - 1] = hizb;
        }

        return hizbs;
    }

    /**
     * Derives 30 juz by pairing consecutive hizbs. Each juz starts where the first hizb of the
     * pair starts, ends where the second ends, and takes its names from the first.
     */
    public Juz[] getJuz() {
        Hizb[] hizbsInfos = getHizb();
        Juz[] juzsInfos = new Juz[30];
        Hizb hizb, nextHizb;
        Juz juz;
        int indexJuz = 0;

        for (int i = 0; i < hizbsInfos.length; i++) {
            // Only odd i pass this test. So i=1 pairs indexes 0 and 1 into juz 1, and i=59 pairs
            // 58 and 59 into juz 30; this relies on getHizb returning exactly 60 entries.
            if ((i % 2) == 0) continue; // Le compteur commence à 0

            int juzNumber = indexJuz + 1;
            hizb = hizbsInfos[i-1];
            nextHizb = hizbsInfos[i];

            juz = new Juz(juzNumber, hizb.getNumSura(), hizb.getNumAyat(), nextHizb.getNumSuraEnd(), nextHizb.getNumAyatEnd(),
                    hizb.getArabicName(),  hizb.getTranslationName());

            juzsInfos[indexJuz] = juz;
            indexJuz++;
        }

        return juzsInfos;
    }

    /**
     * Two hizbs per juz: an odd number is rounded up to the next even one before halving. So hizb
     * 3 and hizb 4 both give juz 2, and hizb 1 gives juz 1. Zero or negative input is not
     * rejected.
     */
    public int getJuzFromHisb(int hisbNumber) {
        int hisb = ((hisbNumber % 2) != 0 ? hisbNumber + 1 : hisbNumber);

        return hisb / 2;
    }

    /**
     * Loads the sajda table on the first call and returns the cached array itself, so all callers
     * share the same array.
     */
    public Sajda[] getSajdas() {
        if (sajdasInfo == null) {
            loadSajda();
        }

        return sajdasInfo;
    }

    /**
     * The first call builds the whole 114-sura table with all texts, which is the costliest load
     * here. numSura indexes the 115-slot array directly, so 0 returns null.
     */
    public Sura getSuraInfo(int numSura) {
        if (surasInfo == null) surasInfo = loadSurasInfos();

        return surasInfo[numSura];
    }

    /**
     * Answers from the sura table when it is already built, otherwise reads the verses_ resource,
     * so it never triggers a full load. Out-of-range numbers give 0.
     */
    public int getSuraLen(int numSura) {
        if ((numSura < 1) || (numSura > 114)) return 0;

        Sura s = (this.surasInfo == null) ? null : this.surasInfo[numSura];

        if (s != null) return s.getSuraLen();

        return Integer.parseInt(byIdName("verses_" + numSura));
    }

    /**
     * Returns the hizb that starts exactly at this ayat, or null; the table is built on the first
     * call.
     */
    public Hizb isHizb(int numSura, int numAyat){
        String key;

        if(hashHisb == null) loadHisb();

        key = genKeyFromSuraAyat(numSura, numAyat);

        return hashHisb.get(key);
    }

    /**
     * Looks up the muqattaat text for a "sura:ayat" key such as "2:1". Only ayat 1 of any sura,
     * and every ayat of sura 42, reach the lookup; every other ayat returns null without touching
     * resources.
     */
    public String isMuqattaat(Ayat ayat){
        String key_muqattaat = null;

        if(ayat.getNumAyat() == 1 || ayat.getNumSura() == 42) {
            // Built once from two parallel resource arrays: element i of muqattaat_surah_number
            // maps to element i of muqattaat_arabic_simple, so the second array must be at least
            // as long as the first.
            if (muqattaatSurahNum == null) {
                muqattaatSurahNum = new HashMap<>(20);

                String[] number = contextRef.get().getResources()
                        .getStringArray(R.array.muqattaat_surah_number);
                String[] arabic = contextRef.get().getResources()
                        .getStringArray(R.array.muqattaat_arabic_simple);

                for (int i = 0; i < number.length; i++) {
                    muqattaatSurahNum.put(number[i], arabic[i]);
                }
            }

            key_muqattaat = muqattaatSurahNum.get(ayat.getNumSura() + ":" + ayat.getNumAyat());
        }

        return key_muqattaat;
    }

    /**
     * Linear scan over the loaded sajdas; returns the first one whose sura and ayat numbers both
     * match, or null.
     */
    public Sajda isSajda(int numSura, int numAyat) {
        if (sajdasInfo == null) {
            loadSajda();
        }

        for (Sajda it : sajdasInfo) {
            if (it.getNumSura() == numSura && it.getNumAyat() == numAyat) return it;
        }

        return null;
    }

    /**
     * Returns the cached sura when the table holds one whose ayats array is set; otherwise builds
     * it fully from the translation files. A freshly built sura is returned but not stored in
     * surasInfo.
     */
    public Sura loadSuraLazy(int numSura) {
        Utils.log("loadSuraLazy(" + numSura + ")");
        Sura s = (this.surasInfo == null) ? null : this.surasInfo[numSura];
        if (s != null && s.getAyatsArray() != null) return s;

        Translation translation = Translation.getInstance(this.contextRef.get());
        translation.selectTranslationFile(Utils.getSelectedTranslationFileName(this.contextRef.get()));
        translation.selectTranslation2File(Utils.getSelectedSecondaryTranslationFileName(this.contextRef.get()));

        // On a l'identifiant, on recupere les ayats de cette sourate
        Ayat ayat;
        Sura sura = loadEmptySura(numSura);
        SparseArray<Ayat> ayats = new SparseArray<>();
        String arabicSimple, arabicUthmani, tradComChil, transcription, tradComChil2;

        if (sura == null) return null;

        // Same 0..suraLen range as loadEmptySura, so every placeholder key is overwritten with a
        // filled ayat.
        for (int i = 0; i <= sura.getSuraLen(); i++) {
             arabicUthmani = translation.getArabicUthmani(numSura, i);
             arabicSimple = translation.getArabicSimple(numSura, i);
             transcription = translation.getTranscriptionVerse(numSura, i);
            tradComChil = translation.getTranslationVerse(numSura, i);
            tradComChil2 = translation.getTranslation2Verse(numSura, i);

            ayat = new Ayat(numSura, i, arabicUthmani, arabicSimple, tradComChil, transcription, tradComChil2);

            ayats.put(i, ayat);
        }

        sura.setAyats(ayats);
        return sura;
    }

    /**
     * Same construction as loadSuraLazy, but it never consults surasInfo, so each call returns new
     * Sura and Ayat objects. searchWords depends on this, because it rewrites ayat texts with
     * highlight markup and replaces the ayats of the suras it returns.
     */
    public Sura loadSuraWithCreation(int numSura) {
        Utils.log("loadSuraWithCreation(" + numSura + ")");
        Translation translation = Translation.getInstance(this.contextRef.get());
        translation.selectTranslationFile(Utils.getSelectedTranslationFileName(this.contextRef.get()));
        translation.selectTranslation2File(Utils.getSelectedSecondaryTranslationFileName(this.contextRef.get()));

        // On a l'identifiant, on recupere les ayats de cette sourate
        Ayat ayat;
        Sura sura = loadEmptySura(numSura);
        SparseArray<Ayat> ayats = new SparseArray<>();
        String arabicSimple, arabicUthmani, tradComChil, transcription, tradComChil2;

        if (sura == null) return null;

        for (int i = 0; i <= sura.getSuraLen(); i++) {
            arabicUthmani = translation.getArabicUthmani(numSura, i);
            arabicSimple = translation.getArabicSimple(numSura, i);
            transcription = translation.getTranscriptionVerse(numSura, i);
            tradComChil = translation.getTranslationVerse(numSura, i);
            tradComChil2 = translation.getTranslation2Verse(numSura, i);

            ayat = new Ayat(numSura, i, arabicUthmani, arabicSimple, tradComChil, transcription, tradComChil2);

            ayats.put(i, ayat);
        }

        sura.setAyats(ayats);
        return sura;
    }

    /**
     * Rebuilds and stores the table. If surasInfo is already set, loadSuraLazy hands back its
     * existing suras, so entries that were cached keep their old texts; reloadSuras forces fresh
     * texts.
     */
    public Sura[] loadSurasInfo() {
        this.surasInfo = loadSurasInfos();

        return this.surasInfo;
    }

    /**
     * Maps a muqattaat Arabic string to the entry at the same index in muqattaat_map_key, using
     * exact string equality and the first match. Returns null when the text is not in
     * muqattaat_arabic_simple.
     */
    public String muqattaatReplacementValue(String muqattaat_arabic_text){
        String[] arabic = contextRef.get().getResources()
                .getStringArray(R.array.muqattaat_arabic_simple);
        String[] replacement = contextRef.get().getResources()
                .getStringArray(R.array.muqattaat_map_key);
        int index = -1;

        for(int i = 0; i < arabic.length; i++) {
            if(arabic[i].equals(muqattaat_arabic_text)){
                index = i;
                break;
            }
        }
        if(index == -1){
            return null;
        }else {
            return replacement[index];
        }
    }

    public void reloadSuras() {
        // Clearing the table first makes loadSuraLazy ignore the old entries during the rebuild,
        // so every sura is re-read with the currently selected translation files.
        this.surasInfo = null;
        this.surasInfo = loadSurasInfos();
    }

    /**
     * Stores the in-memory history in the same format addAutoBookmarkHistory uses. It does nothing
     * if the history was never loaded, so it cannot overwrite the stored list with an empty one.
     */
    public void saveCurrentAutoBookmarkHistory() {
        if (this.contextRef == null) return;
        if (this.autoBookmarksHistory == null) return;

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this.contextRef.get());
        String s = ayatsStringFormat_bookmarkHistory(this.autoBookmarksHistory);

        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString(this.contextRef.get().getString(R.string.auto_bookmarks_ayats_key), s);
        editor.apply();
    }

    /**
     * Scans all 114 suras, freshly loaded, for txt in the text chosen by type_recherche, and
     * returns only suras with at least one matching ayat. Each returned sura's ayats are replaced
     * by its matches, re-keyed 0, 1, 2 in order, and the matched text is rewritten with the query
     * wrapped in red bold HTML. An unknown type_recherche matches nothing and gives an empty list.
     */
    public ArrayList<Sura> searchWords(String txt, int type_recherche, boolean no_diacritics) {
        int i, j;
        Ayat[] ayats;
        Ayat ayat;
        Sura sura;
        ArrayList<Sura> suras = new ArrayList<>();
        boolean matched;
        SparseArray<Ayat> newAyats;

        txt = txt.trim().toLowerCase();

        String replaceNormTxt, replaceRawTxt;

        // NFKD splits accented letters into a base letter plus combining marks, and then
        // punctuation and nonspacing marks are removed. After the lowercasing above, "Rahmân!"
        // becomes "rahman". The ayat texts get the same stripping below, so query and text compare
        // without diacritics.
        if (no_diacritics) {
            txt = Normalizer.normalize(txt, Normalizer.Form.NFKD)
                    .replaceAll("[\\p{P}\\p{Mn}]", "");
        }

        // For example, the query "mercy" turns "the mercy of" into "the <font
        // color="red"><strong>mercy</strong></font> of".
        replaceNormTxt = "<font color=\"red\"><strong>" + txt + "</strong></font>";

        for (i = 1; i <= 114; i++) {
            sura = loadSuraWithCreation(i);

            newAyats = new SparseArray<>();
            ayats = sura.getAyatsArray();
            j = 0;
            if (i == 1 || i == 9) j = 1; // On commence a 1 pour sauter le verset vide

            switch (type_recherche) {
                case ARABIC_SEARCH:
                    int indexArabicSearch = 0;

                    for (; j < ayats.length; j++) {
                        ayat = ayats[j];
                        matched = false;

                        // On a match, both Arabic fields receive the stripped simple text with
                        // highlights, so the displayed result loses its diacritics and its Uthmani
                        // spelling.
                        if (no_diacritics) {
                            replaceRawTxt = Normalizer.normalize(ayat.getArabicSimple(),
                                    Normalizer.Form.NFKD)
                                    .replaceAll("[\\p{P}\\p{Mn}]", "");

                            if (replaceRawTxt.contains(txt)) {
                                ayat.setArabicSimple(replaceRawTxt.replace(txt, replaceNormTxt));
                                ayat.setArabicUthmani(replaceRawTxt.replace(txt, replaceNormTxt));

                                matched = true;
                            }

                        } else {
                            // Without stripping, the Uthmani field of every scanned ayat is
                            // overwritten with highlighted simple text, but only matched ayats are
                            // kept.
                            matched = ayat.getArabicSimple().contains(txt);

                            ayat.setArabicUthmani(ayat.getArabicSimple().replace(txt, replaceNormTxt));
                        }

                        if (matched) {
                            newAyats.put(indexArabicSearch++, ayat);
                        }
                    }

                    break;

                case TRANSCRIPTION_SEARCH:
                    int indexTranscriptSearch = 0;

                    for (; j < ayats.length; j++) {
                        ayat = ayats[j];

                        // The text searched comes from getAyatTranscription, so the active mapping
                        // decides what is searched; the lowercased, stripped form is what gets
                        // stored back on a match.
                        if (no_diacritics) {
                            replaceRawTxt = Normalizer.normalize(getAyatTranscription(ayat),
                                    Normalizer.Form.NFD)
                                    .replaceAll("[\\p{P}\\p{Mn}]", "").toLowerCase();
                            matched = replaceRawTxt.contains(txt);
                        } else {
                            replaceRawTxt = getAyatTranscription(ayat).toLowerCase();
                            matched = replaceRawTxt.contains(txt);
                        }

                        if (matched) {
                            ayat.setTranscription(replaceRawTxt.replace(txt, replaceNormTxt));
                            newAyats.put(indexTranscriptSearch++, ayat);

                            if(ayat.getNumSura() == 1) Utils.log("---> resultat recherche: " + ayat.getNumAyat() + " - " + ayat.getArabicSimple());
                        }
                    }

                    break;

                case TRANSLATION_SEARCH:
                    int indexTranslateSearch = 0;

                    for (; j < ayats.length; j++) {
                        ayat = ayats[j];

                        // On a match, the stored translation becomes the lowercased text (also
                        // stripped when no_diacritics is set), so the result loses its original
                        // capitalization.
                        if (no_diacritics) {
                            replaceRawTxt = Normalizer.normalize(ayat.getTranslation(),
                                    Normalizer.Form.NFD)
                                    .replaceAll("[\\p{P}\\p{Mn}]", "").toLowerCase();
                            matched = replaceRawTxt.contains(txt);
                        } else {
                            replaceRawTxt = ayat.getTranslation().toLowerCase();
                            matched = replaceRawTxt.contains(txt);
                        }

                        if (matched) {
                            ayat.setTranslation(replaceRawTxt.replace(txt, replaceNormTxt));
                            newAyats.put(indexTranslateSearch++, ayat);
                        }
                    }

                    break;
            }

            if (newAyats.size() > 0) {
                sura.setAyats(newAyats);
                suras.add(sura);
            }
        }

        return suras;
    }

    /**
     * Rebuilds suras from the "sura-ayat|" format of ayatsStringFormat. Consecutive entries of the
     * same sura are grouped, and each ayat is filled through getAyat, keyed by its position in the
     * group rather than by ayat number. "2-255|2-256|3-1|" gives sura 2 with keys 0 and 1 and sura
     * 3 with key 0. A sura that reappears after another sura starts a new Sura object, and
     * malformed entries are skipped.
     */
    public ArrayList<Sura> surasFromString(String suraVersets) {
        ArrayList<Sura> suras = new ArrayList<>();
        String[] ayatsStr = suraVersets.split("\\|");
        int numSura = -1, numAyat;

        // On a besoin d'établir la correspondance avec numAyat et l'index dans SparseArray
        int index = 0;
        SparseArray<Ayat> ayats = new SparseArray<>();
        Sura sura = null;

        for (String str : ayatsStr) {
            String[] ayatData = str.split("-");

            if (ayatData.length != 2) continue;

            int tmpNumSura = Integer.parseInt(ayatData[0]);
            numAyat = Integer.parseInt(ayatData[1]);

            if (tmpNumSura != numSura) {
                if(sura != null){
                    // sura is available from previous iteration
                    sura.setAyats(ayats);
                    suras.add(sura);
                }

                // Init variables
                sura = loadEmptySura(tmpNumSura);
                index = 0;
                ayats = new SparseArray<>();
                numSura = tmpNumSura;
            }

            ayats.put(index++, getAyat(numSura, numAyat));
        }

        // the last sura has no following sura to trigger its addition
        if (sura != null) {
            sura.setAyats(ayats);
            suras.add(sura);
        }

        Utils.log("on a "+suras.size() + " suras");
        return suras;
    }

    /**
     * Same lookup as byIdName(String), but against a caller-supplied Resources; the package name
     * still comes from the stored context.
     */
    private String byIdName(Resources resources, String name) {
        int identifier;
        String key;

        if (this.contextRef == null) return null;

        identifier = resources.getIdentifier(name, "string", this.contextRef.get().getPackageName());
        key = resources.getString(identifier);

        return key;
    }

    /**
     * Highlights suras the caller already holds, without filtering: every ayat from the start
     * index on is kept, re-keyed from 0, and has each occurrence of the query wrapped in red bold
     * HTML. The Sura objects are modified in place, so the caller's list holds the same edited
     * objects. Null or empty input returns a new empty list.
     */
    public ArrayList<Sura> searchWords(ArrayList<Sura> suras, String txt, int type_recherche, boolean no_diacritics) {
        int j;
        Ayat[] ayats;
        Ayat ayat;
        ArrayList<Sura> resultSuras = new ArrayList<>();
        Sura sura;
        boolean matched;
        SparseArray<Ayat> newAyats;

        if (suras == null || suras.size() == 0) return new ArrayList<>();

        txt = txt.trim().toLowerCase();

        String replaceNormTxt, replaceRawTxt;

        if (no_diacritics) {
            txt = Normalizer.normalize(txt, Normalizer.Form.NFKD).replaceAll("[\\p{P}\\p{Mn}]", "");
        }

        replaceNormTxt = "<font color=\"red\"><strong>" + txt + "</strong></font>";

        int cptAyat;

        for (Sura it : suras) {
            sura = it;
            newAyats = new SparseArray<>();
            ayats = sura.getAyatsArray();
            j = 0;
            cptAyat = 0;
            if (sura.getNumSura() == 1 || sura.getNumSura() == 9) j = 1; // Le verset 0 est vide

            switch (type_recherche) {
                case ARABIC_SEARCH:
                    for (; j < ayats.length; j++) {
                        ayat = ayats[j];

                        if (no_diacritics) {
                            replaceRawTxt = Normalizer.normalize(ayat.getArabicSimple(),
                                    Normalizer.Form.NFKD)
                                    .replaceAll("[\\p{P}\\p{Mn}]", "");
                            matched = replaceRawTxt.contains(txt);

                            if (matched) {
                                ayat.setArabicSimple(replaceRawTxt.replace(txt, replaceNormTxt));
                                ayat.setArabicUthmani(replaceRawTxt.replace(txt, replaceNormTxt));
                            }
                        } else {
                            ayat.setArabicUthmani(ayat.getArabicSimple().replace(txt, replaceNormTxt));
                        }

                        newAyats.put(cptAyat++, ayat);
                    }

                    break;

                case TRANSCRIPTION_SEARCH:
                    for (; j < ayats.length; j++) {
                        ayat = ayats[j];

                        if (no_diacritics) {
                            replaceRawTxt = Normalizer
                                    .normalize(getAyatTranscription(ayat), Normalizer.Form.NFD)
                                    .replaceAll("[\\p{P}\\p{Mn}]", "").toLowerCase();
                        } else {
                            replaceRawTxt = getAyatTranscription(ayat).toLowerCase();
                        }

                        ayat.setTranscription(replaceRawTxt.replace(txt, replaceNormTxt));
                        newAyats.put(cptAyat++, ayat);
                    }

                    break;

                case TRANSLATION_SEARCH:
                    for (; j < ayats.length; j++) {
                        ayat = ayats[j];

                        // This branch strips every mark category (\p{M}) but keeps punctuation,
                        // unlike the other branches, which remove \p{P} and \p{Mn}.
                        if (no_diacritics) {
                            replaceRawTxt = Normalizer.normalize(ayat.getTranslation(),
                                    Normalizer.Form.NFD)
                                    .replaceAll("\\p{M}+", "").toLowerCase();
                        } else {
                            replaceRawTxt = ayat.getTranslation().toLowerCase();
                        }

                        ayat.setTranslation(replaceRawTxt.replace(txt, replaceNormTxt));
                        newAyats.put(cptAyat++, ayat);
                    }

                    break;
            }

            if (newAyats.size() > 0) {
                sura.setAyats(newAyats);
                resultSuras.add(sura);
            }
        }

        return resultSuras;
    }
}
