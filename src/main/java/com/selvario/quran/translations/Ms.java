package com.selvario.quran.translations;

public class Ms extends FileLang {
    public Ms() {
        super("ms");
    }
}
