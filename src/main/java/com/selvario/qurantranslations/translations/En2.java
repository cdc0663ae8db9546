/*
 * Reuses En's English sura titles unchanged; declares no members of its own.
 */
package com.selvario.qurantranslations.translations;

/**
 * Overrides nothing, so getSuraTitles is En's.
 */
public class En2 extends En {
}
