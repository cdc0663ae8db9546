package com.selvario.quran.translations;

public class En extends FileLang {
    public En() {
        super("en");
    }
}
