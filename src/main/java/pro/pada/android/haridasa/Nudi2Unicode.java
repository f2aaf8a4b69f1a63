/*
 * Converts a string written in a glyph encoding, whose characters fall mostly in the Latin range,
 * into Kannada Unicode text. nudi2unicode walks the trimmed input with cursor i_ while building
 * the result in the reused buffer unicodeWord_, whose length is mirrored by j_. Each step either
 * handles one modifier character by editing the tail of the buffer, or calls getChar to find the
 * longest chMap key starting at i_. The static tables are filled once in the class initializer and
 * only read afterwards. The cursors and buffer are instance fields shared by both methods, so one
 * instance can run only one conversion at a time.
 */
package pro.pada.android.haridasa;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class Nudi2Unicode {

	/**
	 * Maps glyph sequences of one or more characters to Kannada, and several keys can share a
	 * value (both "AiÀÄ" and "0iÀÄ" give ಯ). Lookup is longest-first, so a longer key such as
	 * "ªÉÆÃ" (ಮೋ) wins over its prefix "ªÉÆ" (ಮೊ).
	 */
	private static final Map<String, String> chMap = new HashMap<String, String>();
	/**
	 * The consonant tables are keyed by a single input character. The special-case tables are
	 * instead keyed by the vowel sign that currently ends the output, and give the vowel sign to
	 * replace it with.
	 */
	private static final Map<String, String> vattaksharagalu, specialCase195,
			specialCase198, specialCase202, nudiArkavattu;
	/**
	 * Conversion state: word_ is the trimmed input, i_ the read position in it, and j_ the number
	 * of chars in unicodeWord_. All are reset at the start of each nudi2unicode call.
	 */
	String word_ = "";
	StringBuffer unicodeWord_ = new StringBuffer(100);
	int i_ = 0, j_ = 0, len_ = 0;
	/**
	 * Index 0, the virama, is used on its own throughout to mark a consonant without its inherent
	 * vowel. The whole list is checked to tell whether the output ends in a vowel sign.
	 */
	String[] dependentVowels = new String[] { "್", "ಾ", "ಿ", "ೀ", "ು", "ೂ",
			"ೃ", "ೆ", "ೇ", "ೈ", "ೊ", "ೋ", "ೌ" };
	/**
	 * Characters in this list are dropped from the input without producing output.
	 */
	String[] ignoreList = new String[] { "ö", "÷" };

	/**
	 * Upper bound on how many input characters getChar tries to match at once; a chMap key longer
	 * than this can never be found.
	 */
	static final int NUDI_CHAR_MAX_LEN = 6;

	static {
		// Vowels, Consonants and Symbols
		chMap.put("C", "ಅ");
		chMap.put("D", "ಆ");
		chMap.put("E", "ಇ");
		chMap.put("F", "ಈ");
		chMap.put("G", "ಉ");
		chMap.put("H", "ಊ");
		chMap.put("IÄ", "ಋ");
		chMap.put("J", "ಎ");
		chMap.put("K", "ಏ");
		chMap.put("L", "ಐ");
		chMap.put("M", "ಒ");
		chMap.put("N", "ಓ");
		chMap.put("O", "ಔ");
		chMap.put("A", "ಂ");
		chMap.put("B", "ಃ");
		chMap.put("Pï", "ಕ್");
		chMap.put("PÀ", "ಕ");
		chMap.put("PÁ", "ಕಾ");
		chMap.put("Q", "ಕಿ");
		chMap.put("PÉ", "ಕೆ");
		chMap.put("PË", "ಕೌ");
		chMap.put("Sï", "ಖ್");
		chMap.put("R", "ಖ");
		chMap.put("SÁ", "ಖಾ");
		chMap.put("T", "ಖಿ");
		chMap.put("SÉ", "ಖೆ");
		chMap.put("SË", "ಖೌ");
		chMap.put("Uï", "ಗ್");
		chMap.put("UÀ", "ಗ");
		chMap.put("UÁ", "ಗಾ");
		chMap.put("V", "ಗಿ");
		chMap.put("UÉ", "ಗೆ");
		chMap.put("UË", "ಗೌ");
		chMap.put("Wï", "ಘ್");
		chMap.put("WÀ", "ಘ");
		chMap.put("WÁ", "ಘಾ");
		chMap.put("X", "ಘಿ");
		chMap.put("WÉ", "ಘೆ");
		chMap.put("WË", "ಘೌ");
		chMap.put("k", "ಞ");
		chMap.put("Zï", "ಚ್");
		chMap.put("ZÀ", "ಚ");
		chMap.put("ZÁ", "ಚಾ");
		chMap.put("a", "ಚಿ");
		chMap.put("ZÉ", "ಚೆ");
		chMap.put("ZË", "ಚೌ");
		chMap.put("bï", "ಛ್");
		chMap.put("bÀ", "ಛ");
		chMap.put("bÁ", "ಛಾ");
		chMap.put("c", "ಛಿ");
		chMap.put("bÉ", "ಛೆ");
		chMap.put("bË", "ಛೌ");
		chMap.put("eï", "ಜ್");
		chMap.put("d", "ಜ");
		chMap.put("eÁ", "ಜಾ");
		chMap.put("f", "ಜಿ");
		chMap.put("eÉ", "ಜೆ");
		chMap.put("eË", "ಜೌ");
		chMap.put("gÀhiï", "ಝ್");
		chMap.put("gÀhÄ", "ಝ");
		chMap.put("gÀhiÁ", "ಝಾ");
		chMap.put("jhÄ", "ಝಿ");
		chMap.put("gÉhÄ", "ಝೆ");
		chMap.put("gÉhÆ", "ಝೊ");
		chMap.put("gÀhiË", "ಝೌ");
		chMap.put("Y", "ಙ");
		chMap.put("mï", "ಟ್");
		chMap.put("l", "ಟ");
		chMap.put("mÁ", "ಟಾ");
		chMap.put("n", "ಟಿ");
		chMap.put("mÉ", "ಟೆ");
		chMap.put("mË", "ಟೌ");
		chMap.put("oï", "ಠ್");
		chMap.put("oÀ", "ಠ");
		chMap.put("oÁ", "ಠಾ");
		chMap.put("p", "ಠಿ");
		chMap.put("oÉ", "ಠೆ");
		chMap.put("oË", "ಠೌ");
		chMap.put("qï", "ಡ್");
		chMap.put("qÀ", "ಡ");
		chMap.put("qÁ", "ಡಾ");
		chMap.put("r", "ಡಿ");
		chMap.put("qÉ", "ಡೆ");
		chMap.put("qË", "ಡೌ");
		chMap.put("qsï", "ಢ್");
		chMap.put("qsÀ", "ಢ");
		chMap.put("qsÁ", "ಢಾ");
		chMap.put("rü", "ಢಿ");
		chMap.put("qsÉ", "ಢೆ");
		chMap.put("qsË", "ಢೌ");
		chMap.put("uï", "ಣ್");
		chMap.put("t", "ಣ");
		chMap.put("uÁ", "ಣಾ");
		chMap.put("tÂ", "ಣಿ");
		chMap.put("uÉ", "ಣೆ");
		chMap.put("uË", "ಣೌ");
		chMap.put("vï", "ತ್");
		chMap.put("vÀ", "ತ");
		chMap.put("vÁ", "ತಾ");
		chMap.put("w", "ತಿ");
		chMap.put("vÉ", "ತೆ");
		chMap.put("vË", "ತೌ");
		chMap.put("xï", "ಥ್");
		chMap.put("xÀ", "ಥ");
		chMap.put("xÁ", "ಥಾ");
		chMap.put("y", "ಥಿ");
		chMap.put("xÉ", "ಥೆ");
		chMap.put("xË", "ಥೌ");
		chMap.put("zï", "ದ್");
		chMap.put("zÀ", "ದ");
		chMap.put("zÁ", "ದಾ");
		chMap.put("¢", "ದಿ");
		chMap.put("zÉ", "ದೆ");
		chMap.put("zË", "ದೌ");
		chMap.put("zsï", "ಧ್");
		chMap.put("zsÀ", "ಧ");
		chMap.put("zsÁ", "ಧಾ");
		chMap.put("¢ü", "ಧಿ");
		chMap.put("zsÉ", "ಧೆ");
		chMap.put("zsË", "ಧೌ");
		chMap.put("£ï", "ನ್");
		chMap.put("£À", "ನ");
		chMap.put("£Á", "ನಾ");
		chMap.put("¤", "ನಿ");
		chMap.put("£É", "ನೆ");
		chMap.put("£Ë", "ನೌ");
		chMap.put("¥ï", "ಪ್");
		chMap.put("¥À", "ಪ");
		chMap.put("¥Á", "ಪಾ");
		chMap.put("¦", "ಪಿ");
		chMap.put("¥É", "ಪೆ");
		chMap.put("¥Ë", "ಪೌ");
		chMap.put("¥sï", "ಫ್");
		chMap.put("¥sÀ", "ಫ");
		chMap.put("¥sÁ", "ಫಾ");
		chMap.put("¦ü", "ಫಿ");
		chMap.put("¥sÉ", "ಫೆ");
		chMap.put("¥sË", "ಫೌ");
		chMap.put("¨ï", "ಬ್");
		chMap.put("§", "ಬ");
		chMap.put("¨Á", "ಬಾ");
		chMap.put("©", "ಬಿ");
		chMap.put("¨É", "ಬೆ");
		chMap.put("¨Ë", "ಬೌ");
		chMap.put("¨sï", "ಭ್");
		chMap.put("¨sÀ", "ಭ");
		chMap.put("¨sÁ", "ಭಾ");
		chMap.put("©ü", "ಭಿ");
		chMap.put("¨sÉ", "ಭೆ");
		chMap.put("¨sË", "ಭೌ");
		chMap.put("ªÀiï", "ಮ್");
		chMap.put("ªÀÄ", "ಮ");
		chMap.put("ªÀiÁ", "ಮಾ");
		chMap.put("«Ä", "ಮಿ");
		chMap.put("ªÉÄ", "ಮೆ");
		chMap.put("ªÀiË", "ಮೌ");
		chMap.put("AiÀiï", "ಯ್");
		chMap.put("AiÀÄ", "ಯ");
		chMap.put("0iÀÄ", "ಯ");
		chMap.put("AiÀiÁ", "ಯಾ");
		chMap.put("0iÀiÁ", "ಯಾ");
		chMap.put("¬Ä", "ಯಿ");
		chMap.put("0iÀÄÄ", "ಯು");
		chMap.put("AiÉÄ", "ಯೆ");
		chMap.put("0iÉÆ", "ಯೊ");
		chMap.put("AiÉÆ", "ಯೊ");
		chMap.put("AiÀiË", "ಯೌ");
		chMap.put("gï", "ರ್");
		chMap.put("gÀ", "ರ");
		chMap.put("gÁ", "ರಾ");
		chMap.put("j", "ರಿ");
		chMap.put("gÉ", "ರೆ");
		chMap.put("gË", "ರೌ");
		chMap.put("¯ï", "ಲ್");
		chMap.put("®", "ಲ");
		chMap.put("¯Á", "ಲಾ");
		chMap.put("°", "ಲಿ");
		chMap.put("¯É", "ಲೆ");
		chMap.put("¯Ë", "ಲೌ");
		chMap.put("ªï", "ವ್");
		chMap.put("ªÀ", "ವ");
		chMap.put("ªÁ", "ವಾ");
		chMap.put("«", "ವಿ");
		chMap.put("ªÀÅ", "ವು");
		chMap.put("ªÀÇ", "ವೂ");
		chMap.put("ªÉ", "ವೆ");
		chMap.put("ªÉÃ", "ವೇ");
		chMap.put("ªÉÊ", "ವೈ");
		chMap.put("ªÉÆ", "ಮೊ");
		chMap.put("ªÉÆÃ", "ಮೋ");
		chMap.put("ªÉÇ", "ವೊ");
		chMap.put("ªÉÇÃ", "ವೋ");
		chMap.put("ªÉ  ", "ವೆ");
		chMap.put("¥ÀÅ", "ಪು");
		chMap.put("¥ÀÇ", "ಪೂ");
		chMap.put("¥sÀÅ", "ಫು");
		chMap.put("¥sÀÇ", "ಫೂ");
		chMap.put("ªË", "ವೌ");
		chMap.put("±ï", "ಶ್");
		chMap.put("±À", "ಶ");
		chMap.put("±Á", "ಶಾ");
		chMap.put("²", "ಶಿ");
		chMap.put("±É", "ಶೆ");
		chMap.put("±Ë", "ಶೌ");
		chMap.put("µï", "ಷ್");
		chMap.put("µÀ", "ಷ");
		chMap.put("µÁ", "ಷಾ");
		chMap.put("¶", "ಷಿ");
		chMap.put("µÉ", "ಷೆ");
		chMap.put("µË", "ಷೌ");
		chMap.put("¸ï", "ಸ್");
		chMap.put("¸À", "ಸ");
		chMap.put("¸Á", "ಸಾ");
		chMap.put("¹", "ಸಿ");
		chMap.put("¸É", "ಸೆ");
		chMap.put("¸Ë", "ಸೌ");
		chMap.put("ºï", "ಹ್");
		chMap.put("ºÀ", "ಹ");
		chMap.put("ºÁ", "ಹಾ");
		chMap.put("»", "ಹಿ");
		chMap.put("ºÉ", "ಹೆ");
		chMap.put("ºË", "ಹೌ");
		chMap.put("¼ï", "ಳ್");
		chMap.put("¼À", "ಳ");
		chMap.put("¼Á", "ಳಾ");
		chMap.put("½", "ಳಿ");
		chMap.put("¼É", "ಳೆ");
		chMap.put("¼Ë", "ಳೌ");

		// unCommon

		chMap.put("eÕ", "ಜ್ಞ");

		// Vottakshara
		vattaksharagalu = new HashMap<String, String>();
		// Subjoined consonant glyphs: each is written as a virama plus this consonant after the
		// current output. Two glyph codes here, "æ" and "ç", both yield ರ.
		vattaksharagalu.put("Ì", "ಕ");
		vattaksharagalu.put("Í", "ಖ");
		vattaksharagalu.put("Î", "ಗ");
		vattaksharagalu.put("Ï", "ಘ");
		vattaksharagalu.put("Õ", "ಞ");
		vattaksharagalu.put("Ñ", "ಚ");
		vattaksharagalu.put("Ò", "ಛ");
		vattaksharagalu.put("Ó", "ಜ");
		vattaksharagalu.put("Ô", "ಝ");
		vattaksharagalu.put("Ö", "ಟ");
		vattaksharagalu.put("×", "ಠ");
		vattaksharagalu.put("Ø", "ಡ");
		vattaksharagalu.put("Ù", "ಢ");
		vattaksharagalu.put("Ú", "ಣ");
		vattaksharagalu.put("Û", "ತ");
		vattaksharagalu.put("Ü", "ಥ");
		vattaksharagalu.put("Ý", "ದ");
		vattaksharagalu.put("Þ", "ಧ");
		vattaksharagalu.put("ß", "ನ");
		vattaksharagalu.put("à", "ಪ");
		vattaksharagalu.put("á", "ಫ");
		vattaksharagalu.put("â", "ಬ");
		vattaksharagalu.put("ã", "ಭ");
		vattaksharagalu.put("ä", "ಮ");
		vattaksharagalu.put("å", "ಯ");
		vattaksharagalu.put("æ", "ರ");
		vattaksharagalu.put("è", "ಲ");
		vattaksharagalu.put("é", "ವ");
		vattaksharagalu.put("ê", "ಶ");
		vattaksharagalu.put("ë", "ಷ");
		vattaksharagalu.put("ì", "ಸ");
		vattaksharagalu.put("í", "ಹ");
		vattaksharagalu.put("î", "ಳ");
		vattaksharagalu.put("ç", "ರ");

		// Common to Vowels
		specialCase195 = new HashMap<String, String>();
		// For Ã, the vowel sign already written is lengthened in place: ಿ becomes ೀ, ೆ becomes ೇ
		// and ೊ becomes ೋ.
		specialCase195.put("ಿ", "ೀ");
		specialCase195.put("ೆ", "ೇ");
		specialCase195.put("ೊ", "ೋ");

		specialCase198 = new HashMap<String, String>();
		specialCase198.put("ೆ", "ೊ");

		specialCase202 = new HashMap<String, String>();
		specialCase202.put("ೆ", "ೈ");

		// ನುಡಿ Arakavattu
		nudiArkavattu = new HashMap<String, String>();
		// Only this glyph triggers the reordering branch in nudi2unicode, which puts ರ plus a
		// virama in front of the preceding consonant.
		nudiArkavattu.put("ð", "ರ");

	}

	/**
	 * The result is built in a buffer kept between calls and returned as a new String, and leading
	 * and trailing whitespace is trimmed first. Modifier characters are tested in a fixed order
	 * before the chMap lookup, so any of them standing at i_ is handled alone.
	 */
	String nudi2unicode(String word)

	{
		word_ = word;
		i_ = 0;
		j_ = 0;
		unicodeWord_.setLength(0);
		word_ = word_.trim();
		len_ = word_.length();
		while (i_ < len_) {
			// next is a one-character String so it can be looked up in the ignore list and the
			// single-character tables.
			String next = word_.substring(i_, i_ + 1);

			// Take care of exceptions
			if (Arrays.asList(ignoreList).contains(next)) {
				i_++;
				continue;
			}

			if (nudiArkavattu.containsKey(next)) {
				// Example with "ಕಾ" in the buffer (j_ is 2): ರ goes in at 0 and the virama at 1,
				// giving "ರ್ಕಾ". Without a trailing vowel sign, "ಕ" becomes "ರ್ಕ". The consonant
				// is taken to be the single char before the vowel sign, or the last char. Either
				// way two chars are added, hence j_ += 2.
				if (unicodeWord_.length() > 0) {
					String c = unicodeWord_.substring(j_ - 1, j_);
					if (Arrays.asList(dependentVowels).contains(c)) {
						unicodeWord_.insert(j_ - 2, nudiArkavattu.get(next));
						unicodeWord_.insert(j_ - 1, dependentVowels[0]);
					} else {
						unicodeWord_.insert(j_ - 1, nudiArkavattu.get(next));
						unicodeWord_.insert(j_, dependentVowels[0]);
					}
					j_ += 2;
					i_++;
				} else {
					// With nothing converted yet there is no consonant to move ರ in front of, so
					// only the virama is written.
					unicodeWord_.append(dependentVowels[0]);
					i_++;
					j_++;
				}
				continue;
			}

			// If we hit with Ã, ಿ should become ೀ, ೆ should become ೇ.. etc
			if (word_.codePointAt(i_) == 195) {
				// The replace end may pass the buffer length, and StringBuffer.replace stops at
				// the end, so only the last char is swapped and j_ stays the same. If the last
				// char is not in specialCase195, the Ã produces nothing.
				String c = unicodeWord_.substring(j_ - 1, j_);
				if (specialCase195.containsKey(c))
					unicodeWord_.replace(j_ - 1, j_ + 1, specialCase195.get(c));
				i_++;
				continue;
			}

			// Æ after ೆ gives ೊ, otherwise ೂ
			if (word_.codePointAt(i_) == 198) {
				// After ೆ the sign becomes ೊ in place and the length is unchanged; otherwise Æ
				// stands for ೂ and adds one char.
				String c = unicodeWord_.substring(j_ - 1, j_);
				if (specialCase198.containsKey(c))
					unicodeWord_.replace(j_ - 1, j_ + 1, specialCase198.get(c));
				else {
					unicodeWord_.append("ೂ");
					j_++;
				}
				i_++;
				continue;
			}

			// Ê after ೆ gives ೈ, otherwise ೈ is appended
			if (word_.codePointAt(i_) == 202) {
				String c = unicodeWord_.substring(j_ - 1, j_);
				// Replacing exactly the last char keeps the length, so j_ is unchanged here and
				// moves only in the append branch.
				if (specialCase202.containsKey(c))
					unicodeWord_.replace(j_ - 1, j_, specialCase202.get(c));
				else {
					unicodeWord_.append("ೈ");
					j_++;
				}
				i_++;
				continue;
			}

			// Ä -> ು
			if (word_.codePointAt(i_) == 196) {
				unicodeWord_.append("ು");
				i_++;
				j_++;
				continue;
			}

			// À removes a preceding virama
			if (word_.codePointAt(i_) == 192) {
				// Removing the virama restores the consonant's inherent vowel: "ಕ್" becomes "ಕ"
				// and j_ drops by one. Otherwise À adds nothing.
				String c = unicodeWord_.substring(j_ - 1, j_);
				if (c.equals(dependentVowels[0])) {
					unicodeWord_.deleteCharAt(j_ - 1);
					j_--;
				}
				i_++;
				continue;
			}

			// Á -> ಾ
			if (word_.codePointAt(i_) == 193) {
				unicodeWord_.append("ಾ");
				i_++;
				j_++;
				continue;
			}

			// È -> ೃ
			if (word_.codePointAt(i_) == 200) {
				unicodeWord_.append("ೃ");
				i_++;
				j_++;
				continue;
			}

			// vottakshara yagi bittare
			if (vattaksharagalu.containsKey(word_.substring(i_, i_ + 1))) {
				// A vowel sign already written belongs after the conjunct, so it is replaced by
				// the virama and re-appended after the subjoined consonant: "ಕಾ" plus Ì gives
				// "ಕ್ಕಾ". Both branches add two chars.
				String c = unicodeWord_.substring(j_ - 1, j_);
				if (Arrays.asList(dependentVowels).contains(c)) {
					unicodeWord_.replace(j_ - 1, j_, dependentVowels[0]);
					unicodeWord_.append(vattaksharagalu.get(next));
					unicodeWord_.append(c);
				} else {
					unicodeWord_.append(dependentVowels[0]);
					unicodeWord_.append(vattaksharagalu.get(next));
				}

				i_++;
				j_ += 2;
				continue;
			}

			// An empty result means no chMap key starts at i_.
			String ch = getChar();

			if (ch.length() != 0) {
				// Advances i_ by the matched key length and j_ by the output length. For example,
				// "gÀhiÁ" consumes five input chars and adds two (ಝಾ).
				unicodeWord_.append(chMap.get(ch));
				j_ += chMap.get(ch).length();
				i_ += ch.length(); // Increment length of the Nudi Char
			} else {
				// Characters that start no key, such as a space, are copied through unchanged one
				// at a time.
				unicodeWord_.append(word_.substring(i_, i_ + 1));
				i_++;
				j_++;
			}
		}

		return unicodeWord_.toString();

	}

	/**
	 * Tries substrings of word_ starting at i_, from the longest allowed length down, and returns
	 * the first that is a chMap key. At "¥sÁ" ending the word, the window is three chars and "¥sÁ"
	 * (ಫಾ) matches at once. If no length matches, ch stays empty. It reads word_ and i_, so it
	 * only gives a meaningful result while nudi2unicode is running.
	 */
	String getChar() {
		String remWord = "", ch = "";
		int len = NUDI_CHAR_MAX_LEN;

		if (i_ < word_.length()) {
			remWord = word_.substring(i_);
			if (remWord.length() != 0) {
				// Near the end of the word the window shrinks to the characters that remain, so
				// substring never runs past word_.
				if (remWord.length() < NUDI_CHAR_MAX_LEN)
					len = remWord.length();
				for (int i = len; i >= 0; --i) {
					remWord = word_.substring(i_, i_ + i);

					if (chMap.containsKey(remWord)) {
						ch = remWord;
						break;
					}
				}
			}

		}
		return ch;
	}

}
