/*
 * Keeps the audio settings in the default SharedPreferences: storage folder, auto-play, playback
 * speed and selected reciter. From these settings it builds local file paths and download URLs. A
 * single lazily created instance caches the reciters from ReciterHelper by key. Local files sit
 * under folder/reciterKey/ and are named by three-digit sura and ayat numbers. missingAyats scans
 * that folder and getDownloadFilesForMissingAyats turns its result into DownloadFile entries; for
 * suras 1 and 9 the local index range is one shorter and the remote names are shifted by one.
 */
package com.selvario.quran.utils.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.selvario.quran.R;
import com.selvario.quran.pojo.download.DownloadFile;
import com.selvario.quran.pojo.quran.Ayat;
import com.selvario.quran.pojo.quran.Reciter;
import com.selvario.quran.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class AudioHelper {

    public static String SERVER_PARENT_URL = "http://www.versebyversequran.com/data/";
    public static HashMap<String, String> RECITERS_URL_HASHMAP;

    private final String DEFAULT_RECITER = "Alafasy_64kbps";

    private final String separator = "/";

    private SharedPreferences prefs;
    /**
     * Keyed by reciter key; insertion follows ReciterHelper's list order, so getReciters returns
     * reciters in that order.
     */
    private LinkedHashMap<String, Reciter> reciterHashMap;

    private static AudioHelper gsObj;

    /**
     * Built on the first call from the application context, so the cached instance does not keep
     * an Activity alive; later calls use the existing instance.
     */
    public static AudioHelper getInstance(Context context) {
        if (gsObj == null)
            gsObj = new AudioHelper(context.getApplicationContext());

        return gsObj;
    }

    private AudioHelper(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        initRecitersHashMap(context);
    }

    private void initRecitersHashMap(Context context) {
        List<Reciter> reciters = ReciterHelper.getInstance(context).getReciters();
        reciterHashMap = new LinkedHashMap<>(reciters.size());
        context.getString(R.string.tts_key);
        for (Reciter r : reciters) {
            reciterHashMap.put(r.getKey(), r);
        }
    }

    /**
     * The base storage folder; until setRep stores one, Utils.getDefaultRep is returned.
     */
    public String getRep(Context context) {
        return prefs.getString(
                context.getString(R.string.selected_audio_rep_key),
                Utils.getDefaultRep(context));
    }

    public void setRep(Context context, String newPath) {
        SharedPreferences.Editor editProf = prefs.edit();
        editProf.putString(context.getString(R.string.selected_audio_rep_key), newPath);
        editProf.apply();
        Utils.log("new audio path = " + newPath);
    }

    public boolean isAutoPlay(Context context) {
        return prefs.getBoolean(context.getString(R.string.autoplay_key), false);
    }

    public void setAutoPlay(Context context, boolean autoplay) {
        // Writes only when the value changes.
        if (autoplay != isAutoPlay(context))
            prefs.edit().putBoolean(context.getString(R.string.autoplay_key), autoplay).apply();
    }

    public float getPlaybackSpeed(Context context) {
        return prefs.getFloat(context.getString(R.string.playback_speed_key), 1f);
    }

    public void savePlaybackSpeed(Context context, float playbackSpeed) {
        SharedPreferences.Editor editProf = prefs.edit();
        editProf.putFloat(context.getString(R.string.playback_speed_key), playbackSpeed);
        editProf.apply();
    }

    public void setReciter(Context context, Reciter reciter) {
        String reciterKey = reciter.getKey();
        Utils.log("AudioHelper setReciter: " + reciter);
        SharedPreferences.Editor editProf = prefs.edit();
        editProf.putString(context.getString(R.string.selected_reciter_key), reciterKey);
        editProf.apply();
    }

    /**
     * Uses key Alafasy_64kbps when none is saved. An unknown key makes the reciter map reload
     * once; if the key is still unknown, a placeholder Reciter named "---" with that key is
     * returned, so the result is never null.
     */
    public Reciter getSelectedReciter(Context context) {
        String reciterKey = prefs.getString(
                context.getString(R.string.selected_reciter_key), DEFAULT_RECITER);
        Reciter selectedReciter = reciterHashMap.get(reciterKey);
        if (selectedReciter == null) {
            // reload the reciters and retry before falling back to a placeholder reciter
            initRecitersHashMap(context);
            selectedReciter = reciterHashMap.get(reciterKey);
            if (selectedReciter == null)
                selectedReciter = new Reciter(reciterKey, "---");
        }
        return selectedReciter;
    }

    /**
     * Returns a new list, so callers can change it without touching the cached map; the Reciter
     * objects are shared.
     */
    public List<Reciter> getReciters() {
        Utils.log("reciter list length = " + reciterHashMap.values().size());
        return new ArrayList<>(reciterHashMap.values());
    }

    public String getAudioRep(Context context) {
        Reciter reciter = getSelectedReciter(context);
        String reciterKey =
                reciter == null ? prefs.getString(
                        context.getString(R.string.selected_reciter_key), DEFAULT_RECITER) :
                        reciter.getKey();

        // Example: folder "/sdcard/quran" and key "Alafasy_64kbps" give
        // "/sdcard/quran/Alafasy_64kbps/".
        return getRep(context) + separator + reciterKey + separator;
    }

    /**
     * A null reciter falls back to the selected one.
     */
    public String getAudioRep(Context context, Reciter reciter) {
        if (reciter == null)
            reciter = getSelectedReciter(context);

        return getRep(context) + separator + reciter.getKey() + separator;
    }

    public String getAudioRep(Context context, String reciterKey) {
        return getRep(context) + separator + reciterKey + separator;
    }

    public String getAudioFile(Context context, int numSura, int numAyat) {
        return getAudioRep(context) + separator + getAudioFileName(numSura, numAyat);
    }

    public String getAudioFile(Context context, Reciter reciter, int numSura, int numAyat) {
        return getAudioRep(context, reciter) + separator + getAudioFileName(numSura, numAyat);
    }

    public String[] getAyatsFilePaths(Context context, int numSura) {
        return getAyatsFilePaths(context, getSelectedReciter(context), numSura);
    }

    /**
     * Builds paths for indices 0 through suraLen inclusive, in order. If getSuraLen gives 7 for
     * sura 1, it drops to 6 and the paths run 000 to 006, seven in all; a sura of length 286 other
     * than 1 or 9 gives 287 paths, 000 to 286.
     */
    public String[] getAyatsFilePaths(Context context, Reciter reciter, int numSura) {

        List<String> fileList = new ArrayList<>();

        SuraHelper suraHelper = SuraHelper.getInstance(context);
        int suraLen = suraHelper.getSuraLen(numSura);

        if (numSura == 1 || numSura == 9)
            suraLen--;


        for (int i = 0; i <= suraLen; i++) {
            fileList.add(getAudioFile(context, reciter, numSura, i));
        }

        String[] fileArray = new String[fileList.size()];
        return fileList.toArray(fileArray);

    }

    /**
     * Each number is padded with leading zeros to three digits: sura 2, ayat 5 gives "002005.mp3"
     * and sura 114, ayat 6 gives "114006.mp3"; values of 1000 or more are written in full.
     */
    private String getAudioFileName(int numSura, int numAyat) {
        String numSouraStr;
        String numAyatStr;

        StringBuilder sb = new StringBuilder();

        if (numSura < 10) {
            sb.append("00").append(numSura);
        } else if (numSura < 100) {
            sb.append("0").append(numSura);
        } else {
            sb.append(numSura);
        }
        numSouraStr = sb.toString();

        sb.setLength(0);

        if (numAyat < 10) {
            sb.append("00").append(numAyat);
        } else if (numAyat < 100) {
            sb.append("0").append(numAyat);
        } else {
            sb.append(numAyat);
        }
        numAyatStr = sb.toString();

        return numSouraStr + numAyatStr + ".mp3";
    }

    /**
     * Checks against the selected reciter.
     */
    public Ayat[] missingAyats(Context context, int numSura) {
        return missingAyats(context, getSelectedReciter(context), numSura);
    }

    /**
     * Returns the ayats whose local file is absent or broken (at most 1000 bytes, deleted here).
     * It uses the same index range as getAyatsFilePaths.
     */
    public Ayat[] missingAyats(Context context, Reciter reciter, int numSura) {
        List<Ayat> ayatList = new ArrayList<>();

        SuraHelper suraHelper = SuraHelper.getInstance(context);
        int suraLen = suraHelper.getSuraLen(numSura);

        if (numSura == 1 || numSura == 9)
            suraLen--;

        // If the reciter folder does not exist, every index counts as missing and no file is
        // checked.
        File audioRep = new File(getAudioRep(context, reciter));

        if (!audioRep.exists()) {
            for (int i = 0; i <= suraLen; i++) {
                ayatList.add(new Ayat(numSura, i));
            }
        } else {
            String audioRepStr = getAudioRep(context, reciter) + separator;
            for (int i = 0; i <= suraLen; i++) {
                String fileName = audioRepStr + getAudioFileName(numSura, i);
                File ayatFile = new File(fileName);
                if (!ayatFile.exists())
                    ayatList.add(new Ayat(numSura, i));
                else if (ayatFile.length() <= 1000) { // if file size is at most 1000 bytes, delete it
                    // Calling this method removes these files from disk; they are listed as
                    // missing just like absent ones.
                    ayatFile.delete();
                    ayatList.add(new Ayat(numSura, i));
                }
            }
        }


        Ayat[] ayatArray = new Ayat[ayatList.size()];
        ayatArray = ayatList.toArray(ayatArray);

        return ayatArray;

    }


    public ArrayList<DownloadFile> getDownloadFilesForMissingAyats(Context context, Ayat[] missingAyats) {
        return getDownloadFilesForMissingAyats(missingAyats, getSelectedReciter(context));
    }

    public ArrayList<DownloadFile> getDownloadFilesForMissingAyats(Ayat[] missingAyats, Reciter reciter) {
        final int length = missingAyats.length;
        ArrayList<DownloadFile> downloadFilesList = new ArrayList<>(length);

        // The base URL is empty for TTS reciters and otherwise SERVER_PARENT_URL plus the key. A
        // non-null reciter URL replaces either one. A trailing slash is added if absent, so an
        // empty base becomes "/".
        String mainUrl = reciter.isTTS() ? "" : SERVER_PARENT_URL + reciter.getKey() + "/";
        String reciterUrl = reciter.getUrl();
        if (reciterUrl != null)
            mainUrl = reciterUrl;

        if (!mainUrl.endsWith("/"))
            mainUrl += "/";

        int ayatNum, suraNum;
        Ayat ayat;

        // For suras 1 and 9 the remote file is the next ayat number;
        // it is saved under the name of the local ayat number.
        for (int i = 0; i < length; i++) {
            ayat = missingAyats[i];
            suraNum = ayat.getNumSura();
            ayatNum = ayat.getNumAyat();
            // Example: missing sura 1, index 0 is requested as "001001.mp3" and saved as
            // "001000.mp3"; sura 2, ayat 5 is requested as "002005.mp3".
            if (suraNum == 1 || suraNum == 9) {
                downloadFilesList.add(new DownloadFile(mainUrl + getAudioFileName(suraNum, ayatNum + 1), reciter.getKey(),
                        getAudioFileName(suraNum, ayatNum), reciter.isTTS()));
            } else {
                downloadFilesList.add(new DownloadFile(mainUrl + getAudioFileName(suraNum, ayatNum), reciter.getKey(), reciter.isTTS()));
            }
        }

        return downloadFilesList;
    }


}
