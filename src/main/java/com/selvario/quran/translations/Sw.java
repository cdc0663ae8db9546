package com.selvario.quran.translations;

public class Sw extends FileLang {
    public Sw() {
        super("sw");
    }
}
