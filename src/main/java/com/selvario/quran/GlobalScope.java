/*
 * Groups the app's shared helpers around one Android Context: surah metadata from string
 * resources, verse text through a lazily created Translation, verse search, audio file naming and
 * bookkeeping on external storage, favourites persistence and a fixed hizb table. Static fields
 * are process-wide caches shared by all instances: SURAS fills on the first surah lookup,
 * translation on the first verse access, and HASH_STORED_AUDIO_FILES holds the audio names of the
 * surah that loadHashAudio last scanned. Audio names are a three-digit one-based surah number,
 * then a three-digit ayat number, then .mp3. Older Java-serialized favourites are converted into
 * an XML file, which a pull parser reads back.
 */
package com.selvario.quran;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.Xml;

import com.selvario.quran.translations.Translation;
import com.selvario.quran.utils.ArabicUtilities;
import com.selvario.quran.utils.AyatPart;
import com.selvario.quran.utils.AyatPartV2;
import com.selvario.quran.utils.Hizb;
import com.selvario.quran.utils.Sura;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class GlobalScope {

	/**
	 * Distinct codes for the three ways of splitting the text: by surah, by juz and by hizb.
	 */
	public static final int			SURAH_TYPE			= 0;
	public static final int			JUZ_TYPE			= 1;
	public static final int			HIZB_TYPE			= 2;

	public static final int			ID_DL_MANAGER		= 0;
	public static final int			ID_REPEAT_SURA		= 1;
	public static final int			ID_REPEAT_VERSES	= 2;
	public static final int			ID_PLAY_ALL_SURAS	= 3;
	public static final int			ID_CANCEL			= 4;
	public static final int			ID_RECITERS			= 5;

	public static long				DUREE_ECOULE		= 0;

	/**
	 * Reciter folder name that audioFileExists uses when the audio map has never been loaded.
	 */
	public static String			DEFAULT_RECITER		= "Alafasy_64kbps";
	/**
	 * Shared cache of the 114 surahs from getSuras, sorted by Sura's own ordering, so every surah
	 * index parameter in this class is a position in this list. Whichever lookup runs first fills
	 * it.
	 */
	public static ArrayList<Sura>	SURAS;

	public static String			PLUGIN_PACKAGE		= "com.selvario.quran.audioplugin.";
	public static String			FLURRY				= "YOUR_FLURRY_API_KEY";

	/**
	 * Folder appended to the external storage root. The favourites files always live here, while
	 * the audioRep preference can move the audio elsewhere.
	 */
	public static String			DOWNLOAD_REP		= "/the_noble_quran";
	public static String			FAVORITE_FILE		= "thenoblequran_bookmarks.txt";
	public static String			FAVORITE_FILE_XML	= "thenoblequran_bookmarks.xml";

	/**
	 * Checked by langValuesSupported. It is a shorter list than LANGUAGES, which langSupported
	 * checks.
	 */
	public static String[]			LANG_VALUES			= { "en", "de", "fr", "ms", "nl", "ru" };
	/**
	 * Supported language codes
	 */
	public static String[]			LANGUAGES			= { "en", "en2", "en3", "de", "es", "fr", "hi", "in", "it", "ms", "nl", "ru", "tr", "bs", "ur", "sv", "zh", "sw", "sq", "bn" };
	/**
	 * Appended after the six digits of surah and ayat number to form every audio file name.
	 */
	public static String			AUDIO_EXTENSION		= ".mp3";

	/**
	 * Shared translation, created on first use
	 */
	public static Translation		translation			= null;
	

	/**
	 * Names of the stored audio files of the last loaded surah
	 */
	public static HashMap<String, String>	HASH_STORED_AUDIO_FILES;
	
	private Context							context;

	private SharedPreferences				prefs;

	/**
	 * Loads the hizb table eagerly, so getHisbNumber can iterate hashHisb directly on any
	 * constructed instance.
	 */
	public GlobalScope(Context ctx) {
		context = ctx;
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		loadHisb();
	}

	public String getDefaultRep() {
		// Example: with the storage root at <root>, this yields <root>/the_noble_quran.
		return Environment.getExternalStorageDirectory() + DOWNLOAD_REP;
	}

	public String getRep() {
		// When the audioRep preference is set, it replaces the default folder, but only for audio.
		return prefs.getString("audioRep", getDefaultRep());
	}

	public String getAudioRep(String reciter) {
		Log.e("", "audioRep = " + getRep() + "/" + reciter + "/");
		// The trailing slash lets callers append a file name directly, e.g. getRep() followed by
		// /Alafasy_64kbps/.
		return getRep() + "/" + reciter + "/";
	}

	public String getFavoritePath() {
		// Uses the default folder rather than getRep, so changing the audio folder never moves the
		// favourites.
		return getDefaultRep() + "/" + FAVORITE_FILE;
	}

	public String getFavoritePathXML() {
		return getDefaultRep() + "/" + FAVORITE_FILE_XML;
	}

	/**
	 * Exact, case-sensitive match against LANGUAGES; a null lang throws NullPointerException.
	 */
	public boolean langSupported(String lang) {
		for (int i = 0; i < LANGUAGES.length; i++) {
			if (lang.equals(LANGUAGES[i])) {
				return true;
			}
		}
		return false;
	}

	public boolean langValuesSupported(String lang) {
		for (int i = 0; i < LANG_VALUES.length; i++) {
			if (lang.equals(LANG_VALUES[i])) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Each accessor fills SURAS on first use and then indexes it. surah must be in 0..113, or the
	 * list lookup throws IndexOutOfBoundsException. The values are raw resource strings, so
	 * callers parse numbers themselves, as getAyats does.
	 */
	public String getSurahLength(int surah) {
		if (SURAS == null)
			SURAS = getSuras();
		return SURAS.get(surah).getAyatsNumber();
	}

	public String getSurahName(int surah) {
		if (SURAS == null)
			SURAS = getSuras();
		return SURAS.get(surah).getTranslName();
	}

	public String getSurahPosition(int surah) {
		if (SURAS == null)
			SURAS = getSuras();
		return SURAS.get(surah).getSuraNumber();
	}

	public String getSurahInfos(int surah) {
		if (SURAS == null)
			SURAS = getSuras();
		return SURAS.get(surah).getInfos();
	}

	public String getSurahType(int surah) {
		if (SURAS == null)
			SURAS = getSuras();
		return SURAS.get(surah).getType();
	}

	public String getSurahTitleTrans(int surah) {
		if (SURAS == null)
			SURAS = getSuras();

		// Example: for the entry whose position string is "2", this gives "2 - " followed by its
		// translated title.
		return "" + getSurahPosition(surah) + " - " + SURAS.get(surah).getTranslTitle();
	}

	/**
	 * Builds a fresh list on every call by looking up seven string resources per surah number,
	 * e.g. for 3: sura_3, arabic_sura_3, verses_3, position_3, surah_3_info, type_sura_3 and
	 * title_translation_sura_3. A missing name gives identifier 0, and getString then throws
	 * Resources.NotFoundException. Callers store the result in SURAS instead of calling this
	 * repeatedly.
	 */
	public ArrayList<Sura> getSuras() {
		ArrayList<Sura> suras = new ArrayList<Sura>();
		String suffix = "";
		for (int i = 1; i <= 114; i++) {
			suffix = "_" + i;
			String transl_name = context.getResources().getString(
					context.getResources().getIdentifier("sura" + suffix, "string", context.getPackageName()));
			String ar_name = context.getResources().getString(
					context.getResources().getIdentifier("arabic_sura" + suffix, "string", context.getPackageName()));
			String verses_number = context.getResources().getString(
					context.getResources().getIdentifier("verses" + suffix, "string", context.getPackageName()));
			String position = context.getResources().getString(
					context.getResources().getIdentifier("position" + suffix, "string", context.getPackageName()));
			String surah_info = context.getResources().getString(
					context.getResources().getIdentifier("surah" + suffix + "_info", "string", context.getPackageName()));
			String type = context.getResources().getString(
					context.getResources().getIdentifier("type_sura" + suffix, "string", context.getPackageName()));
			String title_translation = context.getResources().getString(
					context.getResources()
							.getIdentifier("title_translation_sura" + suffix, "string", context.getPackageName()));
			suras.add(new Sura(ar_name, transl_name, verses_number, position, surah_info, type, title_translation));
		}
		// Sorting uses Sura's natural ordering, so list positions follow that order rather than
		// the loop counter.
		Collections.sort(suras);
		return suras;
	}

	/**
	 * Returns one verse by position. Position 0 is the basmala, read from Translation with surah
	 * -1. Position n is verse n, read at zero-based index n-1. The result carries the Arabic text,
	 * the translation, the transcription and an added stamp of -1.
	 */
	public AyatPartV2 getAyat(int surah, int ayat) {

		// constructing translation text file if null (only 1 time)
		if (translation == null)
			translation = new Translation(context);

		// surah index 8 has no basmala: position 0 is its first verse
		if (surah == 8)
			ayat++;

		AyatPartV2 ayatPart;
		String ar_ayat, transcriptionAyat, translationAyat;

		// for basmala
		if (ayat == 0) {
			ar_ayat = translation.getArabicVerse(-1, 0);
			translationAyat = translation.getVerse(-1, 0);
			transcriptionAyat = translation.getTranscriptionVerse(-1, 0);
			ayatPart = new AyatPartV2(ar_ayat, translationAyat, transcriptionAyat, surah, ayat, -1L);
		} else {
			// Example: getAyat(1, 5) reads index 4 of surah 1, while getAyat(8, 0) was shifted to
			// 1 above and reads index 0.
			ar_ayat = translation.getArabicVerse(surah, ayat - 1);
			translationAyat = translation.getVerse(surah, ayat - 1);
			transcriptionAyat = translation.getTranscriptionVerse(surah, ayat - 1);

			ayatPart = new AyatPartV2(ar_ayat, translationAyat, transcriptionAyat, surah, ayat, -1L);
		}
		return ayatPart;

	}

	public ArrayList<AyatPartV2> getAyats(int surah) {
		// The verse count is the surah's verses resource parsed as an int; a non-numeric string
		// throws NumberFormatException.
		int ayatLength = Integer.parseInt(getSurahLength(surah));

		ArrayList<AyatPartV2> ayats = new ArrayList<AyatPartV2>();

		// For most surahs, positions 0..n give the basmala plus n verses, n+1 entries in all. For
		// surah 8 the bound drops by one, so positions 0..n-1 map to verses 1..n after getAyat's
		// shift, and no basmala is included.
		for (int ayat = 0; ayat <= ayatLength - (surah == 8 ? 1 : 0); ayat++) {
			ayats.add(getAyat(surah, ayat));
		}
		return ayats;

	}

	/**
	 * Remove XML tags from a string
	 * 
	 * @param str
	 * @return str without XML tags
	 */
	public String removeXML(String str) {
		// Everything from a '<' up to and including the next '>' is dropped, e.g. "a<b>c" becomes
		// "ac". A '<' with no closing '>' drops the rest of the string, and a lone '>' is simply
		// removed.
		String ret = "";
		boolean flag = true;
		for (int i = 0; i < str.length(); i++) {
			if (str.charAt(i) == '<') {
				flag = false;
			} else if (str.charAt(i) == '>') {
				flag = true;
			} else {
				if (flag)
					ret += str.charAt(i);
			}
		}
		return ret;
	}

	/**
	 * On API 9 and above, NFD splits letters such as é into e plus a combining mark, the regex
	 * deletes the marks, and XML tags are then stripped too, e.g. "<i>café</i>" becomes "cafe".
	 * Older versions use the removeAccents table instead, which keeps tags and maps only the
	 * listed Latin characters.
	 */
	public String deAccent(String str) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			String nfdNormalizedString = Normalizer.normalize(str, Normalizer.Form.NFD);
			Pattern pattern = Pattern.compile("\\p{InCombiningDiacriticalMarks}+");
			return removeXML(pattern.matcher(nfdNormalizedString).replaceAll(""));
		} else {
			return removeAccents(str);
		}
	}

	/**
	 * Lookup table for removeAccents, built on the first call and then reused. It maps accented
	 * Latin letters and a few symbols to one ASCII character each.
	 */
	private static Map<Character, Character>	MAP_NORM;

	private static String removeAccents(String value) {
		if (MAP_NORM == null || MAP_NORM.size() == 0) {
			MAP_NORM = new HashMap<Character, Character>();

			MAP_NORM.put('À', 'A');
			MAP_NORM.put('Á', 'A');
			MAP_NORM.put('Â', 'A');
			MAP_NORM.put('Ã', 'A');
			MAP_NORM.put('Ä', 'A');
			MAP_NORM.put('È', 'E');
			MAP_NORM.put('É', 'E');
			MAP_NORM.put('Ê', 'E');
			MAP_NORM.put('Ë', 'E');
			MAP_NORM.put('Í', 'I');
			MAP_NORM.put('Ì', 'I');
			MAP_NORM.put('Î', 'I');
			MAP_NORM.put('Ï', 'I');
			MAP_NORM.put('Ù', 'U');
			MAP_NORM.put('Ú', 'U');
			MAP_NORM.put('Û', 'U');
			MAP_NORM.put('Ü', 'U');
			MAP_NORM.put('Ò', 'O');
			MAP_NORM.put('Ó', 'O');
			MAP_NORM.put('Ô', 'O');
			MAP_NORM.put('Õ', 'O');
			MAP_NORM.put('Ö', 'O');
			MAP_NORM.put('Ñ', 'N');
			MAP_NORM.put('Ç', 'C');

			MAP_NORM.put('ª', 'A');
			MAP_NORM.put('º', 'O');
			MAP_NORM.put('§', 'S');
			MAP_NORM.put('³', '3');
			MAP_NORM.put('²', '2');
			MAP_NORM.put('¹', '1');

			MAP_NORM.put('à', 'a');
			MAP_NORM.put('á', 'a');
			MAP_NORM.put('â', 'a');
			MAP_NORM.put('ã', 'a');
			MAP_NORM.put('ä', 'a');
			MAP_NORM.put('è', 'e');
			MAP_NORM.put('é', 'e');
			MAP_NORM.put('ê', 'e');
			MAP_NORM.put('ë', 'e');
			MAP_NORM.put('í', 'i');
			MAP_NORM.put('ì', 'i');
			MAP_NORM.put('î', 'i');
			MAP_NORM.put('ï', 'i');
			MAP_NORM.put('ù', 'u');
			MAP_NORM.put('ú', 'u');
			MAP_NORM.put('û', 'u');
			MAP_NORM.put('ü', 'u');
			MAP_NORM.put('ò', 'o');
			MAP_NORM.put('ó', 'o');
			MAP_NORM.put('ô', 'o');
			MAP_NORM.put('õ', 'o');
			MAP_NORM.put('ö', 'o');

			MAP_NORM.put('ñ', 'n');

			MAP_NORM.put('ç', 'c');
		}

		// Replaces characters in place, so the result has the same length as the input. Characters
		// absent from the table are kept, and a null value yields an empty string.
		if (null != value) {
			StringBuilder sb = new StringBuilder(value);
			for (int i = 0; i < value.length(); i++) {
				Character ch = MAP_NORM.get(sb.charAt(i));
				if (null != ch) {
					sb.setCharAt(i, ch.charValue());
				}
			}
			return sb.toString();
		}
		return "";
	}

	/**
	 * True when every whitespace-separated search word appears somewhere in the sentence, ignoring
	 * case and in any order. Both strings get the same normalisation first, so an accented query
	 * still matches unaccented text. Pattern.quote makes regex characters in the query literal. An
	 * empty query, or the empty token left between two adjacent spaces, matches every sentence.
	 */
	private boolean containsWords(String sentence, String searchedWords, boolean removeArabicAccents,
			boolean removeTranslationAccents) {

		boolean result = false;

		if (removeTranslationAccents) {
			sentence = deAccent(sentence);
			searchedWords = deAccent(searchedWords);
		}
		if (removeArabicAccents) {
			sentence = stripTashkeel(sentence);
			searchedWords = stripTashkeel(searchedWords);
		}

		String[] searchedWord = searchedWords.split("\\s");

		for (String word : searchedWord) {
			if (!sentence.matches("(?i).*" + Pattern.quote(word) + ".*")) {
				return result;
			}
		}
		result = true;
		return result;
	}

	/**
	 * Searches every verse for all words of the query. Type 0 compares against the Arabic text
	 * with tashkeel and accents removed, type 1 against the transcription and type 2 against the
	 * translation, each ignoring accents; any other type yields no matches. Results carry the
	 * surah list index and a one-based ayat number, with 0 for the basmala, and are sorted by
	 * AyatPart's own ordering.
	 */
	public ArrayList<AyatPart> getAyatSearched(String searchedWords, int type) {
		ArrayList<AyatPart> ayats = new ArrayList<AyatPart>();
		// constructing translation text file if null (only 1 time)
		if (translation == null)
			translation = new Translation(context);

		boolean searchResult = false;
		String ar_ayat, transcriptionAyat, translationAyat;

		// The basmala text is read once with surah -1 because it is the same for every surah. On a
		// match it is added below as ayat 0 of each of the SURAS.size() surahs, ahead of any verse
		// results.
		ar_ayat = translation.getArabicVerse(-1, 0);
		translationAyat = translation.getVerse(-1, 0);
		transcriptionAyat = translation.getTranscriptionVerse(-1, 0);

		// basmala checked 1st for every surah
		if (type == 0) {
			searchResult = containsWords(ar_ayat, searchedWords, true, true);
		} else if (type == 1) {
			searchResult = containsWords(transcriptionAyat, searchedWords, false, true);
		} else if (type == 2) {
			searchResult = containsWords(translationAyat, searchedWords, false, true);
		}

		if (SURAS == null)
			SURAS = getSuras();

		if (searchResult) {
			for (int i = 0; i < SURAS.size(); i++) {
				ayats.add(new AyatPart(ar_ayat, translationAyat, transcriptionAyat, i, 0));
			}
		}

		int ayatLength, at;

		searchResult = false;
		for (int i = 0; i < SURAS.size(); i++) {
			ayatLength = Integer.parseInt(SURAS.get(i).getAyatsNumber());

			// j is the one-based ayat number stored in the result, while at is the zero-based
			// index that Translation expects; e.g. j = 1 reads index 0.
			for (int j = 1; j <= ayatLength; j++) {
				at = j - 1;

				ar_ayat = translation.getArabicVerse(i, at);
				translationAyat = translation.getVerse(i, at);
				transcriptionAyat = translation.getTranscriptionVerse(i, at);
				if (type == 0) {
					searchResult = containsWords(ar_ayat, searchedWords, true, true);
				} else if (type == 1) {
					searchResult = containsWords(transcriptionAyat, searchedWords, false, true);
				} else if (type == 2) {
					searchResult = containsWords(translationAyat, searchedWords, false, true);
				}

				if (searchResult) {
					ayats.add(new AyatPart(ar_ayat, translationAyat, transcriptionAyat, i, j));
					// Reset so that a match cannot carry over to the next verse when no type
					// branch assigns searchResult.
					searchResult = false;
				}
			}
		}

		Collections.sort(ayats);

		return ayats;
	}

	public String getSurahTitle(int surah) {
		// Example: with position "2", the result is the localized surah label, then " 2 (", the
		// translated name and ")".
		String sura = context.getString(R.string.surah);
		return sura + " " + getSurahPosition(surah) + " (" + getSurahName(surah) + ")";
	}

	/**
	 * Uses reflection to find a nested class of the generated R class by its binary name, such as
	 * com.selvario.quran.R$raw. Returns null when no nested class has that name.
	 */
	public Class getRSubClass(String subclass) {
		Class subClass = null;
		Class Rclass;
		Class[] subClasses = null;
		try {
			Rclass = Class.forName("com.selvario.quran.R");
			subClasses = Rclass.getClasses();
		} catch (ClassNotFoundException e) {
			Log.e("", e.toString());
		}
		for (int i = 0; i < subClasses.length; i++) {
			if (subClasses[i].getName().equals(subclass)) {
				subClass = subClasses[i];
				break;
			}
		}
		return subClass;
	}

	/**
	 * Resolves a bundled raw audio resource by field name through reflection. Ayat 0 looks up
	 * bismillah_ followed by the reciter; any other j looks up <name>_part<j>_<reciter>, where
	 * name is the lowercased surah name. Any exception is caught, so a missing R$raw class or
	 * field gives -1.
	 */
	public int getSelectAudioNameID(int j, String reciter, int selectedSura) {
		int id;
		String select_audio_name;
		// local content!
		Class subClass = getRSubClass("com.selvario.quran.R$raw");
		// converting sura transl_name to lower case
		String tmp = getSurahName(selectedSura);
		// Keeps the text after the first '-'. When there is no '-', indexOf gives -1, so the whole
		// name is used.
		String sura_name = tmp.substring(tmp.indexOf("-") + 1, tmp.length()).toLowerCase();
		try {
			if (subClass != null) {
				if (j == 0) {
					// getInt ignores the object argument for a static field, and R fields are
					// static.
					id = subClass.getField("bismillah_" + reciter).getInt(new Object());
				} else {
					select_audio_name = sura_name + "_" + "part" + j + "_" + reciter;
					id = subClass.getField(select_audio_name).getInt(new Object());
				}
				return id;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return -1;
	}

	public String getSelectAudioName(int j, String reciter, int selectedSura) {
		String select_audio_name;
		// Example: surah index 1 and ayat 5 give "002005.mp3". The reciter is not part of the
		// name, only of the folder.
		select_audio_name = formatSuraNumber(selectedSura) + formatAyatNumber(j) + AUDIO_EXTENSION;
		return select_audio_name;
	}

	/**
	 * Converts the zero-based surah index to its one-based number padded to three digits: 0 gives
	 * "001", 9 gives "010" and 113 gives "114".
	 */
	public String formatSuraNumber(int currentSura) {
		String numSourate = "";
		int sura = currentSura + 1;

		if (sura < 10)
			numSourate = "00";
		else if (sura < 100)
			numSourate = "0";
		// else empty

		return numSourate + sura;

	}

	/**
	 * Unlike formatSuraNumber, this does not increment the value, so ayat 0 gives "000" and 7
	 * gives "007"; values of 1000 or more come out with four or more digits.
	 */
	public String formatAyatNumber(int currentAyat) {
		String numAyat = "";

		if (currentAyat < 10)
			numAyat = "00";
		else if (currentAyat < 100)
			numAyat = "0";
		// else empty

		return numAyat + currentAyat;

	}

	/**
	 * Replaces the shared map on every call, so afterwards it describes only this surah for this
	 * reciter. Files whose names start with the three-digit surah number are recorded by name.
	 * Files of one byte or less are deleted instead and so count as missing. With storage
	 * unmounted or the folder absent, the map stays empty.
	 */
	public void loadHashAudio(String reciter, int sourate) {
		HASH_STORED_AUDIO_FILES = new HashMap<String, String>();

		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File rep = new File(getAudioRep(reciter));

			final String surah = formatSuraNumber(sourate);

			if (rep.exists()) {

				File[] fichiers = rep.listFiles(new FilenameFilter() {
					public boolean accept(File dir, String name) {
						if (name.startsWith(surah))
							return true;
						else
							return false;
					}
				});
				for (int i = 0; i < fichiers.length; i++) {
					if (fichiers[i].length() <= 1)
						fichiers[i].delete();
					else {
						HASH_STORED_AUDIO_FILES.put(fichiers[i].getName(), "ok");
					}
				}
			}
		}
	}

	/**
	 * Answers from the shared map. The map is loaded for the default reciter only while it is
	 * still null; otherwise it reflects the last loadHashAudio call. Callers must therefore load
	 * the wanted surah first, or its files are reported missing.
	 */
	public boolean audioFileExists(int sourate, int verset) {

		if (HASH_STORED_AUDIO_FILES == null)
			loadHashAudio(GlobalScope.DEFAULT_RECITER, sourate);

		String numSourate;
		numSourate = formatSuraNumber(sourate);

		String fileNameChecked = numSourate + formatAyatNumber(verset) + AUDIO_EXTENSION;

		return HASH_STORED_AUDIO_FILES.containsKey(fileNameChecked);

	}

	/**
	 * Lists the ayat numbers of the surah whose audio file is not stored.
	 * 
	 * @return the missing ayat numbers, empty if none
	 */
	public ArrayList<Integer> getMissingAudioFiles(Context ctx, int sourate) {
		ArrayList<Integer> missingFiles = new ArrayList<Integer>();
		int max = Integer.parseInt(getSurahLength(sourate));
		// The range includes position 0 (ayat "000"), which getAyat treats as the basmala, and
		// runs up to the verse count, so n + 1 names are checked.
		for (int i = 0; i <= max; i++) {
			if (!audioFileExists(sourate, i)) {
				// these two ayats are never reported as missing
				if (!(sourate == 8 && i == 129) && !(sourate == 0 && i == 7)) {
					missingFiles.add(i);

				}
			}
		}

		return missingFiles;
	}

	/**
	 * Deletes the file for this surah index and ayat in the reciter's folder and drops its name
	 * from the shared map. Returns true only when the file existed and was deleted. The map must
	 * already be loaded, because the removal dereferences it.
	 */
	public boolean deleteAudioFile(int sura, int ayat, String reciter) {
		boolean ok = false;
		File rep;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			rep = new File(getAudioRep(reciter));

			File fic;
			if (rep.exists()) {
				fic = new File(rep, formatSuraNumber(sura) + formatAyatNumber(ayat) + AUDIO_EXTENSION);
				if (fic.exists()) {
					ok = fic.delete();
					HASH_STORED_AUDIO_FILES.remove(fic.getName());
				}
			}
		}
		return ok;

	}

	/**
	 * Moves favourites out of the app-private serialized file. When that file exists and the
	 * external serialized file does not, its entries are loaded, converted and written as XML
	 * through saveFavorite. Returns true when there was nothing to port or the write was
	 * attempted. Returns false when loading gave null or any exception occurred.
	 */
	public boolean portOldFavoriteToNewFavorites() {
		try {
			boolean portOK = false;
			if (oldFavFileExists() && !favFileExists()) {
				ArrayList<AyatPartV2> fav = loadOldFavorites();
				ArrayList<AyatPartV2> newFav = new ArrayList<AyatPartV2>();
				if (fav != null) {
					for (AyatPartV2 ap : fav) {
						newFav.add(ap);
					}
					saveFavorite(newFav);
					portOK = true;
				}
			}
			else
			{
				portOK=true;// nothing to port
			}

			return portOK;
		} catch (Exception e) {
			Log.e("", "Globalscope.portOldFavoriteToNewFavorites: " + e);
			return false;
		}
	}

	/**
	 * Writes the list with Java serialization into the app-private file, replacing any previous
	 * content; failures are only logged.
	 */
	public void saveOldFavorite(ArrayList<AyatPart> obj) {
		FileOutputStream fos;
		ObjectOutputStream os;
		try {
			if (context != null) {
				fos = context.openFileOutput(FAVORITE_FILE, Context.MODE_PRIVATE);
				os = new ObjectOutputStream(fos);
				os.writeObject(obj);
				os.close();
			}
		} catch (IOException e) {
			Log.e("", "saveFavorite : " + e);
		}

	}

	/**
	 * Delegates to the XML writer and leaves the serialized files untouched.
	 */
	public void saveFavorite(ArrayList<AyatPartV2> obj) {
		saveXMLFavorites(obj);
	}

	/**
	 * Reads the app-private file that saveOldFavorite writes. Returns null when the file cannot be
	 * opened or read, or when the stored class is not found.
	 */
	@SuppressWarnings("unchecked")
	private ArrayList<AyatPartV2> loadOldFavorites() {

		FileInputStream fis = null;
		ObjectInputStream is;
		ArrayList<AyatPartV2> favorites = null;
		try {
			fis = context.openFileInput(FAVORITE_FILE);
			is = new ObjectInputStream(fis);

			try {
				ArrayList<AyatPart> oldFavorites = (ArrayList<AyatPart>) is.readObject();
				if (oldFavorites != null) {
					favorites = toFavoritesV2(oldFavorites);
				}

			} catch (ClassNotFoundException e) {
				Log.e("", "loadFavorite : " + e);
			}
			is.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		return favorites;
	}

	/**
	 * Converts entries of the old favourites type, in order, with creation stamps 1, 11, 21...
	 */
	private static ArrayList<AyatPartV2> toFavoritesV2(ArrayList<AyatPart> oldFavorites) {
		ArrayList<AyatPartV2> favorites = new ArrayList<AyatPartV2>();
		int added = 1;
		for (AyatPart old : oldFavorites) {
			// Only the surah, ayat and notes carry over. The text fields are left empty, which
			// matches the entries that parseXML produces.
			AyatPartV2 v2 = new AyatPartV2("", "", "", old.getSurahNumber(), old.getAyatNumber(), added);
			v2.setNotes(old.getNotes());
			favorites.add(v2);
			added = added + 10;
		}
		return favorites;
	}

	/**
	 * Unlike loadOldFavorites, this reads the serialized file on external storage. Each successful
	 * read also rewrites the XML file from it, replacing the current XML favourites. A failure
	 * leaves an empty list rather than null.
	 */
	@SuppressWarnings("unchecked")
	private ArrayList<AyatPartV2> loadFavorites() {

		FileInputStream fis;
		ObjectInputStream is;
		ArrayList<AyatPartV2> ayatsFavs = new ArrayList<AyatPartV2>();
		try {
			fis = new FileInputStream(new File(getFavoritePath()));
			is = new ObjectInputStream(fis);

			try {
				ArrayList<AyatPart> oldFavorites = (ArrayList<AyatPart>) is.readObject();
				if (oldFavorites != null) {
					ayatsFavs.addAll(toFavoritesV2(oldFavorites));
					saveXMLFavorites(ayatsFavs);
				} else {
					Log.e("", "simpleClass == null, surely an error occured while serializing...");
				}
			} catch (ClassNotFoundException e) {
				Log.e("", "loadFavorite : " + e);
			}
			is.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		return ayatsFavs;
	}

	/**
	 * Checks the serialized file on external storage, not the XML one, and logs the outcome.
	 */
	private boolean favFileExists() {
		File f = new File(getFavoritePath());
		if (f == null) {
			return false;

		} else {
			Log.e("", "favorites file path = " + getFavoritePath());
			if (f.exists())
				Log.e("", "favorite file exists");
			else
				Log.e("", "favorite file DO NOT exists");
			return f.exists();
		}
	}

	private boolean oldFavFileExists() {
		// Resolves the name in the app's private files folder, where saveOldFavorite writes it.
		File file = context.getFileStreamPath(FAVORITE_FILE);
		return file.exists();
	}

	/**
	 * When portToXML is true, this reads the legacy external serialized file, which loadFavorites
	 * converts and writes out as XML. When false, it reads the XML file directly. It never returns
	 * null: a missing file gives an empty list. The result is sorted by AyatPartV2's own ordering.
	 */
	public ArrayList<AyatPartV2> getFavorites(boolean portToXML) {
		ArrayList<AyatPartV2> favoriteTab = null;
		if (portToXML) {
			if (favFileExists())
				favoriteTab = loadFavorites();
		} else {
			File f = new File(getFavoritePathXML());
			if (f.exists())
				favoriteTab = parseXML();
		}

		if (favoriteTab == null)
			favoriteTab = new ArrayList<AyatPartV2>();

		Collections.sort(favoriteTab);

		return favoriteTab;
	}

	/**
	 * Re-reads and parses the XML file on every call and then scans it linearly, so checking many
	 * verses costs one parse per check.
	 */
	public boolean isFavorites(int sura, int ayat) {

		boolean found = false;

		ArrayList<AyatPartV2> favoriteTab = getFavorites(false);

		for (AyatPartV2 a : favoriteTab) {

			if (a.getSurahNumber() == sura && a.getAyatNumber() == ayat) {
				found = true;
				break;
			}
		}

		return found;

	}

	public String getReciterName(String reciter) {
		// The two arrays are parallel: the display name is taken from the index where the value
		// matches, and "" is returned when none does.
		String[] reciters_array = context.getResources().getStringArray(R.array.reciters_array);
		String[] reciters_values = context.getResources().getStringArray(R.array.reciters_values);
		String name = "";
		for (int i = 0; i < reciters_values.length; i++) {
			if (reciters_values[i].equals(reciter)) {
				name = reciters_array[i];
				break;
			}
		}
		return name;
	}

	public boolean remoteFileExists(String URLName) {
		boolean bFound = false;
		try {
			// This static setting applies to every HttpURLConnection in the process. Because
			// redirects are not followed, a 3xx answer counts as not found. Any exception, network
			// failure included, yields false.
			HttpURLConnection.setFollowRedirects(false);
			// note : you may also need
			// HttpURLConnection.setInstanceFollowRedirects(false)
			HttpURLConnection con = (HttpURLConnection) new URL(URLName).openConnection();
			con.setRequestMethod("HEAD");
			bFound = (con.getResponseCode() == HttpURLConnection.HTTP_OK);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bFound;
	}

	public boolean arabicSupported() {
		String version = Build.VERSION.RELEASE;
		if (!(version.startsWith("1.") || version.startsWith("2."))) {
			// Arabic is not used on Android 1.x or Android 2.x
			return true;
		}
		return false;

	}

	/**
	 * Determine whether the given character is a Tashkeel
	 */
	private boolean isCharTashkeel(char c) {
		return ArabicUtilities.isHarakate(c);
	}

	/**
	 * Remove all Tashkeel from the string and return the Tashkeel free string
	 */
	public String stripTashkeel(String Arabic) {
		// Drops each character for which ArabicUtilities.isHarakate returns true and keeps the
		// rest in order. containsWords applies this to both the verse and the query, so Arabic
		// searches ignore those marks.
		String result = "";
		for (int i = 0; i < Arabic.length(); i++) {
			char c = Arabic.charAt(i);
			if (!isCharTashkeel(c))
				result += c;
		}
		return result;
	}

	public void backupFavoritesFile() {

		// Copies the external serialized file next to itself with a suffix built from month
		// abbreviation, day, year, hour and minute in the default locale. Two backups within the
		// same minute share a name, so the second overwrites the first.
		if (favFileExists()) {
			long dtMili = System.currentTimeMillis();
			SimpleDateFormat sdf = new SimpleDateFormat("MMM_dd_yyyy__HH_mm");
			Date resultdate = new Date(dtMili);
			String srFile = getFavoritePath();
			String dtFile = srFile + ".bak_" + sdf.format(resultdate);
			copyfile(srFile, dtFile);
		}

	}

	/**
	 * Streams the source into the destination in 1024-byte chunks, truncating any existing
	 * destination. A missing source or any other I/O failure is only logged.
	 */
	public void copyfile(String srFile, String dtFile) {
		try {
			File f1 = new File(srFile);
			File f2 = new File(dtFile);
			InputStream in = new FileInputStream(f1);

			// For Overwrite the file.
			OutputStream out = new FileOutputStream(f2);

			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			in.close();
			out.close();
			Log.e("", "File copied.");
		} catch (FileNotFoundException ex) {
			Log.e("", (ex.getMessage()) + " in the specified directory.");
		} catch (IOException e) {
			Log.e("", e.getMessage());
		}
	}

	/**
	 * Overwrites the XML file with the whole list each time, so callers pass the complete set of
	 * favourites, not just new ones. The text is built before the file is opened, so a serializing
	 * failure leaves the old file untouched.
	 */
	public void saveXMLFavorites(ArrayList<AyatPartV2> favoritesAyats) {
		File file = new File(getFavoritePathXML());
		try {
			String serializedXML = writeUsingXMLSerializer(favoritesAyats);
			BufferedWriter out = new BufferedWriter(new FileWriter(file.getAbsolutePath(), false));
			out.write(serializedXML);
			out.close();
		} catch (Exception e) {
			Log.e("", "Error opening favorite XML: ", e);
		}
	}

	/**
	 * Each favourite becomes a favorite element holding surah, ayat, note and date children, in
	 * that order, with numbers written as decimal text.
	 */
	private String writeUsingXMLSerializer(ArrayList<AyatPartV2> favoritesAyats) throws Exception {

		XmlSerializer xmlSerializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		xmlSerializer.setOutput(writer);

		xmlSerializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);

		xmlSerializer.startDocument("UTF-8", true);

		for (AyatPartV2 ayat : favoritesAyats) {
			xmlSerializer.startTag("", FAVORITE_XMLTAG);
			xmlSerializer.startTag("", SURAH_XMLTAG);
			xmlSerializer.text(ayat.getSurahNumber() + "");
			xmlSerializer.endTag("", SURAH_XMLTAG);
			xmlSerializer.startTag("", AYAT_XMLTAG);
			xmlSerializer.text(ayat.getAyatNumber() + "");
			xmlSerializer.endTag("", AYAT_XMLTAG);
			xmlSerializer.startTag("", NOTE_XMLTAG);
			xmlSerializer.text(ayat.getNotes());
			xmlSerializer.endTag("", NOTE_XMLTAG);
			xmlSerializer.startTag("", DATE_XMLTAG);
			xmlSerializer.text(ayat.getAddedDate() + "");
			xmlSerializer.endTag("", DATE_XMLTAG);
			xmlSerializer.endTag("", FAVORITE_XMLTAG);
			xmlSerializer.endDocument();
		}

		return writer.toString();
	}

	/**
	 * parseXML reads back these same tag names, so changing one stops previously saved files from
	 * being read.
	 */
	private final String	FAVORITE_XMLTAG	= "favorite";
	private final String	SURAH_XMLTAG	= "surah";
	private final String	AYAT_XMLTAG		= "ayat";
	private final String	NOTE_XMLTAG		= "note";
	private final String	DATE_XMLTAG		= "date";

	/**
	 * Pull-parses the XML file event by event. A start tag clears the pending text, a text event
	 * stores it, and each closing child tag converts it into the current surah, ayat, note or
	 * date. Closing a favorite element emits an entry from those values, so a favourite missing a
	 * child reuses the previous favourite's value. A malformed number or parse error stops
	 * parsing, and the entries read so far are returned.
	 */
	private ArrayList<AyatPartV2> parseXML() {

		ArrayList<AyatPartV2> ayats = new ArrayList<AyatPartV2>();

		XmlPullParser parser = Xml.newPullParser();

		FileInputStream fIn = null;
		try {
			fIn = new FileInputStream(new File(getFavoritePathXML()));
			InputStreamReader isr = new InputStreamReader(fIn);

			parser.setInput(isr);

			int eventType = parser.getEventType();
			String currentTag = null;

			int surah = -1, ayat = -1;
			String note = "";

			long date = -1;

			String text = null;

			while (eventType != XmlPullParser.END_DOCUMENT) {
				currentTag = null;
				switch (eventType) {
					case XmlPullParser.START_TAG:
						currentTag = parser.getName();
						// Clearing the text here makes an empty element such as <note></note> read
						// as "" instead of the previous text.
						text = "";
						break;
					case XmlPullParser.END_TAG:
						currentTag = parser.getName();
						if (currentTag.equals(SURAH_XMLTAG)) {
							surah = Integer.parseInt(text);
						} else if (currentTag.equals(AYAT_XMLTAG)) {
							ayat = Integer.parseInt(text);
						} else if (currentTag.equals(NOTE_XMLTAG)) {
							note = text;
						} else if (currentTag.equals(DATE_XMLTAG)) {
							date = Long.parseLong(text);
						} else if (currentTag.equals(FAVORITE_XMLTAG)) {
							AyatPartV2 currentAyat = new AyatPartV2("", "", "", surah, ayat, date);
							currentAyat.setNotes(note);
							ayats.add(currentAyat);
						}
						break;
					case XmlPullParser.TEXT:
						text = parser.getText();
						break;
				}
				eventType = parser.next();
			}
		} catch (FileNotFoundException e) {
			Log.e("", "parse XML: " + e);
		} catch (IOException e) {
			Log.e("", "parse XML: " + e);
		} catch (Exception e) {
			Log.e("", "parse XML: " + e);
		} finally {
			if (fIn != null) {
				try {
					fIn.close();
				} catch (IOException e) {
					Log.e("", "parse XML: " + e);
				}
			}
		}
		return ayats;
	}

	/**
	 * One entry per hizb (1..60): start surah and ayat, hizb number, end
	 * surah and ayat.
	 */
	private ArrayList<Hizb>	hashHisb;

	/**
	 * @return the number of the hizb starting at the given surah and ayat, or
	 *         -1
	 */
	public int getHisbNumber(int surah, int ayat) {
		// Only an exact start position matches, e.g. (1, 75) gives 2 while (1, 76) gives -1. The
		// early break relies on the table being in ascending surah order.
		int hizb = -1;
		for (Hizb h : hashHisb) {
			if (h.surah > surah) {
				break;
			} else if (h.surah == surah)
				if (h.ayat == ayat) {
					hizb = h.hizbNumber;
					break;
				}

		}

		return hizb;
	}

	/**
	 * Two hizbs make one juz, so odd numbers are rounded up before halving: 3 becomes 4 and 4/2
	 * gives juz 2, and 1 gives juz 1.
	 */
	public int getJuzFromHisb(int hisb) {
		int juz;
		if (hisb % 2 == 0) {
			juz = hisb;
		} else {

			juz = hisb + 1;
		}
		
		return juz / 2;
	}

	public ArrayList<Hizb> getHizbs() {
		if (hashHisb == null)
			loadHisb();
		return hashHisb;
	}

	/**
	 * Builds one entry per juz from the hizbs: a juz starts at an odd hizb and
	 * ends where the following hizb ends.
	 * 
	 * @return the juzs
	 */
	public ArrayList<Hizb> getJuzs() {

		if (hashHisb == null)
			loadHisb();

		ArrayList<Hizb> juzs = new ArrayList<Hizb>(30);
		Hizb hizb, nextHizb;
		int juzNumber = 1;

		// Even hizbs only advance the counter. Each odd hizb at index i takes its end from the
		// entry at i + 1, which relies on the table alternating odd and even numbers and ending on
		// an even one. Example: juz 2 starts at hizb 3's start (1, 142) and ends at hizb 4's end
		// (1, 252).
		for (int i = 0; i < hashHisb.size(); i++) {
			if (hashHisb.get(i).hizbNumber % 2 == 0)
				juzNumber++;
			else {
				hizb = hashHisb.get(i);
				// during this iteration getting the next hizb is for finding
				// its end
				nextHizb = hashHisb.get(i + 1);
				juzs.add(new Hizb(hizb.surah, hizb.ayat, juzNumber, nextHizb.endSurah, nextHizb.endAyat));
			}
		}

		return juzs;
	}

	/**
	 * Appends the 60 hizbs in ascending order, each as start surah index, start ayat, hizb number,
	 * end surah index and end ayat. The list is not cleared, so every call adds another 60
	 * entries.
	 */
	private void loadHisb() {
		if (hashHisb == null)
			hashHisb = new ArrayList<Hizb>(60);
		// Fatiha
		hashHisb.add(new Hizb(0, 0, 1, 1, 74));
		hashHisb.add(new Hizb(1, 75, 2, 1, 141));

		hashHisb.add(new Hizb(1, 142, 3, 1, 202));
		hashHisb.add(new Hizb(1, 203, 4, 1, 252));

		hashHisb.add(new Hizb(1, 253, 5, 2, 14));
		hashHisb.add(new Hizb(2, 15, 6, 2, 92));

		hashHisb.add(new Hizb(2, 93, 7, 2, 170));
		hashHisb.add(new Hizb(2, 171, 8, 3, 23));

		hashHisb.add(new Hizb(3, 24, 9, 3, 87));
		hashHisb.add(new Hizb(3, 88, 10, 3, 147));

		hashHisb.add(new Hizb(3, 148, 11, 4, 26));
		hashHisb.add(new Hizb(4, 27, 12, 4, 81));

		hashHisb.add(new Hizb(4, 82, 13, 5, 35));
		hashHisb.add(new Hizb(5, 36, 14, 5, 110));

		hashHisb.add(new Hizb(5, 111, 15, 5, 165));
		hashHisb.add(new Hizb(6, 1, 16, 6, 87));

		hashHisb.add(new Hizb(6, 88, 17, 6, 170));
		hashHisb.add(new Hizb(6, 171, 18, 7, 40));

		hashHisb.add(new Hizb(7, 41, 19, 8, 33));
		hashHisb.add(new Hizb(8, 34, 20, 8, 92));

		hashHisb.add(new Hizb(8, 93, 21, 9, 25));
		hashHisb.add(new Hizb(9, 26, 22, 10, 5));

		hashHisb.add(new Hizb(10, 6, 23, 10, 83));
		hashHisb.add(new Hizb(10, 84, 24, 11, 52));

		hashHisb.add(new Hizb(11, 53, 25, 12, 18));
		hashHisb.add(new Hizb(12, 19, 26, 13, 52));

		hashHisb.add(new Hizb(14, 1, 27, 15, 50));
		hashHisb.add(new Hizb(15, 51, 28, 15, 128));

		hashHisb.add(new Hizb(16, 1, 29, 16, 98));
		hashHisb.add(new Hizb(16, 99, 30, 17, 74));

		hashHisb.add(new Hizb(17, 75, 31, 18, 98));
		hashHisb.add(new Hizb(19, 1, 32, 19, 135));

		hashHisb.add(new Hizb(20, 1, 33, 20, 112));
		hashHisb.add(new Hizb(21, 1, 34, 21, 78));

		hashHisb.add(new Hizb(22, 1, 35, 23, 20));
		hashHisb.add(new Hizb(23, 21, 36, 24, 21));

		hashHisb.add(new Hizb(24, 22, 37, 25, 110));
		hashHisb.add(new Hizb(25, 111, 38, 26, 55));

		hashHisb.add(new Hizb(26, 56, 39, 27, 50));
		hashHisb.add(new Hizb(27, 51, 40, 28, 45));

		hashHisb.add(new Hizb(28, 46, 41, 30, 21));
		hashHisb.add(new Hizb(30, 22, 42, 32, 30));

		hashHisb.add(new Hizb(32, 31, 43, 33, 23));
		hashHisb.add(new Hizb(33, 24, 44, 35, 27));

		hashHisb.add(new Hizb(35, 28, 45, 36, 144));
		hashHisb.add(new Hizb(36, 145, 46, 38, 31));

		hashHisb.add(new Hizb(38, 32, 47, 39, 40));
		hashHisb.add(new Hizb(39, 41, 48, 40, 46));

		hashHisb.add(new Hizb(40, 47, 49, 42, 23));
		hashHisb.add(new Hizb(42, 24, 50, 44, 37));

		hashHisb.add(new Hizb(45, 1, 51, 47, 17));
		hashHisb.add(new Hizb(47, 18, 52, 50, 30));

		hashHisb.add(new Hizb(50, 31, 53, 53, 55));
		hashHisb.add(new Hizb(54, 1, 54, 56, 29));

		hashHisb.add(new Hizb(57, 1, 55, 60, 14));
		hashHisb.add(new Hizb(61, 1, 56, 65, 12));

		hashHisb.add(new Hizb(66, 1, 57, 70, 28));
		hashHisb.add(new Hizb(71, 1, 58, 76, 50));

		hashHisb.add(new Hizb(77, 1, 59, 85, 17));
		hashHisb.add(new Hizb(86, 1, 60, 113, 6));

	}
}
