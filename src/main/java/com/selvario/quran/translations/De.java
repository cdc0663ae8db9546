package com.selvario.quran.translations;

public class De extends FileLang {
    public De() {
        super("de");
    }
}
