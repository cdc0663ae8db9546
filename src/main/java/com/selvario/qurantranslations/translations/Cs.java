/*
 * Supplies Czech titles for suras 1 through 114 by overriding getSuraTitles; all other behaviour
 * is inherited from Lang. The method fills a fresh SparseArray on each call and returns it,
 * keeping nothing in fields, so results from separate calls are independent.
 */
package com.selvario.qurantranslations.translations;

import android.util.SparseArray;

import com.selvario.qurantranslations.Lang;

/**
 * Stateless like the Bengali class; it differs from Lang only in the title table.
 */
public class Cs extends Lang {
    /**
     * Replaces Lang's lookup, so asking this language for sura titles returns the Czech table
     * instead.
     */
    @Override
    public SparseArray<String> getSuraTitles(){
        // Presizing to 114 matches the 114 entries below, so filling the map needs no reallocation
        // of its arrays.
        SparseArray<String> hash = new SparseArray<String>(114);
        // Uses the same keys 1 to 114 as the Bengali table, so one sura number looks up either
        // language; numbers outside that range yield null from get. Ascending insertion keeps each
        // put an append at the end of the sorted key array.
        hash.put(1, "Otevíratelka");
        hash.put(2, "Kráva");
        hash.put(3, "Rod Imránův");
        hash.put(4, "Ženy");
        hash.put(5, "Prostřený stůl");
        hash.put(6, "Dobytek");
        hash.put(7, "Rozpoznání");
        hash.put(8, "Kořist");
        hash.put(9, "Pokání");
        hash.put(10, "Jonáš");
        hash.put(11, "Húd");
        hash.put(12, "Josef");
        hash.put(13, "Hrom");
        hash.put(14, "Abraham");
        // The bracketed gloss is stored inside the title, so it is shown exactly as written.
        hash.put(15, "Al-Hidžr (kamenná zem)");
        hash.put(16, "Včely");
        hash.put(17, "Noční cesta");
        hash.put(18, "Jeskyně");
        hash.put(19, "Marie");
        hash.put(20, "TáHá");
        hash.put(21, "Proroci");
        hash.put(22, "Pouť");
        hash.put(23, "Věřící");
        hash.put(24, "Světlo");
        hash.put(25, "Spásné zjevení");
        hash.put(26, "Básníci");
        hash.put(27, "Mravenci");
        hash.put(28, "Příběh");
        hash.put(29, "Pavouk");
        hash.put(30, "Byzantinci");
        hash.put(31, "Luqmán");
        hash.put(32, "Padnutí na zem");
        hash.put(33, "Spojenci");
        hash.put(34, "Sabá");
        hash.put(35, "Andělé");
        hash.put(36, "Já Sín");
        hash.put(37, "Stojící v řadách");
        hash.put(38, "Sád");
        hash.put(39, "Skupiny");
        hash.put(40, "Odpouštějící");
        hash.put(41, "Byly učiněny srozumitelnými");
        hash.put(42, "Porada");
        hash.put(43, "Zlaté ozdoby");
        hash.put(44, "Dým");
        hash.put(45, "Klečící");
        hash.put(46, "Přesypy");
        hash.put(47, "Muhammad");
        hash.put(48, "Úspěch");
        hash.put(49, "Komnaty");
        hash.put(50, "Qáf");
        hash.put(51, "Běžící");
        hash.put(52, "Hora Sinaj");
        hash.put(53, "Hvězda");
        hash.put(54, "Měsíc");
        hash.put(55, "Milosrdný");
        hash.put(56, "Nezvratná událost");
        hash.put(57, "Železo");
        hash.put(58, "Hádka");
        hash.put(59, "Shromáždění");
        hash.put(60, "Zkoušená");
        hash.put(61, "Sevřený šik");
        // Each key holds exactly one string; a second put with the same number would overwrite
        // this title rather than add another.
        hash.put(62, "Pátek");
        hash.put(63, "Pokrytci");
        hash.put(64, "Vzájemného klamání");
        hash.put(65, "Rozvod");
        hash.put(66, "Zákaz");
        hash.put(67, "Království");
        hash.put(68, "Pero");
        hash.put(69, "Nevyhnutelná");
        hash.put(70, "Stupně");
        hash.put(71, "Noe");
        hash.put(72, "Džinové");
        hash.put(73, "Zahalený");
        hash.put(74, "Rouchem přikrytý");
        hash.put(75, "Zmrtvýchvstání");
        hash.put(76, "Člověk");
        hash.put(77, "Vyslané");
        hash.put(78, "Zvěst");
        hash.put(79, "Vytrhující");
        hash.put(80, "Zakabonil se");
        hash.put(81, "Svinutí");
        hash.put(82, "Rozpuknutí");
        hash.put(83, "Zkracující míru");
        hash.put(84, "Rozštěpení");
        hash.put(85, "Souhvězdí");
        hash.put(86, "Nocí putující");
        hash.put(87, "Nejvyšší");
        hash.put(88, "Zahalující");
        hash.put(89, "Úsvit");
        hash.put(90, "Město");
        hash.put(91, "Slunce");
        hash.put(92, "Noc");
        hash.put(93, "Denní jas");
        hash.put(94, "Otevření");
        hash.put(95, "Fíkovník");
        hash.put(96, "Kapka přilnavá");
        hash.put(97, "Úradek");
        hash.put(98, "Jasný důkaz");
        hash.put(99, "Zemětřesení");
        hash.put(100, "Pádící");
        hash.put(101, "Roztříštění");
        hash.put(102, "Rozmnožování");
        hash.put(103, "Osud");
        hash.put(104, "Pomlouvač");
        hash.put(105, "Slon");
        hash.put(106, "Kurajšovci");
        hash.put(107, "Podpora");
        hash.put(108, "Hojnost");
        hash.put(109, "Nevěřící");
        hash.put(110, "Vítězná pomoc");
        hash.put(111, "Zhyňte");
        hash.put(112, "Upřímnost víry");
        hash.put(113, "Záře jitřní");
        hash.put(114, "Lidé");
        // The caller receives its own newly built map; altering it cannot affect later calls,
        // which repopulate every entry.
        return hash;
    }
}
