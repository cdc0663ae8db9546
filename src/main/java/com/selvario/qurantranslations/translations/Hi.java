/*
 * Extends Lang without adding or overriding any member.
 */
package com.selvario.qurantranslations.translations;

import com.selvario.qurantranslations.Lang;

/**
 * Declares nothing, so every method is the one inherited from Lang.
 */
public class Hi extends Lang {
}
