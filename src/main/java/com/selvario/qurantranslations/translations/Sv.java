/*
 * Subclasses Lang without overrides, so every inherited member applies unchanged.
 */
package com.selvario.qurantranslations.translations;

import com.selvario.qurantranslations.Lang;

public class Sv extends Lang {

}
