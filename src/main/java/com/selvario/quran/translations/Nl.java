package com.selvario.quran.translations;

public class Nl extends FileLang {
    public Nl() {
        super("nl");
    }
}
