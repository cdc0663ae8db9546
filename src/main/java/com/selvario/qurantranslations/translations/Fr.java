/*
 * Supplies French sura titles as a SparseArray keyed by sura number from 1 to 114. The override
 * builds a new array on every call, fills it with one entry per key in ascending order and returns
 * it, keeping no state between calls. Many literals contain accented letters, so the source must
 * be compiled with the encoding it was saved in, or those titles will not display as written.
 */
package com.selvario.qurantranslations.translations;

import android.util.SparseArray;

import com.selvario.qurantranslations.Lang;

/**
 * Subclass of Lang that replaces only the title table; all other inherited behavior is whatever
 * Lang provides.
 */
public class Fr extends Lang {

    @Override
    public SparseArray<String> getSuraTitles() {
        // The capacity of 114 equals the number of entries added, so the key and value arrays need
        // no resizing while the table is filled.
        final SparseArray<String> suraTitles = new SparseArray<>(114);
        // First key is 1, not 0; get(0) on the result, like any key above 114, finds nothing and
        // returns null, so zero-based positions need one added.
        suraTitles.put(1, "Prologue");
        suraTitles.put(2, "La vache");
        suraTitles.put(3, "La famille d'Imran");
        suraTitles.put(4, "Les femmes");
        suraTitles.put(5, "La table servie");
        suraTitles.put(6, "Les bestiaux");
        suraTitles.put(7, "Al-Araf");
        suraTitles.put(8, "Le butin");
        suraTitles.put(9, "Le repentir");
        suraTitles.put(10, "Jonas");
        suraTitles.put(11, "Hud");
        suraTitles.put(12, "Joseph");
        suraTitles.put(13, "Le tonnerre");
        suraTitles.put(14, "Abraham");
        suraTitles.put(15, "Al-Hijr");
        suraTitles.put(16, "Les abeilles");
        suraTitles.put(17, "Le voyage nocturne");
        suraTitles.put(18, "La caverne");
        suraTitles.put(19, "Marie");
        suraTitles.put(20, "Ta-Ha");
        suraTitles.put(21, "Les prophètes");
        suraTitles.put(22, "Le pélerinage");
        suraTitles.put(23, "Les croyants");
        suraTitles.put(24, "La lumière");
        suraTitles.put(25, "Le discernement");
        suraTitles.put(26, "Les poètes");
        suraTitles.put(27, "Les fourmis");
        suraTitles.put(28, "Le récit");
        suraTitles.put(29, "L'araignée");
        suraTitles.put(30, "Les romains");
        suraTitles.put(31, "Luqman");
        suraTitles.put(32, "La prosternation");
        suraTitles.put(33, "Les coalisés");
        suraTitles.put(34, "Saba");
        suraTitles.put(35, "Le Créateur");
        suraTitles.put(36, "Ya-Sin");
        suraTitles.put(37, "Les rangés");
        suraTitles.put(38, "Sad");
        suraTitles.put(39, "Les groupes");
        suraTitles.put(40, "Le pardonneur");
        suraTitles.put(41, "Les versets détaillés");
        suraTitles.put(42, "La consultation");
        suraTitles.put(43, "L'ornement");
        suraTitles.put(44, "La fumée");
        suraTitles.put(45, "L'agenouillée");
        suraTitles.put(46, "Al-Ahqaf");
        suraTitles.put(47, "Muhammad");
        suraTitles.put(48, "La victoire éclatante");
        suraTitles.put(49, "Les appartements");
        suraTitles.put(50, "Qaf");
        suraTitles.put(51, "Qui éparpillent");
        suraTitles.put(52, "At-Tur");
        suraTitles.put(53, "L'étoile");
        suraTitles.put(54, "La lune");
        suraTitles.put(55, "Le Tout Miséricordieux");
        suraTitles.put(56, "L'événement");
        suraTitles.put(57, "Le fer");
        // Ascending key order lets every put append after the current largest key; the same
        // entries in another order would build an identical map, only with more element shifting.
        suraTitles.put(58, "La discussion");
        suraTitles.put(59, "L'exode");
        suraTitles.put(60, "L'éprouvée");
        suraTitles.put(61, "Le rang");
        suraTitles.put(62, "Le vendredi");
        suraTitles.put(63, "Les Hypocrites");
        suraTitles.put(64, "La Grande perte");
        suraTitles.put(65, "Le Divorce");
        suraTitles.put(66, "L'interdiction");
        suraTitles.put(67, "La royauté");
        suraTitles.put(68, "La plume");
        suraTitles.put(69, "Celle qui montre la vérité");
        suraTitles.put(70, "Les voies d'ascension");
        suraTitles.put(71, "Noé");
        suraTitles.put(72, "Les djinns");
        suraTitles.put(73, "L'enveloppé");
        suraTitles.put(74, "Le revêtu d'un manteau");
        suraTitles.put(75, "La résurrection");
        suraTitles.put(76, "L'homme");
        suraTitles.put(77, "Les envoyés");
        suraTitles.put(78, "La nouvelle");
        suraTitles.put(79, "Les anges qui arrachent les âmes");
        suraTitles.put(80, "Il s'est renfrogné");
        suraTitles.put(81, "L'obscurcissement");
        suraTitles.put(82, "La rupture");
        suraTitles.put(83, "Les fraudeurs");
        suraTitles.put(84, "La déchirure");
        suraTitles.put(85, "Les constellations");
        suraTitles.put(86, "L'astre nocturne");
        suraTitles.put(87, "Le Très-Haut");
        suraTitles.put(88, "L'enveloppante");
        suraTitles.put(89, "L'aube");
        suraTitles.put(90, "La cité");
        suraTitles.put(91, "Le soleil");
        suraTitles.put(92, "La nuit");
        suraTitles.put(93, "Le jour montant");
        suraTitles.put(94, "L'ouverture");
        suraTitles.put(95, "Le figuier");
        suraTitles.put(96, "L'adhérence");
        suraTitles.put(97, "La Destinée");
        suraTitles.put(98, "La preuve");
        suraTitles.put(99, "La secousse");
        suraTitles.put(100, "Les coursiers");
        suraTitles.put(101, "Le fracas");
        suraTitles.put(102, "La course aux richesses");
        suraTitles.put(103, "Le temps");
        suraTitles.put(104, "Les calomniateurs");
        suraTitles.put(105, "L'éléphant");
        suraTitles.put(106, "Qoraïsh");
        suraTitles.put(107, "L'ustensile");
        suraTitles.put(108, "L'abondance");
        suraTitles.put(109, "Les infidèles");
        suraTitles.put(110, "Les secours");
        suraTitles.put(111, "Les fibres");
        suraTitles.put(112, "Le monothéisme pur");
        suraTitles.put(113, "L'aube naissante");
        // Key 114 closes the table; keys run without gaps from 1, so size() is 114 and keyAt(i)
        // returns i + 1.
        suraTitles.put(114, "Les hommes");

        // The array is returned directly, not wrapped; since every call builds a new one, a
        // caller's put or remove affects no other caller.
        return suraTitles;
    }
}
