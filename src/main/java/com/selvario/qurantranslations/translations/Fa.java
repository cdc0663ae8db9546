/*
 * Inherits everything from Ar; declares no members of its own.
 */
package com.selvario.qurantranslations.translations;

/**
 * Overrides nothing, so every method is Ar's.
 */
public class Fa extends Ar {
}
