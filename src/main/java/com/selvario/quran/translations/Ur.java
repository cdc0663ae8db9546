package com.selvario.quran.translations;

public class Ur extends FileLang {
    public Ur() {
        super("ur");
    }
}
