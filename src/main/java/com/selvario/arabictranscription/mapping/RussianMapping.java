package com.selvario.arabictranscription.mapping;

/**
 * Russian Cyrillic transcription.
 */
public class RussianMapping extends Mapping {

    public RussianMapping() {
        super("а", "и", "у",
                "ан", "ин", "ун",
                "а", "а", "а", "ъ",
                "ъ", "ъ",
                "ъ", "ъ",
                "б", "т", "с", "дж", "х", "х", "д",
                "з", "р", "з", "с", "ш", "с",
                "д", "т", "з", "ʻ", "г", "ф",
                "к", "к", "л", "м", "н", "х",
                "в", "й", "а");
    }
}
