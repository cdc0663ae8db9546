/*
 * Exposes the app's declared permission name as a constant nested under a class.
 */
package com.selvario.quran;

/** Permissions the application defines. */
public final class Manifest {
    public static final class permission {
        /**
         * The name is prefixed with the app's package name.
         */
        public static final java.lang.String C2D_MESSAGE="com.selvario.quran.permission.C2D_MESSAGE";
    }
}
