package com.selvario.arabictranscription;

/**
 * Resource ids used by the library.
 */
public final class R {

    private R() { }

    public static final class array {

        /**
         * The id of the array of available translations
         */
        public static final int translations_available=  0x7f03000f;


        private array() { }
    }

    public static final class string {

        /**
         * The id of the string representation of the language code used by the app.
         */
        public static final int default_lang_code=  0x7f120113;

        /**
         * The id of the default translation file name.
         */
        public static final int default_translation_file =  0x7f120117;

        /**
         * The app name, as displayed to the user.
         */
        public static final int app_name = 0x7f120032;

        /**
         * The id of the string used when there is no language code.
         */
        public static final int no_lang_code =  0x7f120435;




        private string() { }
    }

}
