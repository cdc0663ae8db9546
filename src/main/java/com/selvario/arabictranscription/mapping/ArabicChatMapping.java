package com.selvario.arabictranscription.mapping;

/**
 * Arabic chat alphabet: Latin letters, with digits for the sounds Latin lacks (2 hamza,
 * 3 ain, 5 kha, 6 tah, 7 hha, 9 sad).
 */
public class ArabicChatMapping extends Mapping {

    public ArabicChatMapping() {
        super("a", "i", "u",
                "an", "in", "un",
                "a", "aa", "a", "2",
                "2", "2",
                "2", "2",
                "b", "t", "th", "j", "7", "5", "d",
                "dh", "r", "z", "s", "sh", "9",
                "d", "6", "z", "3", "gh", "f",
                "q", "k", "l", "m", "n", "h",
                "w", "y", "a");
    }
}
