package com.selvario.quran.translations;

public class Sq extends FileLang {
    public Sq() {
        super("sq");
    }
}
