package com.selvario.quran.translations;

public class En2 extends FileLang {
    public En2() {
        super("en2");
    }
}
