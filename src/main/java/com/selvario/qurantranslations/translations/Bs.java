/*
 * Adds nothing to Lang, so every method comes from Lang unchanged.
 */
package com.selvario.qurantranslations.translations;

import com.selvario.qurantranslations.Lang;

public class Bs extends Lang {
}
