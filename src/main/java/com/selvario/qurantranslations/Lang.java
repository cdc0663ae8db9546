/*
 * Defines the base language class, which maps sura numbers to romanized titles and returns a text
 * for a sura and ayat pair. En_transcription, Tr_transcription and Ar extend it: the two
 * transcriptions override the per-ayat method, and Ar overrides the title map. It holds no fields,
 * so its methods need no setup, can be called in any order, and build each result anew.
 */
package com.selvario.qurantranslations;

import android.util.SparseArray;

public class Lang {
    /**
     * Ignores both arguments and returns the simple name of the runtime class, so every pair gives
     * the same text. For example, new Lang().getAyatForSura(2, 255) returns "Lang", while a
     * subclass that does not override this method returns its own class name.
     */
    public String getAyatForSura(int sura, int ayat) {
        return getClass().getSimpleName();
    }

    /**
     * Builds a new map on each call, so a caller may add or remove entries without changing what
     * later calls return. Subclasses such as Ar replace the whole map rather than patching
     * entries, so an override must supply all 114 keys itself.
     */
    public SparseArray<String> getSuraTitles() {
        // The initial capacity of 114 matches the number of puts below, so the backing arrays are
        // sized once and never grow while the map is filled.
        SparseArray<String> suras = new SparseArray<String>(114);
        // Keys are one-based sura numbers from 1 to 114 with no gaps. A lookup with 0 or 115 finds
        // no mapping and SparseArray.get returns null, so callers must check the range themselves.
        suras.put(1, "Al-Fatiha");
        suras.put(2, "Al-Baqara");
        suras.put(3, "Aal'i-Imran");
        suras.put(4, "An-Nisa");
        suras.put(5, "Al-Maida");
        suras.put(6, "Al-Anam");
        suras.put(7, "Al-Araf");
        suras.put(8, "Al-Anfal");
        suras.put(9, "At-Tawba");
        suras.put(10, "Yunus");
        suras.put(11, "Hud");
        suras.put(12, "Yusuf");
        suras.put(13, "Ar-Rad");
        suras.put(14, "Ibrahim");
        suras.put(15, "Al-Hijr");
        suras.put(16, "An-Nahl");
        suras.put(17, "Al-Isra");
        suras.put(18, "Al-Kahf");
        suras.put(19, "Maryam");
        suras.put(20, "TaHa");
        suras.put(21, "Al-Anbiya");
        suras.put(22, "Al-Hajj");
        suras.put(23, "Al-Muminun");
        suras.put(24, "An-Nur");
        suras.put(25, "Al-Furqan");
        suras.put(26, "Ash-Shuara");
        suras.put(27, "An-Naml");
        suras.put(28, "Al-Qasas");
        suras.put(29, "Al-Ankabut");
        suras.put(30, "Ar-Rum");
        suras.put(31, "Luqman");
        suras.put(32, "As-Sajda");
        suras.put(33, "Al-Ahzab");
        suras.put(34, "Saba");
        suras.put(35, "Fatir");
        suras.put(36, "Yasin");
        suras.put(37, "As-Saffat");
        suras.put(38, "Sad");
        suras.put(39, "Az-Zumar");
        suras.put(40, "Ghafir");
        suras.put(41, "Fussilat");
        suras.put(42, "Ash-Shura");
        suras.put(43, "Az-Zukhruf");
        suras.put(44, "Ad-Dukhan");
        suras.put(45, "Al-Jathiya");
        suras.put(46, "Al-Ahqaf");
        suras.put(47, "Muhammad");
        suras.put(48, "Al-Fath");
        suras.put(49, "Al-Hujurat");
        suras.put(50, "Qaf");
        suras.put(51, "Adh-Dhariyat");
        suras.put(52, "At-Tur");
        suras.put(53, "An-Najm");
        suras.put(54, "Al-Qamar");
        suras.put(55, "Ar-Rahman");
        suras.put(56, "Al-waqia");
        suras.put(57, "Al-Hadid");
        suras.put(58, "Al-Mujadila");
        suras.put(59, "Al-Hashr");
        suras.put(60, "Al-Mumtahina");
        suras.put(61, "As-Saff");
        suras.put(62, "Al-Jumua");
        suras.put(63, "Al-Munafiqun");
        suras.put(64, "At-Taghabun");
        suras.put(65, "At-Talaq");
        suras.put(66, "At-Tahrim");
        suras.put(67, "Al-Mulk");
        suras.put(68, "Al-Qalam");
        suras.put(69, "Al-Haqqa");
        suras.put(70, "Al-Maarij");
        suras.put(71, "Nuh");
        suras.put(72, "Al-Jinn");
        suras.put(73, "Al-Muzzammil");
        suras.put(74, "Al-Muddathir");
        suras.put(75, "Al-Qiyama");
        suras.put(76, "Al-Insan");
        suras.put(77, "Al-Mursalat");
        suras.put(78, "An-Naba");
        suras.put(79, "An-Naziat");
        suras.put(80, "Abasa");
        suras.put(81, "At-Takwir");
        suras.put(82, "Al-Infitar");
        suras.put(83, "Al-Mutaffifin");
        suras.put(84, "Al-Inshiqaq");
        suras.put(85, "Al-Buruj");
        suras.put(86, "At-Tariq");
        suras.put(87, "Al-Ala");
        suras.put(88, "Al-Ghashiya");
        suras.put(89, "Al-Fajr");
        suras.put(90, "Al-Balad");
        suras.put(91, "Ash-Shams");
        suras.put(92, "Al-Lail");
        suras.put(93, "Ad-Dhuha");
        suras.put(94, "Ash-Sharh");
        suras.put(95, "At-Tin");
        suras.put(96, "Al-Alaq");
        suras.put(97, "Al-Qadr");
        suras.put(98, "Al-Bayyina");
        suras.put(99, "Az-Zalzalat");
        suras.put(100, "Al-Adiyat");
        suras.put(101, "Al-Qaria");
        suras.put(102, "At-Takathur");
        suras.put(103, "Al-Asr");
        suras.put(104, "Al-Humaza");
        suras.put(105, "Al-Fil");
        suras.put(106, "Quraysh");
        suras.put(107, "Al-Maun");
        suras.put(108, "Al-Kawthar");
        suras.put(109, "Al-Kafirun");
        suras.put(110, "An-Nasr");
        suras.put(111, "Al-Masad");
        suras.put(112, "Al-Ikhlas");
        suras.put(113, "Al-Falaq");
        suras.put(114, "An-Nas");
        // Because the keys were added in ascending order, keyAt(0) is 1 and keyAt(113) is 114, and
        // size() returns 114.
        return suras;
    }

}
