package com.selvario.quran.translations;

public class En3 extends FileLang {
    public En3() {
        super("en3");
    }
}
