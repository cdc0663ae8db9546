package com.selvario.quran.translations;

public class Bs extends FileLang {
    public Bs() {
        super("bs");
    }
}
