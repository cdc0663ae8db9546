package com.selvario.quran.translations;

public class Zh extends FileLang {
    public Zh() {
        super("zh");
    }
}
