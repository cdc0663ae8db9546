package com.selvario.quran.translations;

public class Es extends FileLang {
    public Es() {
        super("es");
    }
}
