package com.selvario.quran.translations;

public class Fr extends FileLang {
    public Fr() {
        super("fr");
    }
}
