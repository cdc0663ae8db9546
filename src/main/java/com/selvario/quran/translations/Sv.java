package com.selvario.quran.translations;

public class Sv extends FileLang {
    public Sv() {
        super("sv");
    }
}
