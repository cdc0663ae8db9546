package com.selvario.quran.translations;

public class Hi extends FileLang {
    public Hi() {
        super("hi");
    }
}
