package com.selvario.quran.translations;

public class Bn extends FileLang {
    public Bn() {
        super("bn");
    }
}
