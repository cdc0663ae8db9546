/*
 * Supplies English sura titles as a SparseArray keyed by sura number from 1 to 114. The override
 * builds and returns a new, fully filled array on every call, with no cached or shared state. En2
 * and En3 extend this class without overriding anything, so every title here is also what those
 * two return, and an edit to this table changes all three.
 */
package com.selvario.qurantranslations.translations;

import android.util.SparseArray;

import com.selvario.qurantranslations.Lang;

/**
 * Base for En2 and En3 as well as a language in its own right; it overrides only the title table
 * it inherits from Lang.
 */
public class En extends Lang {

    @Override
    public SparseArray<String> getSuraTitles() {
        // Sized to the 114 entries that follow, so filling never forces the backing arrays to be
        // reallocated.
        final SparseArray<String> suraTitles = new SparseArray<>(114);
        // Numbering is one-based: key 1 is the first entry, and looking up 0 or any key past 114
        // in the result yields null rather than an exception.
        suraTitles.put(1, "The Opening");
        suraTitles.put(2, "The Cow");
        suraTitles.put(3, "The family of Imran");
        suraTitles.put(4, "The Women");
        suraTitles.put(5, "The Table");
        suraTitles.put(6, "The cattle");
        suraTitles.put(7, "The heights");
        suraTitles.put(8, "Spoils Of War");
        suraTitles.put(9, "Repentance");
        suraTitles.put(10, "Jonah");
        suraTitles.put(11, "Hud");
        suraTitles.put(12, "Joseph");
        suraTitles.put(13, "The Thunder");
        suraTitles.put(14, "Abraham");
        suraTitles.put(15, "Stone Land");
        suraTitles.put(16, "The Bee");
        suraTitles.put(17, "The Night Journey");
        suraTitles.put(18, "The Cave");
        suraTitles.put(19, "Mary");
        suraTitles.put(20, "Ta-Ha");
        suraTitles.put(21, "The Prophets");
        suraTitles.put(22, "The Pilgrimage");
        suraTitles.put(23, "The Believers");
        suraTitles.put(24, "Light");
        suraTitles.put(25, "The Criterion");
        suraTitles.put(26, "The Poets");
        suraTitles.put(27, "The Ant");
        suraTitles.put(28, "The Story");
        suraTitles.put(29, "The Spider");
        suraTitles.put(30, "The Romans");
        suraTitles.put(31, "Luqman");
        suraTitles.put(32, "The Prostration");
        suraTitles.put(33, "The Clans");
        suraTitles.put(34, "The Sabeans");
        suraTitles.put(35, "The Originator");
        suraTitles.put(36, "Ya-Sin");
        suraTitles.put(37, "Those Who Set The Ranks");
        suraTitles.put(38, "Sad");
        suraTitles.put(39, "The Troops");
        suraTitles.put(40, "The Forgiver");
        suraTitles.put(41, "Signs Spelled Out");
        suraTitles.put(42, "Councel");
        suraTitles.put(43, "Ornaments Of Gold");
        suraTitles.put(44, "Smoke");
        suraTitles.put(45, "Kneeling");
        suraTitles.put(46, "The Wind-Curved Sandhills");
        suraTitles.put(47, "Muhammad");
        suraTitles.put(48, "Victory");
        suraTitles.put(49, "The Private Apartments");
        suraTitles.put(50, "Qaf");
        suraTitles.put(51, "The Scatterers");
        suraTitles.put(52, "The Mount");
        suraTitles.put(53, "The Star");
        suraTitles.put(54, "The Moon");
        suraTitles.put(55, "The Most Gracious");
        suraTitles.put(56, "The Event");
        suraTitles.put(57, "Iron");
        // Entries are added in ascending key order, which lets SparseArray append each one at the
        // end of its sorted arrays instead of inserting in the middle and shifting the rest.
        suraTitles.put(58, "She That Disputeth");
        suraTitles.put(59, "Exile");
        suraTitles.put(60, "She That Is To Be Examined");
        suraTitles.put(61, "The Ranks");
        suraTitles.put(62, "The Congregation");
        suraTitles.put(63, "The Hypocrites");
        suraTitles.put(64, "Mutual Disillusion");
        suraTitles.put(65, "Divorce");
        suraTitles.put(66, "Prohibition");
        suraTitles.put(67, "The Sovereignty");
        suraTitles.put(68, "The Pen");
        suraTitles.put(69, "The Reality");
        suraTitles.put(70, "The Ascending Stairways");
        suraTitles.put(71, "Noah");
        suraTitles.put(72, "The Jinn");
        suraTitles.put(73, "The Enshrouded One");
        suraTitles.put(74, "The Cloaked One");
        suraTitles.put(75, "The Rising Of The Dead");
        suraTitles.put(76, "Human");
        suraTitles.put(77, "Those Sent Forth");
        suraTitles.put(78, "The Great News");
        suraTitles.put(79, "Those Who Drag Forth");
        suraTitles.put(80, "He Frowned!");
        suraTitles.put(81, "The Overthrowing");
        suraTitles.put(82, "The Cleaving");
        suraTitles.put(83, "Defrauding");
        suraTitles.put(84, "The Sundering");
        suraTitles.put(85, "The Mansions Of The Stars");
        suraTitles.put(86, "The Morning Star");
        suraTitles.put(87, "The Most High");
        suraTitles.put(88, "The Overwhelming");
        suraTitles.put(89, "The Dawn");
        suraTitles.put(90, "The City");
        suraTitles.put(91, "The Sun");
        suraTitles.put(92, "The Night");
        suraTitles.put(93, "The Morning Hours");
        suraTitles.put(94, "The Opening Forth");
        suraTitles.put(95, "The Fig");
        suraTitles.put(96, "The Clot");
        suraTitles.put(97, "Power");
        suraTitles.put(98, "The Clear Proof");
        suraTitles.put(99, "The Earthquake");
        suraTitles.put(100, "The Courser");
        suraTitles.put(101, "The Calamity");
        suraTitles.put(102, "Rivalry In World Increase");
        suraTitles.put(103, "The Declining Day");
        suraTitles.put(104, "The Traducer");
        suraTitles.put(105, "The Elephant");
        suraTitles.put(106, "Winter");
        suraTitles.put(107, "The Assistance");
        suraTitles.put(108, "Abundance");
        suraTitles.put(109, "The Disbelievers");
        suraTitles.put(110, "Succour");
        suraTitles.put(111, "Palm Fibre");
        suraTitles.put(112, "The Unity");
        suraTitles.put(113, "The Daybreak");
        // Highest key in the table; with no gaps from 1 up to here, size() on the result is 114
        // and keyAt(i) equals i + 1 for every index i.
        suraTitles.put(114, "Mankind");

        // Returned without a read-only wrapper, so changes a caller makes to it stay in that
        // caller's copy, because each call builds its own.
        return suraTitles;
    }
}
