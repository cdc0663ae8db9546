/*
 * Supplies Spanish sura titles as a SparseArray keyed by sura number from 1 to 114. The override
 * builds and returns a new, fully filled array on each call, with nothing cached or shared, so a
 * caller may change its copy freely. The literals contain accented characters, so the source has
 * to be compiled with the encoding it was saved in, or those titles come out garbled.
 */
package com.selvario.qurantranslations.translations;

import android.util.SparseArray;

import com.selvario.qurantranslations.Lang;

/**
 * Subclass of Lang that overrides only the title table, leaving all other inherited members as
 * Lang defines them.
 */
public class Es extends Lang {

    @Override
    public SparseArray<String> getSuraTitles() {
        // Capacity 114 equals the number of puts that follow, so the backing arrays are allocated
        // once and never grown during filling.
        final SparseArray<String> suraTitles = new SparseArray<>(114);
        // Keys are one-based: key 1 is the first title, and get(0) or get with any key above 114
        // returns null.
        suraTitles.put(1, "La Apertura");
        suraTitles.put(2, "La vaca");
        suraTitles.put(3, "La familia de Imran");
        suraTitles.put(4, "Las mujeres");
        suraTitles.put(5, "La mesa servida");
        suraTitles.put(6, "Los rebaños");
        suraTitles.put(7, "Los lugares elevados");
        suraTitles.put(8, "El botín");
        suraTitles.put(9, "El arrepentimiento");
        suraTitles.put(10, "Jonás");
        suraTitles.put(11, "Hud");
        suraTitles.put(12, "José");
        suraTitles.put(13, "El trueno");
        suraTitles.put(14, "Abraham");
        suraTitles.put(15, "Al-Hichr");
        suraTitles.put(16, "Las abejas");
        suraTitles.put(17, "El viaje nocturno");
        suraTitles.put(18, "La caverna");
        suraTitles.put(19, "María");
        suraTitles.put(20, "Ta Ha");
        suraTitles.put(21, "Los profetas");
        suraTitles.put(22, "La peregrinación");
        suraTitles.put(23, "Los creyentes");
        suraTitles.put(24, "La luz");
        suraTitles.put(25, "El Criterio");
        suraTitles.put(26, "Los poetas");
        suraTitles.put(27, "Las hormigas");
        suraTitles.put(28, "El relato");
        suraTitles.put(29, "La araña");
        suraTitles.put(30, "Los bizantinos");
        suraTitles.put(31, "Luqmán");
        suraTitles.put(32, "La adoración");
        suraTitles.put(33, "La coalición");
        suraTitles.put(34, "Los saba");
        suraTitles.put(35, "Creador");
        suraTitles.put(36, "Ya Sin");
        suraTitles.put(37, "Los puestos en fila");
        suraTitles.put(38, "Sad");
        suraTitles.put(39, "Los grupos");
        suraTitles.put(40, "Que perdona");
        suraTitles.put(41, "Han sido explicadas detalladamente");
        suraTitles.put(42, "La consulta");
        suraTitles.put(43, "El lujo");
        suraTitles.put(44, "El humo");
        suraTitles.put(45, "La arrodillada");
        suraTitles.put(46, "Al-Ahcaf");
        suraTitles.put(47, "Muhammad");
        suraTitles.put(48, "La victoria");
        suraTitles.put(49, "Las habitaciones privadas");
        suraTitles.put(50, "Qaf");
        suraTitles.put(51, "Los que aventan");
        suraTitles.put(52, "El monte");
        suraTitles.put(53, "La estrella");
        suraTitles.put(54, "La luna");
        suraTitles.put(55, "El Compasivo");
        suraTitles.put(56, "El acontecimiento");
        suraTitles.put(57, "El hierro");
        // Keys are put in ascending order, so each insert lands after the current last key and
        // nothing already stored has to be shifted.
        suraTitles.put(58, "La discusión");
        suraTitles.put(59, "La reunión");
        suraTitles.put(60, "La examinada");
        suraTitles.put(61, "La fila");
        suraTitles.put(62, "El viernes");
        suraTitles.put(63, "Los hipócritas");
        suraTitles.put(64, "El Engaño Mutuo");
        suraTitles.put(65, "El repudio");
        suraTitles.put(66, "La prohibición");
        suraTitles.put(67, "El dominio");
        suraTitles.put(68, "El cálamo");
        suraTitles.put(69, "La Inevitable");
        suraTitles.put(70, "Las gradas");
        suraTitles.put(71, "Noé");
        suraTitles.put(72, "Los genios");
        suraTitles.put(73, "El arrebujado");
        suraTitles.put(74, "El envuelto en un manto");
        suraTitles.put(75, "La Resurrección");
        suraTitles.put(76, "El hombre");
        suraTitles.put(77, "Los enviados");
        suraTitles.put(78, "La Noticia");
        suraTitles.put(79, "Los que arrancan");
        suraTitles.put(80, "Frunció las cejas");
        suraTitles.put(81, "El obscurecimiento");
        suraTitles.put(82, "La hendidura");
        suraTitles.put(83, "Los defraudadores");
        suraTitles.put(84, "El desgarrón");
        suraTitles.put(85, "Las constelaciones");
        suraTitles.put(86, "El astro nocturno");
        suraTitles.put(87, "El Altísimo");
        suraTitles.put(88, "La que cubre");
        suraTitles.put(89, "El alba");
        suraTitles.put(90, "La ciudad");
        suraTitles.put(91, "El sol");
        suraTitles.put(92, "La noche");
        suraTitles.put(93, "La mañana");
        suraTitles.put(94, "La abertura");
        suraTitles.put(95, "Las higueras");
        suraTitles.put(96, "La sangre coagulada");
        suraTitles.put(97, "El destino");
        suraTitles.put(98, "La prueba clara");
        suraTitles.put(99, "El terremoto");
        suraTitles.put(100, "Los corceles");
        suraTitles.put(101, "La Calamidad");
        suraTitles.put(102, "El afán de lucro");
        suraTitles.put(103, "La tarde");
        suraTitles.put(104, "El difamador");
        suraTitles.put(105, "El elefante");
        suraTitles.put(106, "Los coraixíes");
        suraTitles.put(107, "La ayuda");
        suraTitles.put(108, "La abundancia");
        suraTitles.put(109, "Los infieles");
        suraTitles.put(110, "El auxilio");
        suraTitles.put(111, "Las fibras");
        suraTitles.put(112, "La fe pura");
        // Titles are not unique in this table: 89 and 113 hold the same text, so a reverse lookup
        // from title to number cannot tell those two apart.
        suraTitles.put(113, "El alba");
        // Final key, 114; keys run without gaps from 1, so size() on the result is 114 and
        // keyAt(i) is i + 1.
        suraTitles.put(114, "Los hombres");

        // Hands back the array itself rather than a read-only view; edits by a caller touch only
        // that call's copy.
        return suraTitles;
    }
}
