package com.selvario.quran.translations;

public class In extends FileLang {
    public In() {
        super("in");
    }
}
