/*
 * Supplies German sura titles as a SparseArray keyed by sura number from 1 to 114. The single
 * override builds a fresh array on each call, fills it with one entry per key in ascending order
 * and returns it. Nothing is cached or shared between calls, so each caller of the Lang contract
 * gets its own table to read or change.
 */
package com.selvario.qurantranslations.translations;

import android.util.SparseArray;

import com.selvario.qurantranslations.Lang;

/**
 * Subclass of Lang whose only override is the title table; every other inherited member is left as
 * Lang defines it.
 */
public class De extends Lang {

    @Override
    public SparseArray<String> getSuraTitles() {
        // Initial capacity 114 matches the number of puts below, so the backing key and value
        // arrays are sized once and do not have to grow while the table is filled.
        final SparseArray<String> suraTitles = new SparseArray<>(114);
        // Keys start at 1, not 0: get(0) on the result finds no entry and returns null, as does
        // any key above 114, so a caller indexing by a zero-based position must add one first.
        suraTitles.put(1, "Eröffnung");
        suraTitles.put(2, "Kuh");
        suraTitles.put(3, "Familie 'Imrans");
        suraTitles.put(4, "Frauen");
        suraTitles.put(5, "Der Tisch");
        suraTitles.put(6, "Das Vieh");
        suraTitles.put(7, "Hhen");
        suraTitles.put(8, "Beute");
        suraTitles.put(9, "Reue");
        suraTitles.put(10, "Jonas");
        suraTitles.put(11, "Hud");
        suraTitles.put(12, "Joseph");
        suraTitles.put(13, "Der Donner");
        suraTitles.put(14, "Abraham");
        suraTitles.put(15, "Al-Hidschr");
        suraTitles.put(16, "Bienen");
        suraTitles.put(17, "Nchtliche Reise");
        suraTitles.put(18, "Hhle");
        suraTitles.put(19, "Maria");
        suraTitles.put(20, "Ta-Ha");
        suraTitles.put(21, "Propheten");
        suraTitles.put(22, "Pilgerfahrt");
        suraTitles.put(23, "Glubigen");
        suraTitles.put(24, "Das Licht");
        suraTitles.put(25, "Entscheidung");
        suraTitles.put(26, "Dichter");
        suraTitles.put(27, "Ameisen");
        suraTitles.put(28, "Geschichten");
        suraTitles.put(29, "Spinnen");
        suraTitles.put(30, "Ostrmer");
        suraTitles.put(31, "Sure Luqman");
        suraTitles.put(32, "Niederwerfung");
        suraTitles.put(33, "Verbnde");
        suraTitles.put(34, "Saba");
        suraTitles.put(35, "Der Schpfer");
        suraTitles.put(36, "Ya-Sin");
        suraTitles.put(37, "Sich Reihenden");
        suraTitles.put(38, "Sad");
        suraTitles.put(39, "Scharen");
        suraTitles.put(40, "Der Vergebende");
        suraTitles.put(41, "Klargestellt");
        suraTitles.put(42, "Beratung");
        suraTitles.put(43, "Pracht");
        suraTitles.put(44, "Der Rauch");
        suraTitles.put(45, "Kniende");
        suraTitles.put(46, "Al-Ahqaf");
        suraTitles.put(47, "Muhammad");
        suraTitles.put(48, "Der Sieg");
        suraTitles.put(49, "Inneren Gemcher");
        suraTitles.put(50, "Qaaf");
        suraTitles.put(51, "Treibenden");
        suraTitles.put(52, "Der Berg Tur");
        suraTitles.put(53, "Der Stern");
        suraTitles.put(54, "Der Mond");
        suraTitles.put(55, "Der Gndige");
        suraTitles.put(56, "Das Ereignis");
        suraTitles.put(57, "Das Eisen");
        // Keys go in strictly ascending order, so each put's binary search lands past the last key
        // and appends without shifting earlier entries; reordering these lines would give the same
        // map, only with extra array copying.
        suraTitles.put(58, "Debatte");
        suraTitles.put(59, "Versammlung");
        suraTitles.put(60, "Prufende");
        suraTitles.put(61, "Reihe");
        suraTitles.put(62, "Der Freitag");
        suraTitles.put(63, "Heuchler");
        suraTitles.put(64, "Ubervorteilung");
        suraTitles.put(65, "Scheidung");
        suraTitles.put(66, "Das Verbot");
        suraTitles.put(67, "Herrschaft");
        suraTitles.put(68, "Das Schreibrohr");
        suraTitles.put(69, "Das Wahrhaftige");
        suraTitles.put(70, "Allmachtswege");
        suraTitles.put(71, "Noah");
        suraTitles.put(72, "Dschinn");
        suraTitles.put(73, "Der Eingehullte");
        suraTitles.put(74, "Der Zugedeckte");
        suraTitles.put(75, "Auferstehung");
        suraTitles.put(76, "Der Mensch");
        suraTitles.put(77, "Herabgesandten");
        suraTitles.put(78, "Meldung");
        suraTitles.put(79, "Herausziehenden");
        suraTitles.put(80, "Er runzelte die Stirn");
        suraTitles.put(81, "Umwlbung");
        suraTitles.put(82, "Spaltung");
        suraTitles.put(83, "Betruger");
        suraTitles.put(84, "Der Ri");
        suraTitles.put(85, "Konstellationen");
        suraTitles.put(86, "Der Nachtstern");
        suraTitles.put(87, "Der Allerhchste");
        suraTitles.put(88, "Verhullende");
        suraTitles.put(89, "Morgendmmerung");
        suraTitles.put(90, "Stadt");
        suraTitles.put(91, "Sonne");
        suraTitles.put(92, "Nacht");
        suraTitles.put(93, "Der Morgen");
        suraTitles.put(94, "Das Weiten");
        suraTitles.put(95, "Feigen");
        suraTitles.put(96, "Der Embryo");
        suraTitles.put(97, "Herrlichkeit");
        suraTitles.put(98, "Das klare Beweiszeichen");
        suraTitles.put(99, "Erschutterung");
        suraTitles.put(100, "Rennenden");
        suraTitles.put(101, "Pochende");
        suraTitles.put(102, "Vermehrungssucht");
        suraTitles.put(103, "Zeit");
        suraTitles.put(104, "Der Stichler");
        suraTitles.put(105, "Der Elefant");
        suraTitles.put(106, "Quraisch");
        suraTitles.put(107, "Hilfeleistung");
        suraTitles.put(108, "Gabenfulle");
        suraTitles.put(109, "Unglubigen");
        suraTitles.put(110, "Der Beistand");
        suraTitles.put(111, "Palmfasern");
        suraTitles.put(112, "Der uneingeschrnkte Glaube");
        suraTitles.put(113, "Das anbrechende Morgenlicht");
        // Last key is 114; any sura number above it has no title in this table.
        suraTitles.put(114, "Menschen");

        // The caller gets the array itself with no wrapper, and put or remove on it changes only
        // that caller's copy, since the next call builds another.
        return suraTitles;
    }
}
