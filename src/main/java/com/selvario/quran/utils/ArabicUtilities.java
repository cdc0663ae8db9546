package com.selvario.quran.utils;

/**
 * Arabic shaping for text views that do not join letters themselves: each letter becomes its
 * isolated, final, initial or medial presentation form (U+FExx, U+FBxx) and lam followed by alef
 * becomes one lam-alef ligature. Diacritics are skipped when looking for the neighbours.
 */
public class ArabicUtilities {

    /**
     * Number of presentation forms of each code point from U+0621 (hamza) to U+064A (yeh): 1 never
     * joins, 2 joins only the letter before, 4 joins both sides, 0 is no letter. The forms follow
     * each other from U+FE80 in the same order, isolated, final, initial, medial.
     */
    private static final String FORMS = "12222424244444222244444444" + "000000" + "4444444224";
    private static final char[] BASE = new char[FORMS.length()];

    /** Persian and Quranic letters outside that range: alef wasla, peh, tcheh, keheh, gaf, farsi yeh. */
    private static final String EXTRA = "\u0671\u067E\u0686\u06A9\u06AF\u06CC";
    private static final char[] EXTRA_BASE = {0xFB50, 0xFB56, 0xFB7A, 0xFB8E, 0xFB92, 0xFBFC};

    private static final char LAM = '\u0644';
    /** The alefs that make a ligature with lam, in the order of their ligatures from U+FEF5. */
    private static final String ALEFS = "\u0622\u0623\u0625\u0627";
    private static final char TATWEEL = '\u0640';

    static {
        char base = 0xFE80;
        for (int i = 0; i < FORMS.length(); i++) {
            BASE[i] = base;
            base += FORMS.charAt(i) - '0';
        }
    }

    private static int forms(char c) {
        if (c >= '\u0621' && c <= '\u064A') {
            return FORMS.charAt(c - '\u0621') - '0';
        }
        return EXTRA.indexOf(c) < 0 ? 0 : (c == '\u0671' ? 2 : 4);
    }

    private static char base(char c) {
        return c <= '\u064A' ? BASE[c - '\u0621'] : EXTRA_BASE[EXTRA.indexOf(c)];
    }

    private static boolean joinsNext(char c) {
        return forms(c) == 4 || c == TATWEEL;
    }

    private static boolean joinsPrevious(char c) {
        return forms(c) >= 2 || c == TATWEEL;
    }

    public static String reshape(String text) {
        int n = text.length();
        StringBuilder out = new StringBuilder(n);
        for (int i = 0; i < n; i++) {
            char c = text.charAt(i);
            int forms = forms(c);
            if (forms == 0) {
                out.append(c);
                continue;
            }
            int prev = i - 1;
            while (prev >= 0 && isHarakate(text.charAt(prev))) prev--;
            int next = i + 1;
            while (next < n && isHarakate(text.charAt(next))) next++;
            boolean before = forms > 1 && prev >= 0 && joinsNext(text.charAt(prev));
            boolean after = forms == 4 && next < n && joinsPrevious(text.charAt(next));
            int alef = c == LAM && next < n ? ALEFS.indexOf(text.charAt(next)) : -1;
            if (alef >= 0) {
                // The ligature takes the lam's place; the lam's diacritics follow it.
                out.append((char) (0xFEF5 + 2 * alef + (before ? 1 : 0)));
                out.append(text, i + 1, next);
                i = next;
            } else {
                out.append((char) (base(c) + (before ? (after ? 3 : 1) : (after ? 2 : 0))));
            }
        }
        return out.toString();
    }

    /**
     * True for the marks written above or below the letters: harakat, tanwin, shadda, sukun,
     * superscript alef and the Quranic annotation marks.
     */
    public static boolean isHarakate(char c) {
        return Character.getType(c) == Character.NON_SPACING_MARK && Character.UnicodeBlock.of(c) == Character.UnicodeBlock.ARABIC;
    }
}
