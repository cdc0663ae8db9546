/*
 * Adds nothing to Lang; it relies entirely on inherited behavior.
 */
package com.selvario.qurantranslations.translations;

import com.selvario.qurantranslations.Lang;

public class Sw extends Lang {

}
