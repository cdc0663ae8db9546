package com.selvario.arabictranscription.mapping;

/**
 * ALA-LC romanisation: dots below for the emphatic letters, ʻ for ain, ʼ for hamza.
 */
public class AlaLcMapping extends Mapping {

    public AlaLcMapping() {
        super("a", "i", "u",
                "an", "in", "un",
                "a", "ā", "á", "ʼ",
                "ʼ", "ʼ",
                "ʼ", "ʼ",
                "b", "t", "th", "j", "ḥ", "kh", "d",
                "dh", "r", "z", "s", "sh", "ṣ",
                "ḍ", "ṭ", "ẓ", "ʻ", "gh", "f",
                "q", "k", "l", "m", "n", "h",
                "w", "y", "h");
    }
}
