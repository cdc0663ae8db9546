/*
 * Holds Arabic script characters as one-character String constants, plus a short set of
 * single-character codes for transcription output. Every field is public, static and not final, so
 * any class can read it directly and can also reassign it, and a reassignment is seen by all later
 * readers. There are no methods; all values are set when the class is first initialised.
 */
package com.selvario.arabictranscription;

public class Letters {

    /**
     * Twenty-eight base letters, each a String of exactly one char built from a Unicode escape, so
     * they can be compared with String.equals or concatenated onto text without any conversion.
     */
    public static String ALIF = "\u0627" ;
    public static String BA = "\u0628" ;
    public static String TA = "\u062A" ;
    public static String THA = "\u062B" ;
    public static String JEEM = "\u062C" ;
    public static String HHA = "\u062D" ;
    public static String KHA = "\u062E" ;
    public static String DAL = "\u062F" ;
    public static String THAL = "\u0630" ;
    public static String RA = "\u0631" ;
    public static String ZAY = "\u0632" ;
    public static String SEEN = "\u0633" ;
    public static String SHEEN = "\u0634" ;
    public static String SAD = "\u0635" ;
    public static String DAD = "\u0636" ;
    public static String TAH = "\u0637" ;
    public static String ZAH = "\u0638" ;
    public static String AIN = "\u0639" ;
    public static String GHAIN = "\u063A" ;
    public static String FA = "\u0641" ;
    public static String QAF = "\u0642" ;
    public static String KAF = "\u0643" ;
    public static String LAM = "\u0644" ;
    public static String MEEM = "\u0645" ;
    public static String NOON = "\u0646" ;
    public static String WAW = "\u0648" ;
    public static String HA = "\u0647" ;
    public static String YA = "\u064A" ;

    /**
     * Tatweel and the combining marks; a mark string appended after a letter string decorates that
     * letter when rendered rather than standing alone.
     */
    public static String TATWEEL = "\u0640" ;
    public static String KASRATAN = "\u064D" ;
    public static String DAMMATAN = "\u064C" ;
    public static String FATHATAN = "\u064B" ;
    public static String FATHA = "\u064E" ;
    public static String DAMMA = "\u064F" ;
    public static String KASRA = "\u0650" ;
    public static String SUKUN = "\u0652" ;
    public static String MADDAH = "\u0653" ;
    public static String HAMZAABOVE = "\u0654" ;
    public static String HAMZA = "\u0621" ;
    public static String SHADDA = "\u0651" ;

    /**
     * Variant letter forms and small high or low signs, kept as separate strings so an equality
     * check against a base letter such as ALIF does not match ALIF_WITH_HAMZA_ABOVE.
     */
    public static String ALIF_MAKSURA = "\u0649" ;
    public static String ALIF_WITH_WASLA_ABOVE = "\u0671" ;
    public static String WAW_WITH_HAMZA_ABOVE = "\u0624" ;
    public static String ALIF_WITH_HAMZA_BELOW = "\u0625" ;
    public static String YA_WITH_HAMZA_ABOVE = "\u0626" ;
    public static String ALIF_WITH_HAMZA_ABOVE = "\u0623" ;
    public static String ALIF_WITH_MADDA_ABOVE = "\u0622" ;
    /**
     * Copies the reference held by ALIF_WITH_WASLA_ABOVE during class initialisation, so both
     * names hold the same string; reassigning ALIF_WITH_WASLA_ABOVE afterwards does not update
     * this alias.
     */
    public static String ALIF_WITH_HAMZAT_WASL = ALIF_WITH_WASLA_ABOVE ;
    public static String TA_MARBUTA = "\u0629" ;
    public static String Small_High_Lam_Alef= "\u06d9" ;
    public static String ALIF_KHANJAREEYA = "\u0670" ;
    public static String Small_High_Three_Dots = "\u06db" ;
    public static String Small_High_Jeem = "\u06da" ;
    public static String Small_High_Seen = "\u06dc" ;
    public static String Small_High_Ligature_Qaf_With_Lam_With_Alef_Maksura = "\u06d7" ;
    public static String Small_High_Ligature_Sad_With_Lam_With_Alef_Maksura = "\u06d6" ;
    public static String Small_High_Meem_Initial_Form = "\u06d8" ;
    /**
     * Holds the same escape as Small_High_Seen, so the two fields are equal strings under two
     * spellings.
     */
    public static String SMALL_HIGH_SEEN = "\u06dc" ;
    public static String SMALL_HIGH_NOON = "\u06e8";
    public static String PEH = "\u067e";
    public static String VEH = "\u06a4";
    public static String GAF =  "\u06af";
    public static String TCHEH = "\u0686";
    public static String SMALL_LOW_MEEM = "\u06ed";
    public static String SMALL_WAW = "\u06e5";
    public static String SMALL_YA = "\u06e6";
    public static String EMPTY_CENTRE_LOW_STOP = "\u06ea";
    public static String ROUNDED_HIGH_STOP_WITH_FILLED_CENTRE = "\u06ec";
    public static String SMALL_HIGH_UPRIGHT_RECTANGULAR_ZERO_ = "\u06e0";
    public static String SMALL_HIGH_ROUNDED_ZERO = "\u06df";
    public static String EMPTY_CENTRE_HIGH_STOP = "\u06eb";
    public static String SMALL_HIGH_MEEM_ISOLATED_FORM = "\u06e2";
    public static String SMALL_LOW_SEEN = "\u06e3";


    //for transcription
    public static String name_alif = "A" ;
    /**
     * Together with name_alif above, these fourteen codes are distinct one-character strings
     * (capital letters plus the digits 7 and 3), so each code matches exactly one name field; for
     * example the string "3" matches only name_3ain.
     */
    public static String name_ha = "H" ;
    public static String name_mim = "M" ;
    public static String name_7a = "7" ;
    public static String name_qaf = "Q" ;
    public static String name_sad = "S" ;
    public static String name_ta = "T" ;
    public static String name_nun = "N" ;
    public static String name_kaf = "K" ;
    public static String name_lam = "L" ;
    public static String name_ra = "R" ;
    public static String name_3ain = "3" ;
    public static String name_sin = "I" ;
    public static String name_ya = "Y" ;

}
