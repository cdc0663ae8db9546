/*
 * Converts Arabic text into another script, one piece at a time, through a mapping from Arabic
 * letter strings to output strings (a RussianMapping instance by default). setText trims the
 * input, and transcript() then walks it character by character. For each position it asks boolean
 * predicates that look at nearby characters through the bounds-tolerant charAt, and it adds output
 * pieces to a list. Some branches advance the loop index themselves to use up the characters they
 * have already handled. The joined result then goes through several regex rewrites. The text, the
 * mapping and the solar and lunar letter tables are shared instance state, so a single instance is
 * not meant to run two transcriptions at once.
 */
package com.selvario.arabictranscription;

import com.selvario.arabictranscription.mapping.Mapping;
import com.selvario.arabictranscription.mapping.RussianMapping;

import java.util.ArrayList;
import java.util.HashMap;

public class Transliteration {

	/**
	 * Letters that take the place of the lam of the article; only membership is checked, through
	 * isSolar.
	 */
	private String[] solar;
	private String[] lunar;
	private String text = "";
	private Mapping mapping;

    /**
     * Returns the one-character string at index, or "" past the end, so that neighbour comparisons
     * near the end of the text give false instead of throwing. A negative index is not guarded
     * here, which is why callers check index > 0 themselves.
     */
    private String charAt(int index) {
        return text.length() > index ? text.substring(index, index+1) : "";
    }

    /**
     * Finds the vowel that a transcribed piece starts with by testing the mapped fatha, then
     * damma, then kasra, and returns "" if none matches. Only its use when splitting a tanween
     * piece depends on this order.
     */
    private String getHarakaFromHarakatan(HashMap<String, String> mapping, String c) {
		String fatha = mapping.get(Letters.FATHA);
		String damma = mapping.get(Letters.DAMMA);
		String kasra = mapping.get(Letters.KASRA);
		return c.startsWith(fatha) ? fatha : (c.startsWith(damma) ? damma : (c.startsWith(kasra) ? kasra : ""));
	}
	
	private boolean isLunar(int index) {
		String letter = charAt(index);
		for (String letter2 : lunar) {
			if (letter2.equals(letter)) return true;
		}
		return false;
	}
	
	private boolean isSolar(int index) {
		String letter = charAt(index);
		for (String letter2 : solar) {
			if (letter2.equals(letter)) return true;
		}
		return false;
	}
	
	/**
	 * Detects the article: a plain or wasla alif with a lam right after it, where the lam must
	 * exist inside the text.
	 */
	private boolean is_al(int index) {
		return (index + 1 < text.length() &&
				(charAt(index).equals(Letters.ALIF) ||
						charAt(index).equals(Letters.ALIF_WITH_WASLA_ABOVE))
				&& charAt(index + 1).equals(Letters.LAM));
	}

	private boolean is_alif(int index) {
		return (charAt(index).equals(Letters.ALIF) ||
				charAt(index).equals(Letters.ALIF_WITH_WASLA_ABOVE) ||
				charAt(index).equals(Letters.ALIF_KHANJAREEYA));
	}
	
	private boolean is_alif_followed_by_damma(int index) {
		return (index + 1 < text.length() &&
				charAt(index).equals(Letters.ALIF_WITH_HAMZA_ABOVE) &&
				charAt(index + 1).equals(Letters.DAMMA));
	}
	
	private boolean is_alif_followed_by_kasra(int index) {
		return (index + 1 < text.length() &&
				charAt(index).equals(Letters.ALIF_WITH_HAMZA_ABOVE) &&
				charAt(index + 1).equals(Letters.KASRA));
	}
	
	private boolean is_alif_followed_by_sukun(int index) {
		return (index + 1 < text.length() &&
				charAt(index).equals(Letters.ALIF_WITH_HAMZA_ABOVE) &&
				charAt(index + 1).equals(Letters.SUKUN));
	}

	/**
	 * Accepts fathatan either directly before the alif or two positions back with a shadda
	 * between.
	 */
	private boolean is_alif_preceded_by_fathatan(int index) {
		return (index > 0 && charAt(index).equals(Letters.ALIF) &&
				(charAt(index - 1).equals(Letters.FATHATAN) ||
				(index > 1 && charAt(index - 1).equals(Letters.SHADDA) &&
						charAt(index - 2).equals(Letters.FATHATAN))));
	}
	
	private boolean is_alif_preceded_by_hamza(int index) {
		return (index > 0 && charAt(index).equals(Letters.ALIF) &&
				(charAt(index - 1).equals(Letters.HAMZA) ||
						charAt(index - 1).equals("\u0654")));
	}
	
	/**
	 * Because && binds tighter than ||, this reads as (shadda at index-1, index > 1 and tanween at
	 * index-2) or tanween at index-1.
	 */
	private boolean is_alif_preceded_by_harakatan(int index) {
		return (index > 0 && charAt(index).equals(Letters.ALIF) &&
				(charAt(index - 1).equals(Letters.SHADDA) && index > 1 &&
						is_harakatan(index - 2) || is_harakatan(index - 1)));
	}
	
	private boolean is_alif_preceded_by_waw(int index) {
		return (index > 0 && charAt(index).equals(Letters.ALIF) &&
				charAt(index - 1).equals(Letters.WAW));
	}
	
	/**
	 * Scans left past spaces and calls the alif silent only when the first non-space character is
	 * a haraka. An alif at the start of the text, or with only spaces before it, is not silent.
	 */
	private boolean is_alif_silent(int index) {
		if (charAt(index).equals(Letters.ALIF)) {
			for (int i = index - 1; i >= 0; --i) {
				if (!is_whitespace(i)) {
					return is_haraka(i);
				}
			}
		}
		return false;
	}
	
	/**
	 * Matches ba, kasra, alif with something other than lam after it; an alif at the very end of
	 * the text never matches.
	 */
	private boolean is_alif_with_bi_form(int index) {
		return (index + 1 < text.length() && charAt(index).equals(Letters.ALIF) &&
				!charAt(index + 1).equals(Letters.LAM) &&
				(index - 2 >= 0 && charAt(index - 1).equals(Letters.KASRA) &&
				charAt(index - 2).equals(Letters.BA)));				
	}

	private boolean is_alif_with_hamza_followed_with_haraka(int index) {
		return (index + 1 < text.length() &&
				(charAt(index).equals(Letters.ALIF_WITH_HAMZA_ABOVE) ||
				charAt(index).equals(Letters.ALIF_WITH_HAMZA_BELOW) ||
				charAt(index).equals(Letters.ALIF_WITH_HAMZAT_WASL)) &&
				is_haraka(index + 1));
	}
	
	private boolean is_alif_with_madda_above(int index) {
		return charAt(index).equals(Letters.ALIF_WITH_MADDA_ABOVE);
	}

	private boolean is_alif_with_sukun(int index) {
		return (index + 1 < text.length() && charAt(index).equals(Letters.ALIF) &&
				(charAt(index + 1).equals(Letters.SUKUN) ||
						charAt(index + 1).equals(Letters.SMALL_HIGH_ROUNDED_ZERO)));
	}

	/**
	 * Reads through text.substring directly, so the index must be inside the text; every caller
	 * keeps it there.
	 */
	private boolean is_blank(int index) {
		return text.substring(index, index+1).equals(" ");
	}
	
	private boolean is_damma_followed_by_waw(int index) {
		return (index + 1 < text.length() &&
				charAt(index).equals(Letters.DAMMA) &&
				charAt(index + 1).equals(Letters.WAW));
	}

	private boolean is_fatha_followed_by_alif(int index) {
		return (index + 1 < text.length()) && charAt(index).equals(Letters.FATHA) && is_alif(index + 1);
	}

	private boolean is_fatha_with_alif_madda(int index) {
		return (index + 1 < text.length() &&
				charAt(index).equals(Letters.FATHA) &&
				charAt(index + 1).equals(Letters.ALIF_WITH_MADDA_ABOVE));
	}
	
	private boolean is_hamza(int index) {
		return charAt(index).equals(Letters.HAMZA);
	}

	private boolean is_haraka(int index) {
		return charAt(index).equals(Letters.FATHA) ||
				charAt(index).equals(Letters.FATHATAN) ||
				charAt(index).equals(Letters.DAMMA) ||
				charAt(index).equals(Letters.DAMMATAN) ||
				charAt(index).equals(Letters.KASRA) ||
				charAt(index).equals(Letters.KASRATAN);
	}

	private boolean is_harakatan(int index) {
		return (charAt(index).equals(Letters.FATHATAN) ||
				charAt(index).equals(Letters.DAMMATAN) ||
				charAt(index).equals(Letters.KASRATAN));
	}
	
	private boolean is_kasra_followed_by_ya(int index) {
		return (index + 1 < text.length() && charAt(index).equals(Letters.KASRA) &&
				charAt(index + 1).equals(Letters.YA));
	}
	
	private boolean is_lunar(int index) {
		return isLunar(index);
	}

	private boolean is_shadda(int index) {
		return charAt(index).equals(Letters.SHADDA);
	}
	
	private boolean is_shadda_preceded_by_fatha_followed_by_madda(int index) {
		return (index > 0 && index + 1 < text.length() && charAt(index).equals(Letters.SHADDA) &&
				charAt(index - 1).equals(Letters.FATHA) &&
				charAt(index + 1).equals(Letters.ALIF_WITH_MADDA_ABOVE));
	}

	private boolean is_solar(int index) {
		return isSolar(index);
	}

	private boolean is_ta_marbuta(int index) {
		return charAt(index).equals(Letters.TA_MARBUTA);
	}

	/**
	 * The six small high marks treated as pause signs; transcript() never outputs them.
	 */
	private boolean is_tajweed_stop(int index) {
		String letter = charAt(index);
		return (letter.equals(Letters.Small_High_Ligature_Sad_With_Lam_With_Alef_Maksura) ||
				letter.equals(Letters.Small_High_Ligature_Qaf_With_Lam_With_Alef_Maksura) ||
				letter.equals(Letters.Small_High_Meem_Initial_Form) ||
				letter.equals(Letters.Small_High_Jeem) ||
				letter.equals(Letters.Small_High_Three_Dots) ||
				letter.equals(Letters.Small_High_Seen));
	}

	private boolean is_waw_followed_by_alif(int index) {
		return index + 1 < text.length() &&
				charAt(index).equals(Letters.WAW) &&
				charAt(index + 1).equals(Letters.ALIF);
	}

	private boolean is_waw_followed_by_sukun_and_alif(int index) {
		return index + 2 < text.length() &&
				charAt(index).equals(Letters.WAW) &&
				charAt(index + 1).equals(Letters.SUKUN) &&
				charAt(index + 2).equals(Letters.ALIF);
	}

	private boolean is_waw_followed_madda_and_alif(int index) {
		return index + 2 < text.length() &&
				charAt(index).equals(Letters.WAW) &&
				charAt(index + 1).equals(Letters.MADDAH) &&
				charAt(index + 2).equals(Letters.ALIF);
	}
	
	private boolean is_waw_with_hamza_above_followed_with_haraka(int index) {
		return (index + 1 < text.length() &&
				charAt(index).equals(Letters.WAW_WITH_HAMZA_ABOVE) &&
				is_haraka(index + 1));
	}
	
	private boolean is_waw_with_hamza_followed_by_sukun(int index) {
		return (index + 1 < text.length() &&
				charAt(index).equals(Letters.WAW_WITH_HAMZA_ABOVE) &&
				charAt(index + 1).equals(Letters.SUKUN));
	}

	private boolean is_whitespace(int index) {
		return is_blank(index);
	}

	/**
	 * Uses String.charAt, so index must be at least 0 and inside the text; position 0 always
	 * counts as a word start.
	 */
	private boolean is_word_start(int index) {
		return index == 0 || text.charAt(index - 1) == ' ';
	}

	public Mapping getMapping() {
		return mapping;
	}

	public String getText() {
		return text;
	}

	public void setMapping(Mapping mapping) {
		this.mapping = mapping;
	}

	/**
	 * Trimming means the first and last characters are never spaces, so the loop never starts or
	 * ends on one.
	 */
	public void setText(String text) {
		this.text = text.trim();
	}
	
	/**
	 * Replaces the stored text and then transcribes it, so the new text stays stored afterwards.
	 */
	public String transcript(String text) {
		setText(text);
		return transcript();
	}

	/**
	 * Fills the letter tables and installs the default mapping; the text is set first but only
	 * read later.
	 */
	public Transliteration(String text) {
		setText(text);
		solar = new String[]
				{
						Letters.TA,
						Letters.RA,
						Letters.THA,
						Letters.DAL,
						Letters.THAL,
						Letters.RA,
						Letters.ZAY,
						Letters.SEEN,
						Letters.SHEEN,
						Letters.SAD,
						Letters.DAD,
						Letters.TAH,
						Letters.ZAH,
						Letters.LAM,
						Letters.NOON
				};
		lunar = new String[]
				{
						Letters.BA,
						Letters.JEEM,
						Letters.HHA,
						Letters.KHA,
						Letters.AIN,
						Letters.GHAIN,
						Letters.FA,
						Letters.QAF,
						Letters.KAF,
						Letters.MEEM,
						Letters.WAW,
						Letters.YA
				};
		mapping = new RussianMapping();
	}

	public Transliteration() {
		this("");
	}
	
	/**
	 * Builds the list of output pieces, joins them and rewrites the result. The "-" that ends each
	 * article piece marks it for the shadda branch and is removed in the last pass.
	 */
	public String transcript() {
		ArrayList<String> letters = new ArrayList<String>();
		HashMap<String, String> mapping = this.mapping.getMapping();
		// Several branches advance i inside the body, so one turn of the loop can use up two to
		// four characters.
		for (int i = 0, len = text.length(); i < len; i++) {
			if (is_whitespace(i)) {
				letters.add(" ");
			} else if (is_hamza(i) && is_word_start(i)) {
				// a hamza at the start of a word is not transcribed
			} else if (i == 0 && (charAt(i).equals(Letters.ALIF) || charAt(i).equals(Letters.ALIF_WITH_WASLA_ABOVE)) &&
					!charAt(i + 1).equals(Letters.LAM)) {
				// A bare alif at the very start that does not begin an article is written as the
				// mapped kasra; charAt returns "" when nothing follows.
				letters.add(mapping.get(Letters.KASRA));
			} else if (is_ta_marbuta(i)) {
				letters.add(mapping.get(Letters.TA_MARBUTA));
			} else if (is_al(i) && is_word_start(i)) {
				boolean is_solar = false;
				
				boolean displayStop = true;
				if (i > 0) {
					if (is_tajweed_stop(i - 1) || (i > 1 && is_whitespace(i - 1) && is_tajweed_stop(i - 2))) {
						displayStop = false;
					}
				}
				boolean isFirstWord = (i == 0);
				if (isFirstWord) {
					displayStop = false;
				}
				String prefixStop = (displayStop ? "(" : "");
				String suffixStop = (displayStop ? ")" : "");
				
				// more than two letters because we have 'al-' at least
				if (i < len - 2 && is_solar(i + 2)) {
					is_solar = true;
				}
				String hamza = prefixStop + mapping.get(Letters.ALIF) + suffixStop;
				if (is_solar) {
					// the solar letter takes the place of the lam; it is doubled when read next
					letters.add(hamza + mapping.get(charAt(i + 2)) + "-");
				} else {
					letters.add(hamza + mapping.get(Letters.LAM) + "-");
				}
				// Skips the lam. A solar letter at i+2 is not used up, so it is written again on
				// its own turn.
				++i;
			} else if (is_al(i) && !is_word_start(i)) {
				// check if is_solar was written like 'al'
				if (is_haraka(i - 1)) {
					if (i + 2 < text.length() && (is_haraka(i + 2) || charAt(i + 2).equals(Letters.SUKUN))) {
						letters.add(mapping.get(Letters.LAM));
					}
				} else {
					letters.add(mapping.get(Letters.LAM));						
				}
				++i;
			} else if (is_alif_with_madda_above(i)) {
				if (is_word_start(i)) {
					letters.add(mapping.get(Letters.ALIF_WITH_MADDA_ABOVE));
				} else {
					letters.add("'" + mapping.get(Letters.ALIF_WITH_MADDA_ABOVE));
				}
			} else {
				if (i > 0 && is_haraka(i) && charAt(i - 1).equals(Letters.TATWEEL)) {
					letters.add("'");
				}
				// The alif is used up, except when it starts an article, which is left for the
				// article branch.
				if (is_fatha_followed_by_alif(i) && !is_al(i + 1)) {
					letters.add(mapping.get(Letters.ALIF));
					++i;
				} else if (is_kasra_followed_by_ya(i)) {
					letters.add(mapping.get(Letters.YA));
					++i;
				} else if (is_fatha_with_alif_madda(i)) {
					letters.add(mapping.get(Letters.FATHA) + "'" + mapping.get(Letters.ALIF_WITH_MADDA_ABOVE));
					++i;
				} else if (is_damma_followed_by_waw(i)) {
					// Damma and waw are both used up. If maddah and alif follow, those are used up
					// too, and the piece becomes two mapped dammas. If a haraka follows the waw,
					// the waw is written as a consonant. Otherwise only the damma is written.
					String suffix = "";
					if (i + 2 < text.length() && !charAt(i + 2).equals(Letters.ALIF)) {					
						if (charAt(i + 2).equals(Letters.MADDAH) && charAt(i + 3).equals(Letters.ALIF)) {
							suffix = mapping.get(Letters.DAMMA);
							i += 2;
						} else if (is_haraka(i + 2)) {
							suffix = mapping.get(Letters.WAW);
						}
					}
					letters.add(mapping.get(Letters.DAMMA) + suffix);
					++i;
				} else if (is_shadda(i)) {
					// take the letter which before haraka, duplicate it and add them to list
					if (i > 1 && is_haraka(i - 1) && !is_haraka(i - 2)) {
						int lastIndex = letters.size();
						String lastLetter = letters.get(lastIndex - 2);
						String previousLetter = lastIndex - 3 >= 0 ? letters.get(lastIndex - 3) : "";
						// Next to an article piece, only a lam is doubled, and only when the
						// consonant is lam; the article already doubles a solar letter.
						if (previousLetter.contains("-") || lastLetter.contains("-")) {
							if (charAt(i - 2).equals(Letters.LAM))
								letters.add(lastIndex - 1, mapping.get(Letters.LAM));
						} else {
							// A combined damma-plus-waw piece is doubled as the waw alone.
							if (lastLetter.equals(mapping.get(Letters.DAMMA) + mapping.get(Letters.WAW))) {
								lastLetter = mapping.get(Letters.WAW);
							}
							letters.add(lastIndex - 1, lastLetter);
						}
						is_shadda_preceded_by_fatha_followed_by_madda(i);
					}
				} else if (is_alif_followed_by_sukun(i)) {
					letters.add("'");
					++i;
				} else if (is_alif_followed_by_damma(i)) {
					letters.add("'" + mapping.get(Letters.DAMMA));
					++i;
				} else if (is_alif_followed_by_kasra(i)) {
					letters.add(mapping.get(Letters.KASRA));
					++i;
				} else if (is_waw_followed_by_alif(i)) {
					// Only the waw is used up; the alif that follows reaches the alif-after-waw
					// branch on the next turn.
					letters.add(mapping.get(Letters.DAMMA));
				} else if (is_waw_followed_by_sukun_and_alif(i)) {
					letters.add(mapping.get(Letters.WAW));
					i += 2;
				} else if (is_waw_with_hamza_followed_by_sukun(i)) {
					letters.add("'");
				} else if (is_alif_preceded_by_waw(i) || is_alif_preceded_by_fathatan(i) ||
						is_alif_preceded_by_hamza(i)) {
					// This alif writes nothing. When it closes a tanween and ends the text, or has
					// a stop mark after it (directly or after one space, both of which are then
					// skipped), the last piece becomes its vowel followed by the rest in
					// parentheses.
					boolean filled = false;
					if (!(i == (text.length() - 1) && is_alif_preceded_by_harakatan(i))) {
						if (i + 1 < text.length() && is_tajweed_stop(i + 1) && is_alif_preceded_by_harakatan(i)) {
							filled = true;
						} else if (i + 2 < text.length() && is_whitespace(i + 1) && is_tajweed_stop(i + 2) &&
								is_alif_preceded_by_harakatan(i)) {
							filled = true;
							i += 2;
						}
					} else {
						filled = true;
					}
					if (filled) {
						String last = letters.remove(letters.size() - 1);
						String haraka = getHarakaFromHarakatan(mapping, last);
						letters.add(haraka + "(" + last.replace(haraka, "") + ")");
					}
				} else if (is_alif_with_hamza_followed_with_haraka(i) ||
						is_waw_with_hamza_above_followed_with_haraka(i)) {
					// Writes an apostrophe plus the mapped haraka and uses up that haraka; one
					// more apostrophe follows if yet another haraka comes next.
					String suffix = "";
					if (i + 2 < text.length() && is_haraka(i + 2)) {
						suffix = "'";
					}
					++i;
					letters.add("'" + mapping.get(charAt(i)) + suffix);
				} else {
					int index = i;
					// A stop mark is never emitted itself. If another stop mark or a
					// haraka-plus-alif comes before it, looking back past spaces, it is dropped.
					// Otherwise, unless a sukun precedes it, the piece second from the end, if any,
					// is parenthesised.
					if (is_tajweed_stop(i)) {
						// check preceded whitespaces
						while (index > 0 && is_whitespace(index - 1)) {
							--index;
						}
						if ((index > 0 && is_tajweed_stop(index - 1)) ||
								(index > 1 && charAt(index - 1).equals(Letters.ALIF) &&
								is_haraka(index - 2))) {
							// already tajweed-stopped,
							continue;						
						} else {
							// check preceded by sukun
							if (index == 0 || !charAt(index - 1).equals(Letters.SUKUN)) {
								// Needs at least two pieces, because the piece second from the end
								// is wrapped. When a sukun comes before the mark, handling falls
								// through with index at the first skipped space or at the mark
								// itself.
								if (letters.size() > 1) {
									String previous = "(" + letters.get(letters.size() - 2) + ")";
									letters.set(letters.size() - 2, previous);
								}
								continue;
							}
						}
					}
					
					if (is_alif_with_sukun(index)) {
						// skip
					} else if (is_alif_with_bi_form(index)) {
						// skip
					} else if (is_alif_silent(index)) {
						// skip
					} else {
						// Characters the mapping does not know, such as most marks, write nothing.
						if (mapping.get(charAt(index)) != null) {
							letters.add(mapping.get(charAt(index)));
						}
						// check is the last letter vowel?
						if (index == text.length() - 1 &&
								(is_haraka(index) || is_harakatan(index))) {
							letters.add("(" + letters.remove(letters.size() - 1) + ")");
						} else if (index == text.length() - 2 && charAt(index + 1).equals(Letters.SHADDA) &&
								(is_haraka(index) || is_harakatan(index))) {
							letters.add("(" + letters.remove(letters.size() - 1) + ")");
						}
					}
				}
			}
		}
		// build string
		String str = "";
		for (String s : letters) {
			str += s;			
		}
		// Post-processing order matters. Two mapped alifs merge into the madda form, and doubled
		// apostrophes collapse. A word-initial apostrophe + vowel + apostrophe loses its first
		// apostrophe before the general " '" removal runs, so its trailing apostrophe survives.
		// The article markers are deleted, and three lams shrink to two. The mapped strings are
		// used as regex patterns.
		String two_alifs = mapping.get(Letters.ALIF) + mapping.get(Letters.ALIF);
		String fatha = mapping.get(Letters.FATHA);
		String kasra = mapping.get(Letters.KASRA);
		String damma = mapping.get(Letters.DAMMA);
		String lam = mapping.get(Letters.LAM);
		str = str.replaceAll(two_alifs, mapping.get(Letters.ALIF_WITH_MADDA_ABOVE)).replaceAll("''", "'")
				.replaceAll(" '" + fatha + "'", " " + fatha + "'")
				.replaceAll(" '" + kasra + "'", " " + kasra + "'")
				.replaceAll(" '" + damma + "'", " " + damma + "'")		
				.replaceAll("-", "").replaceAll(" '", " ")
				.replaceAll(lam + lam + lam, lam + lam);
		// The " '" rewrite only catches apostrophes after a space, so a single leading apostrophe
		// is removed here.
		if (str.startsWith("'")) {
			str = str.replaceFirst("'", "");
		}
		return str;
	}
}
