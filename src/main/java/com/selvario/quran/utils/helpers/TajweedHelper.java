/*
 * Colours the Arabic Uthmani text of an ayat by tajweed rule. On first use, one shared instance
 * loads eighteen rule labels and eighteen rule colours. The colours come from default shared
 * preferences, falling back to colour resources. It also builds a map from "sura-ayat" keys to
 * encoded markup read from the asset tajweed2.txt. getColoredTajweed fetches that markup through
 * getTajweed, decodes it into start/end/code triples and lays a foreground colour span over each
 * range. saveRuleColor stores a new colour and patches the shared instance's colour array, so
 * getInstance must have run first. Rule indexes 0 to 17 name the same rule in the labels,
 * preference keys, colour array and default palette.
 */
package com.selvario.quran.utils.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.selvario.quran.R;
import com.selvario.quran.pojo.quran.Ayat;
import com.selvario.quran.utils.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Random;

public class TajweedHelper {

    /**
     * Position of the markup field in a split asset line; field 0 is the lookup key.
     */
    private static final int TAJWEED_FILE = 1;
    /**
     * Created lazily by getInstance; later calls reuse it and ignore their context argument.
     */
    private static TajweedHelper tajweedHelper = null;
    private WeakReference<Context> contextRef;
    private String[] rules;
    /**
     * Indexed by the rule number from indexForTajweedRule; read once at construction, then kept in
     * step with preferences by saveRuleColor.
     */
    private int[] rulesColor;
    /**
     * Maps "sura-ayat" to markup such as "0*3*a&5*8*q"; it stays empty if the context was gone or
     * the asset could not be opened.
     */
    private HashMap<String, String> tajweedHash;

    private TajweedHelper(Context context) {
        contextRef = new WeakReference<>(context);
        rules = getDefaultRulesLabel(context.getApplicationContext());
        rulesColor = getRulesColor(context);
        // Must run after contextRef is assigned, because getTajweedHash reads the context back
        // from it.
        tajweedHash = getTajweedHash();
    }

    /**
     * Fixed palette in rule-index order; getRulesColor falls back to colour resources, not to
     * these values.
     */
    public static int[] getDefaultRulesColor() {
        return new int[]{
                Color.parseColor("#FF7E1E"), //ghunnah
                Color.parseColor("#169200"), //idghaam_ghunnah
                Color.parseColor("#169200"), //idghaam_no_ghunnah
                Color.parseColor("#A1A1A1"), //idghaam_mutajanisayn
                Color.parseColor("#A1A1A1"), //idghaam_mutaqaribayn
                Color.parseColor("#58B800"), //idghaam_shafawi
                Color.parseColor("#9400A8"), //ikhfa
                Color.parseColor("#D500B7"), //ikhfa_shafawi
                Color.parseColor("#26BFFD"), //iqlab
                Color.parseColor("#537FFF"), //madd_2
                Color.parseColor("#4050FF"), //madd_246
                Color.parseColor("#2144C1"), //madd_muttasil
                Color.parseColor("#2144C1"), //madd_munfasil
                Color.parseColor("#000EBC"), //madd_6
                Color.parseColor("#DD0008"), //qalqalah
                Color.parseColor("#AAAAAA"), //hamzat_wasl
                Color.parseColor("#AAAAAA"), //lam_shamsiyyah
                Color.parseColor("#AAAAAA") //silent
        };
    }

    /**
     * Labels follow the same 0-17 order as getKeyFromIndex and getRulesColor, so a list built from
     * them lines up with the colour slots.
     */
    public static String[] getDefaultRulesLabel(Context context) {
        return new String[]{
                context.getString(R.string.ghunnah),
                context.getString(R.string.idghaam_ghunnah),
                context.getString(R.string.idghaam_no_ghunnah),
                context.getString(R.string.idghaam_mutajanisayn),
                context.getString(R.string.idghaam_mutaqaribayn),
                context.getString(R.string.idghaam_shafawi),
                context.getString(R.string.ikhfa),
                context.getString(R.string.ikhfa_shafawi),
                context.getString(R.string.iqlab),
                context.getString(R.string.madd_2),
                context.getString(R.string.madd_246),
                context.getString(R.string.madd_muttasil),
                context.getString(R.string.madd_munfasil),
                context.getString(R.string.madd_6),
                context.getString(R.string.qalqalah),
                context.getString(R.string.hamzat_wasl),
                context.getString(R.string.lam_shamsiyyah),
                context.getString(R.string.silent)
        };
    }

    public static TajweedHelper getInstance(Context context) {
        if (tajweedHelper == null) {
            // The application context is passed on, so the context held in contextRef is never the
            // caller's own.
            tajweedHelper = new TajweedHelper(context.getApplicationContext());
        }
        return tajweedHelper;
    }

    /**
     * Maps a rule index to its preference key; any index outside 0-17 falls back to the ghunnah
     * key.
     */
    private static String getKeyFromIndex(Context context, int index) {
        switch (index) {
            case 0:
                return context.getString(R.string.ghunnah_key);
            case 1:
                return context.getString(R.string.idghaam_ghunnah_key);
            case 2:
                return context.getString(R.string.idghaam_no_ghunnah_key);
            case 3:
                return context.getString(R.string.idghaam_mutajanisayn_key);
            case 4:
                return context.getString(R.string.idghaam_mutaqaribayn_key);
            case 5:
                return context.getString(R.string.idghaam_shafawi_key);
            case 6:
                return context.getString(R.string.ikhfa_key);
            case 7:
                return context.getString(R.string.ikhfa_shafawi_key);
            case 8:
                return context.getString(R.string.iqlab_key);
            case 9:
                return context.getString(R.string.madd_2_key);
            case 10:
                return context.getString(R.string.madd_246_key);
            case 11:
                return context.getString(R.string.madd_muttasil_key);
            case 12:
                return context.getString(R.string.madd_munfasil_key);
            case 13:
                return context.getString(R.string.madd_6_key);
            case 14:
                return context.getString(R.string.qalqalah_key);
            case 15:
                return context.getString(R.string.hamzat_wasl_key);
            case 16:
                return context.getString(R.string.lam_shamsiyyah_key);
            case 17:
                return context.getString(R.string.silent_key);
            default:
                return context.getString(R.string.ghunnah_key);
        }
    }

    private int getRandomColor() {
        Random rnd = new Random();
        return Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));
    }

    /**
     * Builds a new array on each call. Each slot takes the colour saved under that rule's key, or
     * the rule's colour resource if none was saved. For example, after saveRuleColor(context, 14,
     * red), slot 14 reads red while unsaved slots keep their resource colours.
     */
    public static int[] getRulesColor(Context context) {
        int[] color = new int[18];
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        color[0] = sharedPref.getInt(context.getString(R.string.ghunnah_key), ContextCompat.getColor(context, R.color.ghunnah_color));
        color[1] = sharedPref.getInt(context.getString(R.string.idghaam_ghunnah_key), ContextCompat.getColor(context, R.color.idghaam_ghunnah_color));
        color[2] = sharedPref.getInt(context.getString(R.string.idghaam_no_ghunnah_key), ContextCompat.getColor(context, R.color.idghaam_no_ghunnah_color));
        color[3] = sharedPref.getInt(context.getString(R.string.idghaam_mutajanisayn_key), ContextCompat.getColor(context, R.color.idghaam_mutajanisayn_color));
        color[4] = sharedPref.getInt(context.getString(R.string.idghaam_mutaqaribayn_key), ContextCompat.getColor(context, R.color.idghaam_mutaqaribayn_color));
        color[5] = sharedPref.getInt(context.getString(R.string.idghaam_shafawi_key), ContextCompat.getColor(context, R.color.idghaam_shafawi_color));
        color[6] = sharedPref.getInt(context.getString(R.string.ikhfa_key), ContextCompat.getColor(context, R.color.ikhfa_color));
        color[7] = sharedPref.getInt(context.getString(R.string.ikhfa_shafawi_key), ContextCompat.getColor(context, R.color.ikhfa_shafawi_color));
        color[8] = sharedPref.getInt(context.getString(R.string.iqlab_key), ContextCompat.getColor(context, R.color.iqlab_color));
        color[9] = sharedPref.getInt(context.getString(R.string.madd_2_key), ContextCompat.getColor(context, R.color.madd_2_color));
        color[10] = sharedPref.getInt(context.getString(R.string.madd_246_key), ContextCompat.getColor(context, R.color.madd_246_color));
        color[11] = sharedPref.getInt(context.getString(R.string.madd_muttasil_key), ContextCompat.getColor(context, R.color.madd_muttasil_color));
        color[12] = sharedPref.getInt(context.getString(R.string.madd_munfasil_key), ContextCompat.getColor(context, R.color.madd_munfasil_color));
        color[13] = sharedPref.getInt(context.getString(R.string.madd_6_key), ContextCompat.getColor(context, R.color.madd_6_color));
        color[14] = sharedPref.getInt(context.getString(R.string.qalqalah_key), ContextCompat.getColor(context, R.color.qalqalah_color));
        color[15] = sharedPref.getInt(context.getString(R.string.hamzat_wasl_key), ContextCompat.getColor(context, R.color.hamzat_wasl_color));
        color[16] = sharedPref.getInt(context.getString(R.string.lam_shamsiyyah_key), ContextCompat.getColor(context, R.color.lam_shamsiyyah_color));
        color[17] = sharedPref.getInt(context.getString(R.string.silent_key), ContextCompat.getColor(context, R.color.silent_color));
        return color;
    }

    private HashMap<String, String> getTajweedHash() {
        HashMap<String, String> hash = new HashMap<>(6300);
        String tmp;
        BufferedReader reader = null;
        Context context = contextRef.get();
        // With a cleared context no file is read, and the empty map is returned.
        if (context != null) {
            try {
                reader = new BufferedReader(
                        new InputStreamReader(context.getAssets().open("tajweed2.txt"), "UTF-8"));
                // Each line has the form "key|markup"; a later line with the same key overwrites
                // an earlier one.
                while ((tmp = reader.readLine()) != null) {
                    String[] tokens = tmp.split("\\|");
                    // A line with no text after the key, such as "2-5" or "2-5|", stores an empty
                    // markup, so getTajweed returns "" for it rather than null. Fields after the
                    // second are ignored.
                    hash.put(tokens[0], tokens.length == 1 ? "" : tokens[TAJWEED_FILE]);
                }
            } catch (IOException e) {
                // A read failure ends the loop but keeps the entries already put.
                Utils.log("getTajweedHash error 1: " + e);
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        Utils.log("getTajweedHash error 2: " + e);
                    }
                }
            }
        }
        return hash;
    }

    /**
     * Writes the colour under the rule's key, then patches the live array so the next
     * getColoredTajweed uses it without reloading. The shared instance must already exist from
     * getInstance.
     */
    public static void saveRuleColor(Context context, int item, int color) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt(TajweedHelper.getKeyFromIndex(context, item), color);
        // apply() writes to disk in the background; the in-memory array below is updated either
        // way.
        editor.apply();
        tajweedHelper.rulesColor[item] = color;
    }

    public Spannable getColoredTajweed(Ayat ayat) {
        int positionStart;
        int positionEnd;
        String code;
        // Markup segments are separated by '&', and each holds start*end*code; "0*3*a&5*8*q"
        // yields two segments.
        String[] textParts = getTajweed(ayat).split("&");
        int numColor;
        String aya = ayat.getArabicUthmani();
        Spannable spannableString = new SpannableString(aya);
        for (String textPart : textParts) {
            String[] posCode = textPart.split("\\*");
            // Segments without exactly three fields are skipped with no log.
            if (posCode.length == 3) {
                try {
                    positionStart = Integer.parseInt(posCode[0]);
                    positionEnd = Integer.parseInt(posCode[1]);
                    code = posCode[2];
                    // Only the code's first letter picks the colour. For "0*3*a", 'a' gives index
                    // 1, so chars 0..2 take rulesColor[1].
                    numColor = indexForTajweedRule(code.charAt(0));
                    // A span is set only when start <= end, start is below the text length and
                    // end is at most the text length. The end offset is exclusive. For a 10-char
                    // aya, "2*9*q" colours chars 2..8, and "2*10*q" colours chars 2..9.
                    if (positionStart <= positionEnd && positionStart < spannableString.length()) {
                        if (positionEnd <= spannableString.length()) {
                            spannableString.setSpan(
                                    new ForegroundColorSpan(rulesColor[numColor]),
                                    positionStart,
                                    positionEnd,
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                } catch (NumberFormatException nfe) {
                    // A non-numeric position drops only this segment; the loop carries on with the
                    // remaining parts.
                    Utils.log("getColoredTajweed error: " + nfe);
                }
            }
        }
        return spannableString;
    }

    public String getTajweed(Ayat ayat) {
        // keys are "sura-ayat"; ayat 0 maps to the first ayat of the first sura
        String key = ayat.getNumAyat() == 0 ? "1-1" : ayat.getNumSura() + "-" + ayat.getNumAyat();
        // Returns null when the asset had no line for the key; sura 2, ayat 5 looks up "2-5".
        return tajweedHash.get(key);
    }

    /**
     * Turns a markup letter into a rule index. No letter returns 12, and any unlisted letter falls
     * to 0, the ghunnah slot.
     */
    private int indexForTajweedRule(char code) {
        switch (code) {
            case 'a':
                return 1;
            case 'u':
                return 2;
            case 'd':
                return 3;
            case 'b':
                return 4;
            case 'w':
                return 5;
            case 'f':
                return 6;
            case 'c':
                return 7;
            case 'i':
                return 8;
            case 'n':
                return 9;
            case 'p':
                return 10;
            case 'o':
                return 11;
            case 'm':
                return 13;
            case 'q':
                return 14;
            case 'h':
                return 15;
            case 'l':
                return 16;
            case 's':
                return 17;
            default:
                return 0;
        }
    }
}
