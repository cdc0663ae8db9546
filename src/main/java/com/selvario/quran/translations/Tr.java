package com.selvario.quran.translations;

public class Tr extends FileLang {
    public Tr() {
        super("tr");
    }
}
