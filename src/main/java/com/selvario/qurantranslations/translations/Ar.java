/*
 * Supplies Arabic-script titles by overriding the base title map and inherits the per-ayat method,
 * which returns "Ar" for any input. The keys match the base class one for one, so code that looks
 * up a sura number gets a title from either class without renumbering.
 */
package com.selvario.qurantranslations.translations;

import android.util.SparseArray;

import com.selvario.qurantranslations.Lang;

/**
 * Arabic sura titles.
 */
public class Ar extends Lang {
    /**
     * Replaces the base map entirely and does not call super, so every sura from 1 to 114 must be
     * listed here. A missing key would make get return null for that sura rather than fall back to
     * the romanized title.
     */
    @Override
    public SparseArray<String> getSuraTitles() {
        // Each call allocates a new map, so callers may change it freely. The capacity of 114
        // matches the puts below, so the map does not resize while it is filled.
        SparseArray<String> suras = new SparseArray<String>(114);
        // Numbering starts at 1, as in the base class, and the puts go in ascending key order, so
        // each one appends at the end of the backing arrays instead of shifting entries.
        suras.put(1, "الفاتحة");
        suras.put(2, "البقرة");
        suras.put(3, "آل عمران");
        suras.put(4, "النساء");
        suras.put(5, "المائدة");
        suras.put(6, "الأنعام");
        suras.put(7, "الأعراف");
        suras.put(8, "الأنفال");
        suras.put(9, "التوبة");
        suras.put(10, "يونس");
        suras.put(11, "هود");
        suras.put(12, "يوسف");
        suras.put(13, "الرعد");
        suras.put(14, "ابراهيم");
        suras.put(15, "الحجر");
        suras.put(16, "النحل");
        suras.put(17, "الإسراء");
        suras.put(18, "الكهف");
        suras.put(19, "مريم");
        suras.put(20, "طه");
        suras.put(21, "الأنبياء");
        suras.put(22, "الحج");
        suras.put(23, "المؤمنون");
        suras.put(24, "النور");
        suras.put(25, "الفرقان");
        suras.put(26, "الشعراء");
        suras.put(27, "النمل");
        suras.put(28, "القصص");
        suras.put(29, "العنكبوت");
        suras.put(30, "الروم");
        suras.put(31, "لقمان");
        suras.put(32, "السجدة");
        suras.put(33, "الأحزاب");
        suras.put(34, "سبإ");
        suras.put(35, "فاطر");
        suras.put(36, "يس");
        suras.put(37, "الصافات");
        suras.put(38, "ص");
        suras.put(39, "الزمر");
        suras.put(40, "غافر");
        suras.put(41, "فصلت");
        suras.put(42, "الشورى");
        suras.put(43, "الزخرف");
        suras.put(44, "الدخان");
        suras.put(45, "الجاثية");
        suras.put(46, "الأحقاف");
        suras.put(47, "محمد");
        suras.put(48, "الفتح");
        suras.put(49, "الحجرات");
        suras.put(50, "ق");
        suras.put(51, "الذاريات");
        suras.put(52, "الطور");
        suras.put(53, "النجم");
        suras.put(54, "القمر");
        suras.put(55, "الرحمن");
        suras.put(56, "الواقعة");
        suras.put(57, "الحديد");
        suras.put(58, "المجادلة");
        suras.put(59, "الحشر");
        suras.put(60, "الممتحنة");
        suras.put(61, "الصف");
        suras.put(62, "الجمعة");
        suras.put(63, "المنافقون");
        suras.put(64, "التغابن");
        suras.put(65, "الطلاق");
        suras.put(66, "التحريم");
        suras.put(67, "الملك");
        suras.put(68, "القلم");
        suras.put(69, "الحاقة");
        suras.put(70, "المعارج");
        suras.put(71, "نوح");
        suras.put(72, "الجن");
        suras.put(73, "المزمل");
        suras.put(74, "المدثر");
        suras.put(75, "القيامة");
        suras.put(76, "الانسان");
        suras.put(77, "المرسلات");
        suras.put(78, "النبإ");
        suras.put(79, "النازعات");
        suras.put(80, "عبس");
        suras.put(81, "التكوير");
        suras.put(82, "الإنفطار");
        suras.put(83, "المطففين");
        suras.put(84, "الإنشقاق");
        suras.put(85, "البروج");
        suras.put(86, "الطارق");
        suras.put(87, "الأعلى");
        suras.put(88, "الغاشية");
        suras.put(89, "الفجر");
        suras.put(90, "البلد");
        suras.put(91, "الشمس");
        suras.put(92, "الليل");
        suras.put(93, "الضحى");
        suras.put(94, "الشرح");
        suras.put(95, "التين");
        suras.put(96, "العلق");
        suras.put(97, "القدر");
        suras.put(98, "البينة");
        suras.put(99, "الزلزلة");
        suras.put(100, "العاديات");
        suras.put(101, "القارعة");
        suras.put(102, "التكاثر");
        suras.put(103, "العصر");
        suras.put(104, "الهمزة");
        suras.put(105, "الفيل");
        suras.put(106, "قريش");
        suras.put(107, "الماعون");
        suras.put(108, "الكوثر");
        suras.put(109, "الكافرون");
        suras.put(110, "النصر");
        suras.put(111, "المسد");
        suras.put(112, "الإخلاص");
        suras.put(113, "الفلق");
        suras.put(114, "الناس");
        // As in the base class, size() returns 114, keyAt(0) returns 1, and get(0) returns null.
        return suras;
    }

}
