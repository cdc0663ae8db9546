package com.selvario.arabictranscription.mapping;

/**
 * Bengali script: consonant letters, with the harakat as dependent vowel signs.
 */
public class BengaliMapping extends Mapping {

    public BengaliMapping() {
        super("া", "ি", "ু",
                "ান", "িন", "ুন",
                "া", "আ", "া", "ʼ",
                "ʼ", "ʼ",
                "ʼ", "ʼ",
                "ব", "ত", "ছ", "জ", "হ", "খ", "দ",
                "য", "র", "য", "স", "শ", "ছ",
                "দ", "ত", "য", "ʻ", "গ", "ফ",
                "ক", "ক", "ল", "ম", "ন", "হ",
                "ও", "য়", "হ");
    }
}
