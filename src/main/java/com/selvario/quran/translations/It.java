package com.selvario.quran.translations;

public class It extends FileLang {
    public It() {
        super("it");
    }
}
