package com.selvario.quran.translations;

public class Ru extends FileLang {
    public Ru() {
        super("ru");
    }
}
