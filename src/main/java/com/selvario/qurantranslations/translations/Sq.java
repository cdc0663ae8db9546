/*
 * Supplies Albanian sura titles by overriding getSuraTitles from Lang with a fixed table mapping
 * each sura number to its title. The method allocates a new SparseArray per call, puts keys 1 to
 * 114 in ascending order and returns it, holding no state of its own. Key order and count match
 * the Russian table, so both give the same key set to any caller that switches between them.
 */
package com.selvario.qurantranslations.translations;

import android.util.SparseArray;

import com.selvario.qurantranslations.Lang;

/**
 * Has no fields; its only contribution beyond Lang is the title table returned below.
 */
public class Sq extends Lang {

    @Override
    public SparseArray<String> getSuraTitles() {
        // Sized to the 114 entries put below, so filling never resizes the internal arrays. A
        // fresh instance per call means callers own what they receive and may alter it freely.
        SparseArray<String> array = new SparseArray<>(114);
        // Numbering is 1-based to match sura numbers; key 0 and any key above 114 are absent, so
        // get on them returns null unless the caller passes a default to get(key, default). Adding
        // keys in rising order appends each entry at the end of the sorted key array.
        array.put(1, "Hapja");
        array.put(2, "Lopa");
        // Several titles carry a parenthetical note inside the string itself; it is part of the
        // returned value, so anything displaying the title shows the note too, and a caller
        // wanting a shorter form would have to strip it.
        array.put(3, "Imrani (babai i Musës a.s.)");
        array.put(4, "Gruaja");
        array.put(5, "Tryeza");
        array.put(6, "Bagëtia");
        array.put(7, "Lartësitë");
        array.put(8, "Plaëkat e luftës");
        array.put(9, "Pendimi");
        array.put(10, "Junuzi (I dërguar)");
        array.put(11, "Hudi (I dërguar)");
        array.put(12, "Jusufi (I dërguar)");
        array.put(13, "Bubullima");
        array.put(14, "Ibrahimi (I dërguar)");
        array.put(15, "Gurishteja");
        array.put(16, "Bleta");
        array.put(17, "Israja dhe Miraxhi");
        array.put(18, "Shpella");
        array.put(19, "Merjeme (nëna e Isës a.s.)");
        array.put(20, "Ta-Ha");
        array.put(21, "Pejgamberat");
        array.put(22, "Haxhiu");
        array.put(23, "Besimtarët");
        array.put(24, "Drita");
        array.put(25, "Standardi");
        array.put(26, "Poetët");
        array.put(27, "Milingona");
        array.put(28, "Tregimet");
        array.put(29, "Marimanga");
        array.put(30, "Er rrum");
        array.put(31, "Lukmani (I dërguar)");
        array.put(32, "Adhurimi");
        array.put(33, "Bashkimi");
        array.put(34, "Sebe'ë");
        array.put(35, "Melekët");
        array.put(36, "Zemra");
        array.put(37, "rreshtuarëve në rreshta");
        array.put(38, "Sad (shkronja arabe)");
        array.put(39, "Turmat (ushtarak)");
        array.put(40, "Falësi (Zoti)");
        array.put(41, "Sqaruar në detaje");
        array.put(42, "Marrëveshjt");
        array.put(43, "Stoli ari");
        array.put(44, "Tymi");
        array.put(45, "Gjunjëzim");
        array.put(46, "Ahkafë");
        array.put(47, "Muhammedi a.s. (I dërguar)");
        array.put(48, "Fitorja");
        array.put(49, "Dhomat");
        array.put(50, "Kaf (Shkronja kaf)");
        array.put(51, "Erërat");
        array.put(52, "Mbështetja");
        array.put(53, "Ylli");
        array.put(54, "Hëna");
        array.put(55, "Mëshiruesi");
        array.put(56, "Ndodhia");
        array.put(57, "Hekuri");
        array.put(58, "Biseda");
        array.put(59, "Tubimi");
        array.put(60, "Sprov");
        array.put(61, "Rreshtat e besimtarëve");
        array.put(62, "Xhumaja (dita e Premte)");
        array.put(63, "Tradhetorët");
        array.put(64, "Zhgënjim i ndërsjelltë");
        array.put(65, "Shkurorëzimi");
        array.put(66, "Ndalimi");
        array.put(67, "Sundimi");
        array.put(68, "Lapsi");
        array.put(69, "Kijameti");
        array.put(70, "Lartësiat");
        array.put(71, "Nuhi (I dërguar)");
        array.put(72, "Xhini");
        array.put(73, "Mbështjelli");
        array.put(74, "Mbuluarit");
        array.put(75, "Ringjallja");
        array.put(76, "Njeriu");
        array.put(77, "Engjëjt");
        array.put(78, "Shpalljet");
        array.put(79, "Engjëjt e vdekjes");
        array.put(80, "Vrenjturit");
        array.put(81, "errësim i plotë");
        array.put(82, "Çarja e qiellit");
        array.put(83, "Gënjeshtra");
        array.put(84, "Bindja");
        array.put(85, "Yjet");
        array.put(86, "Ylli i mëngjesit");
        array.put(87, "Madhëria e Zotit");
        array.put(88, "Tejkalimi");
        array.put(89, "Agimi");
        array.put(90, "Beledi");
        array.put(91, "Dielli");
        array.put(92, "Nata");
        array.put(93, "Drita e arimit");
        array.put(94, "Hpja e gjoksit");
        array.put(95, "Fiku");
        array.put(96, "Mpiksja");
        array.put(97, "Fuqia, fati");
        array.put(98, "Argumentimi i pastër");
        array.put(99, "Tërmeti");
        array.put(100, "Kuajt");
        array.put(101, "Krismat");
        array.put(102, "Krenaria");
        array.put(103, "Koha");
        array.put(104, "Ofendimeve");
        array.put(105, "Elefanti");
        array.put(106, "Kureishitët");
        array.put(107, "Ndihmat");
        array.put(108, "Të gjitha të mirat");
        array.put(109, "Mohuesve");
        array.put(110, "Ndihma e Zotit");
        array.put(111, "Litaret");
        array.put(112, "Sinqeriteti i besimit");
        array.put(113, "Agimi i sabahut");
        array.put(114, "Sterhimi i njerzve");
        // Returns 114 mappings; for example get(20) gives "Ta-Ha", and because keys are kept
        // sorted that entry is also at position 19 for keyAt and valueAt.
        return array;
    }

}
