/*
 * Converts Latin keystrokes typed on a phonetic, a second phonetic or a KPRao-style keyboard into
 * Unicode Indic text, computing each script code point as the base 0xC80 plus a small offset.
 * ansiToUnicode walks the input and uses findChar to take the longest one- or two-letter token.
 * charToUnichar then sends that token by keyboard type to handleSwara, handleVyanjana or
 * handleSpecialChar; digits go to handleSankhye. These helpers append to the shared buffer
 * mUniStr, and some first inspect or trim its last code point. A final normalize pass rewrites a
 * few code points per target language, and the static helpers build a fresh instance per call
 * because all conversion state lives in instance fields.
 */
package pro.pada.android.haridasa;

import java.util.Arrays;
import java.util.List;

public class KannadaUnicode {
    // PHONETIC AKSHARALU: indices into mPhoneticAksharamaale ////////////////////////////////////
    public static final int a  = 0;
    public static final int aa = 1;
    public static final int A  = 2;
    public static final int i  = 3;
    public static final int I  = 4;
    public static final int ee = 5;
    public static final int u  = 6;
    public static final int U  = 7;
    public static final int oo = 8;
    public static final int R  = 9;
    public static final int e  = 10;
    public static final int E  = 11;
    public static final int ai = 12;
    public static final int o  = 13;
    public static final int O  = 14;
    public static final int au = 15;
    public static final int ou = 16;
    public static final int M  = 17;
    public static final int H  = 18;
    public static final int k  = 19;
    public static final int kh = 20;
    public static final int K  = 21;
    public static final int g  = 22;
    public static final int gh = 23;
    public static final int G  = 24;
    public static final int Z  = 25;
    public static final int c  = 26;
    public static final int ch = 27;
    public static final int C  = 28;
    public static final int j  = 29;
    public static final int jh = 30;
    public static final int J  = 31;
    public static final int z  = 32;
    public static final int T  = 33;
    public static final int Th = 34;
    public static final int D  = 35;
    public static final int Dh = 36;
    public static final int N  = 37;
    public static final int t  = 38;
    public static final int th = 39;
    public static final int d  = 40;
    public static final int dh = 41;
    public static final int n  = 42;
    public static final int nz = 43;
    public static final int p  = 44;
    public static final int f  = 45;
    public static final int ph = 46;
    public static final int P  = 47;
    public static final int b  = 48;
    public static final int bh = 49;
    public static final int B  = 50;
    public static final int m  = 51;
    public static final int y  = 52;
    public static final int r  = 53;
    public static final int rz = 54;
    public static final int l  = 55;
    public static final int v  = 56;
    public static final int w  = 57;
    public static final int sh = 58;
    public static final int S  = 59;
    public static final int Sh = 60;
    public static final int s  = 61;
    public static final int h  = 62;
    public static final int L  = 63;
    public static final int Lz = 64;
    /**
     * 65 and 66 are the positions of "x" and "X" in mPhoneticAksharamaale, so those two letters
     * produce ZWNJ and ZWJ through handleSpecialChar.
     */
    public static final int ZWNJ = 0x41;
    public static final int ZWJ  = 0x42;

    // CONSTANTS RELATED TO OTTU PHONETIC /////////////////////////////////////////////////////////
    public static final int OttuPhoneticSwaragalu   = 19;
    public static final int OttuPhoneticVyanjanagalu = 65;
    public static final int OttuPhoneticSpecialChars = 67;

    // CONSTANTS RELATED TO OTTU KPRAO ///////////////////////////////////////////////////////////
    public static final int OttuKPRaoSwaragalu     = 82;
    public static final int OttuKPRaoVyanjanagalu  = 120;

    // CONSTANTS RELATED TO KPRAO KEYBOARD: 67 + index into mKPRaoAksharamaale ///////////////////
    public static final int KPR_A = 0x44;
    public static final int KPR_B = 0x69;
    public static final int KPR_C = 0x58;
    public static final int KPR_D = 0x64;
    public static final int KPR_E = 0x4b;
    public static final int KPR_F = 0x77;
    public static final int KPR_G = 0x55;
    public static final int KPR_H = 0x51;
    public static final int KPR_I = 0x46;
    public static final int KPR_J = 0x5a;
    public static final int KPR_K = 0x53;
    public static final int KPR_L = 0x74;
    public static final int KPR_Lz= 0x75;
    public static final int KPR_M = 0x50;
    public static final int KPR_N = 0x60;
    public static final int KPR_O = 0x4e;
    public static final int KPR_P = 0x67;
    public static final int KPR_Q = 0x5d;
    public static final int KPR_R = 0x49;
    public static final int KPR_S = 0x70;
    public static final int KPR_T = 0x62;
    public static final int KPR_U = 0x48;
    public static final int KPR_V = 0x4f;
    public static final int KPR_W = 0x5f;
    public static final int KPR_X = 0x78;
    public static final int KPR_Y = 0x4c;
    public static final int KPR_Z = 0x56;

    public static final int KPR_a = 0x43;
    public static final int KPR_b = 0x68;
    public static final int KPR_c = 0x57;
    public static final int KPR_d = 0x63;
    public static final int KPR_e = 0x4a;
    public static final int KPR_f = 0x76;
    public static final int KPR_g = 0x54;
    public static final int KPR_h = 0x73;
    public static final int KPR_i = 0x45;
    public static final int KPR_j = 0x59;
    public static final int KPR_k = 0x52;
    public static final int KPR_l = 0x6e;
    public static final int KPR_m = 0x6a;
    public static final int KPR_n = 0x65;
    public static final int KPR_o = 0x4d;
    public static final int KPR_p = 0x66;
    public static final int KPR_q = 0x5c;
    public static final int KPR_r = 0x6c;
    public static final int KPR_rz= 0x6d;
    public static final int KPR_s = 0x72;
    public static final int KPR_t = 0x61;
    public static final int KPR_u = 0x47;
    public static final int KPR_v = 0x6f;
    public static final int KPR_w = 0x5e;
    public static final int KPR_x = 0x71;
    public static final int KPR_y = 0x6b;
    public static final int KPR_z = 0x5b;

    // Numbers 0 to 9
    public static final int Zero  =  0x0;
    public static final int One   =  0x1;
    public static final int Two   =  0x2;
    public static final int Three =  0x3;
    public static final int Four  =  0x4;
    public static final int Five  =  0x5;
    public static final int Six   =  0x6;
    public static final int Seven =  0x7;
    public static final int Eight =  0x8;
    public static final int Nine  =  0x9;

    /**
     * normalize switches on the literals 0..7, which equal the initial values of these fields
     * rather than reading the fields.
     */
    public static int LanguageKannada   = 0;
    public static int LanguageTelugu    = 1;
    public static int LanguageMalayalam = 2;
    public static int LanguageOriya     = 3;
    public static int LanguageHindi     = 4;
    public static int LanguageGujarathi = 5;
    public static int LanguageBengali   = 6;
    public static int LanguageGurumukhi = 7;
    public static int LanguageTamil     = 8;
    public static int LanguageEnglish   = 9;

    /**
     * ansiToUnicode turns KeyboardTransliteration into KeyboardPhonetic before any lookup, so only
     * the first three values reach findChar and charToUnichar.
     */
    public static int KeyboardPhonetic       = 0;
    public static int KeyboardKannada        = 1;
    public static int KeyboardPhonetic2      = 2;
    public static int KeyboardTransliteration= 3;

    /**
     * Set on each conversion; handleSwara reads it for the Hindi vowel variants and handleVyanjana
     * reads it for Tamil "n".
     */
    private int mToLanguage = LanguageKannada;
    /**
     * Chooses both the token list in findChar and the branch in charToUnichar; for a value other
     * than the three keyboards, no token ever matches.
     */
    private int mKeyboardType = KeyboardKannada;
    /**
     * Base added to every script offset in the handlers, e.g. 0xC80 + 0x15 gives U+0C95 for "k".
     */
    private int mUnicodeOffset;
    /**
     * Reset to true before each token. A handler sets it false to reject the token, and
     * ansiToUnicode then appends the token's Latin text instead.
     */
    private boolean mIsHandled;

    /**
     * Output buffer that all handlers append to and that several inspect or trim at the end.
     */
    private String mUniStr;

    /**
     * List order defines the phonetic indices, so inserting or moving an entry shifts every
     * constant after it. Tokens are at most two letters long, which matches the two-character
     * window ansiToUnicode passes to findChar.
     */
    private List<String> mPhoneticAksharamaale = Arrays.asList(
        "a", "aa", "A", "i", "I", "ee", "u", "U", "oo", "R", "e", "E", "ai", "o", "O", "au", "ou", "M", "H",
        "k", "kh", "K", "g", "gh", "G",
        "Jz", "c", "ch", "C", "j", "jh", "J",
        "jz", "T", "Th", "D", "Dh", "N", "t", "th", "d", "dh", "n",
        "nz", "p", "f", "ph", "P", "b", "bh", "B", "m", "y", "r", "rz", "l", "v", "w",
        "sh", "S", "Sh", "s", "h", "L", "Lz", "x", "X");

    /**
     * Index plus 67 gives the matching KPR_ constant, so this order must stay in step with those
     * constants.
     */
    private List<String> mKPRaoAksharamaale = Arrays.asList(
        "a", "A", "i", "I", "u", "U", "R", "e", "E", "Y", "o", "O", "V", "M", "H",
        "k", "K", "g", "G", "Z", "c", "C",
        "j", "J", "z", "q", "Q", "w", "W", "N",
        "t", "T", "d", "D", "n",
        "p", "P", "b", "B", "m", "y", "r", "rz", "l", "v",
        "S", "x", "s", "h", "L", "Lz", "f", "F", "X");

    /**
     * The argument is ignored, so every target language receives the same base; language
     * differences come only from the Hindi and Tamil branches and from normalize.
     */
    private int unicodeOffset(int idx) {
        // Every language uses the Kannada block offset
        return 0xC80;
    }

    /**
     * Character.toChars returns one char for a BMP code point and a surrogate pair otherwise.
     */
    private String codePointToString(int codepoint) {
        return new String(Character.toChars(codepoint));
    }

    /**
     * The input must be non-null, because as.length() is read first. An empty input, or any input
     * whose target is LanguageEnglish, is returned unchanged.
     */
    String ansiToUnicode(String as, int toLanguage, int fromKeyboardType) {
        int ci, sh, len;
        String ch;

        if (as.length() == 0) {
            as = "";
        } else {
            if (toLanguage != LanguageEnglish) {
                mUniStr = "";

                mToLanguage = toLanguage;
                mKeyboardType = fromKeyboardType;
                // Computed once per call, so each handler adds its offsets to the same base.
                mUnicodeOffset = unicodeOffset(toLanguage);

                // If it is transliteration keyboard, treat it as phonetic keyboard
                if (fromKeyboardType == KeyboardTransliteration) {
                    mKeyboardType = KeyboardPhonetic;
                }

                len = as.length();
                ci = 0;
                // Reset here so an instance reused for a later conversion starts from an empty
                // buffer.
                mUniStr = "";
                while (ci < len) {
                    // Must be reset for every token; otherwise a rejection from an earlier token
                    // would make this one append its Latin text too.
                    mIsHandled = true;
                    sh = as.codePointAt(ci);
                    // Code points from 256 upward are copied as they are, so text that is already
                    // in Indic script passes through untouched.
                    if (sh >= 256) {
                        mUniStr = mUniStr.concat(codePointToString(sh));
                        ci += 1;
                        continue;
                    }

                    // Below 256, only ASCII '0'..'9' count as decimal digits, so handleSankhye
                    // always receives one of those. For example, '7' becomes 0xC80 + 0x6d =
                    // U+0CED.
                    if (Character.isDigit(as.codePointAt(ci))) {
                        handleSankhye(sh);
                        ci += 1;
                        continue;
                    }

                    // Only U+0020 and U+00A0 pass this test in this range. Tabs and newlines still
                    // come out unchanged, because findChar finds no token for them and the
                    // empty-match branch copies them.
                    if (Character.isSpaceChar(as.codePointAt(ci))) {
                        mUniStr = mUniStr.concat(codePointToString(sh));
                        ci += 1;
                        continue;
                    }

                    ch = "";
                    // A two-character window lets findChar prefer a two-letter token such as "kh"
                    // over "k". The one-character branch covers the last input character.
                    if (as.length() >= ci + 2) {
                        ch = findChar(as.substring(ci, ci + 2));
                    } else if (as.length() >= ci + 1) {
                        ch = findChar(as.substring(ci, ci + 1));
                    } else {
                        ch = "";
                    }
                    // No token matched, e.g. "." or "?", so the single char is copied verbatim and
                    // the scan advances by one.
                    if (ch.length() == 0) {
                        mUniStr = mUniStr.concat(codePointToString(as.codePointAt(ci)));
                        ci += 1;
                    } else {
                        // Advances by 1 or 2, the length of the token actually matched rather than
                        // the length of the window.
                        ci += ch.length();

                        charToUnichar(ch);
                        // Examples of rejection: a repeated "x" or "X" on the phonetic keyboards,
                        // a third "f" in a row, or an "F" with no consonant before it on the KPRao
                        // keyboard.
                        if (!mIsHandled) {
                            mUniStr = mUniStr.concat(ch);
                        }
                    }
                }

                // Runs once over the finished buffer, so replacements apply to passed-through text
                // as well as to generated text.
                normalize(toLanguage);

                as = mUniStr;
            }
        }

        return as;
    }

    /**
     * Returns the longest prefix of ach found in the active keyboard's list, or "" if there is
     * none. On the phonetic keyboard, "kh" is returned whole and "ka" shrinks to "k". For "q."
     * nothing matches: "q." is chopped to "q", then to "", and the length check stops the loop.
     */
    String findChar(String ach) {
        int pos;
        int i, len;

        len = ach.length();
        // Starts at 2 to match the caller's maximum window. The i <= len guard skips a step when
        // ach is already shorter than i.
        for (i = 2; i >= 0; i--) {
            if (ach.length() == 0) {
                break;
            } else if (i <= len) {
                pos = -1;
                if (mKeyboardType == KeyboardPhonetic || mKeyboardType == KeyboardPhonetic2) {
                    pos = mPhoneticAksharamaale.indexOf(ach);
                } else if (mKeyboardType == KeyboardKannada) {
                    pos = mKPRaoAksharamaale.indexOf(ach);
                }
                if (pos >= 0) {
                    break;
                }
                // Drops the last char and retries one size smaller.
                ach = chop(ach, 1);
            }
        }
        return ach;
    }

    /**
     * null and "" are returned as they are. It removes chars, not code points, which suffices here
     * because the handlers only trim BMP characters.
     */
    private static String chop(String str, int n) {
        if (str == null || str.length() == 0) {
            return str;
        } else {
            return str.substring(0, str.length() - n);
        }
    }

    /**
     * Maps '0'..'9' to the script digits at base + 0x66..0x6f, e.g. '0' gives U+0CE6. Any other
     * value matches no case and appends nothing.
     */
    void handleSankhye(int anum) {
        switch (anum - '0') {
            case 0:
                mUniStr = mUniStr.concat(codePointToString(mUnicodeOffset + 0x66));
                break;
            case 1:
                mUniStr = mUniStr.concat(codePointToString(mUnicodeOffset + 0x67));
                break;
            case 2:
                mUniStr = mUniStr.concat(codePointToString(mUnicodeOffset + 0x68));
                break;
            case 3:
                mUniStr = mUniStr.concat(codePointToString(mUnicodeOffset + 0x69));
                break;
            case 4:
                mUniStr = mUniStr.concat(codePointToString(mUnicodeOffset + 0x6a));
                break;
            case 5:
                mUniStr = mUniStr.concat(codePointToString(mUnicodeOffset + 0x6b));
                break;
            case 6:
                mUniStr = mUniStr.concat(codePointToString(mUnicodeOffset + 0x6c));
                break;
            case 7:
                mUniStr = mUniStr.concat(codePointToString(mUnicodeOffset + 0x6d));
                break;
            case 8:
                mUniStr = mUniStr.concat(codePointToString(mUnicodeOffset + 0x6e));
                break;
            case 9:
                mUniStr = mUniStr.concat(codePointToString(mUnicodeOffset + 0x6f));
                break;
        }
    }

    /**
     * The three keyboards differ in who adds the virama. The phonetic keyboard appends it after
     * every consonant and lets a following vowel remove it. The KPRao and second phonetic
     * keyboards leave consonants bare and judge vowels by the previous code point.
     */
    void charToUnichar(String acurrch) {
        int pos;
        if (mKeyboardType == KeyboardPhonetic) {
            // Phonetic keyboard
            pos = mPhoneticAksharamaale.indexOf(acurrch);

            // Example "ki": "k" appends U+0C95 and a virama U+0CCD. "i" finds the trailing virama,
            // removes it, and appends the sign U+0CBF, giving U+0C95 U+0CBF.
            if (pos >= 0 && pos < OttuPhoneticSwaragalu) {
                int VIRAMA = mUnicodeOffset + 0x4d;
                boolean vowelSignOnly = false;

                // ZWJ is checked before the virama because "kX" leaves a virama followed by ZWJ.
                // Both are stripped, so a vowel typed next still becomes a sign on the consonant.
                if (mUniStr.endsWith(codePointToString(0x200d))) {
                    mUniStr = chop(mUniStr, 1);
                    vowelSignOnly = true;
                }
                if (mUniStr.endsWith(codePointToString(VIRAMA))) {
                    mUniStr = chop(mUniStr, 1);
                    vowelSignOnly = true;
                }

                handleSwara(pos, vowelSignOnly); // swara
            } else if (pos >= OttuPhoneticSwaragalu && pos < OttuPhoneticVyanjanagalu) {
                // Without a following vowel the virama stays, so "kk" gives U+0C95 U+0CCD U+0C95
                // U+0CCD, a conjunct.
                handleVyanjana(pos); // vyanjana
                mUniStr = mUniStr.concat(codePointToString(mUnicodeOffset + 0x4d));
            } else if (pos >= OttuPhoneticVyanjanagalu && pos < OttuPhoneticSpecialChars) {
                // Only "x" (65) and "X" (66) fall in this band.
                handleSpecialChar(pos); // special characters zwj, zwnj
            }
        } else if (mKeyboardType == KeyboardKannada) {
            // Kannada keyboard
            pos = mKPRaoAksharamaale.indexOf(acurrch);

            // Shifts the list index onto the KPR_ constant range; a miss stays -1 and fails both
            // range tests.
            if (pos >= 0) {
                pos += OttuPhoneticSpecialChars;
            }
            if (pos >= OttuPhoneticSpecialChars && pos < OttuKPRaoSwaragalu) {
                int prevCh;

                // With an empty buffer the base itself is used; it lies below the consonant range,
                // so the vowel comes out as an independent letter.
                if (mUniStr.length() == 0) {
                    prevCh = mUnicodeOffset;
                } else {
                    prevCh = mUniStr.codePointAt(mUniStr.length() - 1);
                }

                boolean vowelSignOnly;
                // The range is U+0C95..U+0CB9, the consonants. Example "ka": "k" appends bare
                // U+0C95, then "a" sees a consonant and handleSwara appends the sign U+0CBE.
                if (prevCh > mUnicodeOffset + 0x14 && prevCh <= mUnicodeOffset + 0x39) {
                    vowelSignOnly = true;                            // swara-as-maatra
                } else {
                    vowelSignOnly = false;                           // regular swara
                }
                handleSwara(pos, vowelSignOnly);
            } else if (pos >= OttuKPRaoSwaragalu && pos <= OttuKPRaoVyanjanagalu) {
                // The upper bound is inclusive so that KPR_X (120) is handled as well.
                handleVyanjana(pos);
            }
        } else if (mKeyboardType == KeyboardPhonetic2) {
            // Ottu phonetic keyboard
            pos = mPhoneticAksharamaale.indexOf(acurrch);

            // Uses the same ZWJ and virama stripping as the first phonetic branch. Here consonants
            // get no virama, though, so the previous-character tests below usually decide between
            // sign and letter.
            if (pos >= 0 && pos < OttuPhoneticSwaragalu) {
                int VIRAMA = mUnicodeOffset + 0x4d;
                boolean vowelSignOnly = false;

                if (mUniStr.endsWith(codePointToString(0x200d))) {
                    mUniStr = chop(mUniStr, 1);
                    vowelSignOnly = true;
                }
                if (mUniStr.endsWith(codePointToString(VIRAMA))) {
                    mUniStr = chop(mUniStr, 1);
                    vowelSignOnly = true;
                }
                // 0 stands in for an empty buffer and fails every range test, so a vowel at the
                // start becomes an independent letter.
                int prevCh=0;
                if (mUniStr.length() != 0) {
                    prevCh = mUniStr.codePointAt(mUniStr.length() - 1);
                }
                // The condition accepts a consonant, U+0CDE (which can arrive through pass-through
                // input) or a leftover virama as a base for a sign.
                if ((prevCh > mUnicodeOffset + 0x14 && prevCh <= mUnicodeOffset + 0x39) ||
                    (prevCh == mUnicodeOffset + 0x5e) ||
                    (prevCh == mUnicodeOffset + 0x4d)) {// swara-as-maatra
                    vowelSignOnly = true;
                }
                // A vowel typed after a vowel sign replaces it. For example, "kie" gives U+0C95
                // U+0CBF and then "e" removes U+0CBF and appends U+0CC6.
                if (prevCh >= mUnicodeOffset + 0x3e && prevCh <= mUnicodeOffset + 0x4c) {
                    // previous character is a vowel sign
                    vowelSignOnly = true;
                    String H = "H";
                    String M = "M"; // AnusvaraM
                    // H and M keep the existing sign and add visarga or anusvara after it instead
                    // of replacing it.
                    if (!acurrch.equals(H) && !acurrch.equals(M)) {
                        mUniStr = chop(mUniStr, 1);
                    }
                }
                handleSwara(pos, vowelSignOnly); // swara
            } else if (pos >= OttuPhoneticSwaragalu && pos < OttuPhoneticVyanjanagalu) {
                handleVyanjana(pos); // vyanjana
            } else if (pos >= OttuPhoneticVyanjanagalu && pos < OttuPhoneticSpecialChars) {
                handleSpecialChar(pos); // special characters zwj, zwnj
            }
        }
    }

    /**
     * Picks an independent vowel at base + 5..0x14 or a dependent sign at base + 0x3e..0x4c. For
     * example, "i" gives U+0C87 alone and U+0CBF after a consonant. Phonetic and KPRao labels
     * share cases because their index ranges do not overlap.
     */
    void handleSwara(int idx, boolean vowelSignOnly) {
        switch (idx) {
            case a:
            case KPR_a:
                // On the phonetic keyboards the consonant already carries this vowel, so nothing is
                // appended.
                if (vowelSignOnly && (mKeyboardType == KeyboardPhonetic || mKeyboardType == KeyboardPhonetic2)) {
                    // the inherent vowel of the consonant is kept
                } else if (vowelSignOnly && mKeyboardType == KeyboardKannada) {
                    // On the KPRao keyboard, "a" after a consonant appends the same sign as "A",
                    // U+0CBE.
                    mUniStr = mUniStr.concat(codePointToString(mUnicodeOffset + 0x3e));
                } else {
                    mUniStr = mUniStr.concat(codePointToString(mUnicodeOffset + 5));
                }
                break;

            // "aa" and "A" are alternative spellings of one vowel; the same holds for "ee"/"I",
            // "oo"/"U" and "au"/"ou" below.
            case aa:
            case A:
            case KPR_A:
                if (vowelSignOnly) {
                    mUniStr = mUniStr.concat(codePointToString(mUnicodeOffset + 0x3e));
                } else {
                    mUniStr = mUniStr.concat(codePointToString(mUnicodeOffset + 6));
                }
                break;

            case i:
            case KPR_i:
                if (vowelSignOnly) {
                    mUniStr = mUniStr.concat(codePointToString(mUnicodeOffset + 0x3f));
                } else {
                    mUniStr = mUniStr.concat(codePointToString(mUnicodeOffset + 7));
                }
                break;
            case I:
            case ee:
            case KPR_I:
                if (vowelSignOnly) {
                    mUniStr = mUniStr.concat(codePointToString(mUnicodeOffset + 0x40));
                } else {
                    mUniStr = mUniStr.concat(codePointToString(mUnicodeOffset + 8));
                }
                break;

            case u:
            case KPR_u:
                if (vowelSignOnly) {
                    mUniStr = mUniStr.concat(codePointToString(mUnicodeOffset + 0x41));
                } else {
                    mUniStr = mUniStr.concat(codePointToString(mUnicodeOffset + 9));
                }
                break;

            case U:
            case oo:
            case KPR_U:
                if (vowelSignOnly) {
                    mUniStr = mUniStr.concat(codePointToString(mUnicodeOffset + 0x42));
                } else {
                    mUniStr = mUniStr.concat(codePointToString(mUnicodeOffset + 0x0a));
                }
                break;

            case R:
            case KPR_R:
                if (vowelSignOnly) {
                    mUniStr = mUniStr.concat(codePointToString(mUnicodeOffset + 0x43));
                } else {
                    mUniStr = mUniStr.concat(codePointToString(mUnicodeOffset + 0x0b));
                }
                break;

            case e:
            case KPR_e:
                if (vowelSignOnly) {
                    // For a Hindi target, "e" and "o" use the next offset up, e.g. base + 0x0f
                    // instead of base + 0x0e.
                    if (mToLanguage == LanguageHindi) {
                        mUniStr = mUniStr.concat(codePointToString(mUnicodeOffset + 0x47));
                    } else {
                        mUniStr = mUniStr.concat(codePointToString(mUnicodeOffset + 0x46));
                    }
                } else {
                    if (mToLanguage == LanguageHindi) {
                        mUniStr = mUniStr.concat(codePointToString(mUnicodeOffset + 0x0f));
                    } else {
                        mUniStr = mUniStr.concat(codePointToString(mUnicodeOffset + 0x0e));
                    }
                }
                break;

            case E:
            case KPR_E:
                if (vowelSignOnly) {
                    if (mToLanguage == LanguageHindi) {
                        mUniStr = mUniStr.concat(codePointToString(mUnicodeOffset + 0x45));
                    } else {
                        mUniStr = mUniStr.concat(codePointToString(mUnicodeOffset + 0x47));
                    }
                } else {
                    if (mToLanguage == LanguageHindi) {
                        mUniStr = mUniStr.concat(codePointToString(mUnicodeOffset + 0x45));
                    } else {
                        mUniStr = mUniStr.concat(codePointToString(mUnicodeOffset + 0x0f));
                    }
                }
                break;

            case ai:
            case KPR_Y:
                if (vowelSignOnly) {
                    mUniStr = mUniStr.concat(codePointToString(mUnicodeOffset + 0x48));
                } else {
                    mUniStr = mUniStr.concat(codePointToString(mUnicodeOffset + 0x10));
                }
                break;

            case o:
            case KPR_o:
                if (vowelSignOnly) {
                    if (mToLanguage == LanguageHindi) {
                        mUniStr = mUniStr.concat(codePointToString(mUnicodeOffset + 0x4b));
                    } else {
                        mUniStr = mUniStr.concat(codePointToString(mUnicodeOffset + 0x4a));
                    }
                } else {
                    if (mToLanguage == LanguageHindi) {
                        mUniStr = mUniStr.concat(codePointToString(mUnicodeOffset + 0x13));
                    } else {
                        mUniStr = mUniStr.concat(codePointToString(mUnicodeOffset + 0x12));
                    }
                }
                break;

            // For a Hindi target, both the letter and the sign forms use base + 1.
            case O:
            case KPR_O:
                if (vowelSignOnly) {
                    if (mToLanguage == LanguageHindi) {
                        mUniStr = mUniStr.concat(codePointToString(mUnicodeOffset + 1));
                    } else {
                        mUniStr = mUniStr.concat(codePointToString(mUnicodeOffset + 0x4b));
                    }
                } else {
                    if (mToLanguage == LanguageHindi) {
                        mUniStr = mUniStr.concat(codePointToString(mUnicodeOffset + 1));
                    } else {
                        mUniStr = mUniStr.concat(codePointToString(mUnicodeOffset + 0x13));
                    }
                }
                break;

            case au:
            case ou:
            case KPR_V:
                if (vowelSignOnly) {
                    mUniStr = mUniStr.concat(codePointToString(mUnicodeOffset + 0x4c));
                } else {
                    mUniStr = mUniStr.concat(codePointToString(mUnicodeOffset + 0x14));
                }
                break;

            // Anusvara and visarga ignore vowelSignOnly and are always appended after whatever
            // precedes them.
            case M:
            case KPR_M:
                mUniStr = mUniStr.concat(codePointToString(mUnicodeOffset + 2));
                break;
            case H:
            case KPR_H:
                mUniStr = mUniStr.concat(codePointToString(mUnicodeOffset + 3));
                break;
            // Marks the token as unhandled so that its Latin text is appended.
            default:
                mIsHandled = false;
                break;
        }
    }

    /**
     * Consonant tokens map to base + 0x15..0x39, e.g. "g" gives U+0C97. A few KPRao tokens act as
     * modifiers instead, and for those the Latin letter no longer matches the case name, e.g. "q"
     * maps to base + 0x1f.
     */
    void handleVyanjana(int idx) {
        switch (idx) {
            case k:
            case KPR_k:
                mUniStr = mUniStr.concat(codePointToString(mUnicodeOffset + 0x15));
                break;
            case kh:
            case K:
            case KPR_K:
                mUniStr = mUniStr.concat(codePointToString(mUnicodeOffset + 0x16));
                break;
            case g:
            case KPR_g:
                mUniStr = mUniStr.concat(codePointToString(mUnicodeOffset + 0x17));
                break;
            case gh:
            case G:
            case KPR_G:
                mUniStr = mUniStr.concat(codePointToString(mUnicodeOffset + 0x18));
                break;
            case Z:
            case KPR_Z:
                mUniStr = mUniStr.concat(codePointToString(mUnicodeOffset + 0x19));
                break;
            case c:
            case ch:
            case KPR_c:
                mUniStr = mUniStr.concat(codePointToString(mUnicodeOffset + 0x1a));
                break;
            case C:
            case KPR_C:
                mUniStr = mUniStr.concat(codePointToString(mUnicodeOffset + 0x1b));
                break;
            case j:
            case KPR_j:
                mUniStr = mUniStr.concat(codePointToString(mUnicodeOffset + 0x1c));
                break;
            case jh:
            case J:
            case KPR_J:
                mUniStr = mUniStr.concat(codePointToString(mUnicodeOffset + 0x1d));
                break;
            case z:
            case KPR_z:
                mUniStr = mUniStr.concat(codePointToString(mUnicodeOffset + 0x1e));
                break;
            case T:
            case KPR_q:
                mUniStr = mUniStr.concat(codePointToString(mUnicodeOffset + 0x1f));
                break;
            case Th:
            case KPR_Q:
                mUniStr = mUniStr.concat(codePointToString(mUnicodeOffset + 0x20));
                break;
            case D:
            case KPR_w:
                mUniStr = mUniStr.concat(codePointToString(mUnicodeOffset + 0x21));
                break;
            case Dh:
            case KPR_W:
                mUniStr = mUniStr.concat(codePointToString(mUnicodeOffset + 0x22));
                break;
            case N:
            case KPR_N:
                mUniStr = mUniStr.concat(codePointToString(mUnicodeOffset + 0x23));
                break;
            case t:
            case KPR_t:
                mUniStr = mUniStr.concat(codePointToString(mUnicodeOffset + 0x24));
                break;
            case th:
            case KPR_T:
                mUniStr = mUniStr.concat(codePointToString(mUnicodeOffset + 0x25));
                break;
            case d:
            case KPR_d:
                mUniStr = mUniStr.concat(codePointToString(mUnicodeOffset + 0x26));
                break;
            case dh:
            case KPR_D:
                mUniStr = mUniStr.concat(codePointToString(mUnicodeOffset + 0x27));
                break;
            case n:
            case KPR_n:
                // For a Tamil target, "n" uses base + 0x29; "nz" always uses base + 0x28.
                if (mToLanguage == LanguageTamil) {
                    mUniStr = mUniStr.concat(codePointToString(mUnicodeOffset + 0x29));
                } else {
                    mUniStr = mUniStr.concat(codePointToString(mUnicodeOffset + 0x28));
                }
                break;
            case nz:
                mUniStr = mUniStr.concat(codePointToString(mUnicodeOffset + 0x28));
                break;
            case p:
            case KPR_p:
                mUniStr = mUniStr.concat(codePointToString(mUnicodeOffset + 0x2a));
                break;
            // On the second phonetic keyboard, "f" only adds a virama if none is already present,
            // e.g. "kfk" gives U+0C95 U+0CCD U+0C95. On the first phonetic keyboard it appends
            // U+0CAA, and charToUnichar then adds the virama.
            case f:
                if (mKeyboardType == KeyboardPhonetic2) {
                    if (!mUniStr.endsWith(codePointToString(mUnicodeOffset + 0x4d)))
                        mUniStr = mUniStr.concat(codePointToString(mUnicodeOffset + 0x4d));
                } else if (mKeyboardType == KeyboardPhonetic) {
                        mUniStr = mUniStr.concat(codePointToString(mUnicodeOffset + 0x2a));
                }
                break;
            case ph:
            case P:
            case KPR_P:
                mUniStr = mUniStr.concat(codePointToString(mUnicodeOffset + 0x2b));
                break;
            case b:
            case KPR_b:
                mUniStr = mUniStr.concat(codePointToString(mUnicodeOffset + 0x2c));
                break;
            case bh:
            case B:
            case KPR_B:
                mUniStr = mUniStr.concat(codePointToString(mUnicodeOffset + 0x2d));
                break;
            case m:
            case KPR_m:
                mUniStr = mUniStr.concat(codePointToString(mUnicodeOffset + 0x2e));
                break;
            case y:
            case KPR_y:
                mUniStr = mUniStr.concat(codePointToString(mUnicodeOffset + 0x2f));
                break;
            case r:
            case KPR_r:
                mUniStr = mUniStr.concat(codePointToString(mUnicodeOffset + 0x30));
                break;
            case rz:
            case KPR_rz:
                mUniStr = mUniStr.concat(codePointToString(mUnicodeOffset + 0x31));
                break;
            case l:
            case KPR_l:
                mUniStr = mUniStr.concat(codePointToString(mUnicodeOffset + 0x32));
                break;
            case v:
            case w:
            case KPR_v:
                mUniStr = mUniStr.concat(codePointToString(mUnicodeOffset + 0x35));
                break;
            case sh:
            case S:
            case KPR_S:
                mUniStr = mUniStr.concat(codePointToString(mUnicodeOffset + 0x36));
                break;
            case Sh:
            case KPR_x:
                mUniStr = mUniStr.concat(codePointToString(mUnicodeOffset + 0x37));
                break;
            case s:
            case KPR_s:
                mUniStr = mUniStr.concat(codePointToString(mUnicodeOffset + 0x38));
                break;
            case h:
            case KPR_h:
                mUniStr = mUniStr.concat(codePointToString(mUnicodeOffset + 0x39));
                break;
            case L:
            case KPR_L:
                mUniStr = mUniStr.concat(codePointToString(mUnicodeOffset + 0x33));
                break;
            case Lz:
            case KPR_Lz:
                mUniStr = mUniStr.concat(codePointToString(mUnicodeOffset + 0x34));
                break;
            // Repeated "f" steps through states: the first adds a virama, the second adds ZWNJ,
            // and the third is rejected and appended as "f". Example "kff": U+0C95 U+0CCD U+200C.
            case KPR_f:
                if (mUniStr.endsWith(codePointToString(0x200c))) {
                    mIsHandled = false;
                } else {
                    if (mUniStr.endsWith(codePointToString(mUnicodeOffset + 0x4d))) {
                        mUniStr = mUniStr.concat(codePointToString(0x200c));
                    } else {
                        mUniStr = mUniStr.concat(codePointToString(mUnicodeOffset + 0x4d));
                    }
                    mIsHandled = true;
                }
                break;
            case KPR_F:
                // arkaavattu: insert ra + virama before the last consonant
                if (mUniStr.length() != 0) {
                    // With an empty buffer nothing is appended and the token stays handled, so "F"
                    // vanishes.
                    int i = mUniStr.length() - 1, pos = -1;
                    int lastCh = mUniStr.codePointAt(i);
                    // Only for a Kannada target: a final ra followed by "F" gains virama, ZWJ and
                    // ya, giving U+0CB0 U+0CCD U+200D U+0CAF.
                    if (mToLanguage == LanguageKannada &&
                        lastCh == mUnicodeOffset + 0x30) {
                        mUniStr = mUniStr.concat(codePointToString(mUnicodeOffset + 0x4d));
                        mUniStr = mUniStr.concat(codePointToString(0x200d));
                        mUniStr = mUniStr.concat(codePointToString(mUnicodeOffset + 0x2f));
                    } else {
                        // pos is how many chars before the last one to insert: 0 when the last
                        // char is a consonant, 1 when it is a sign that follows a consonant.
                        if (lastCh > mUnicodeOffset + 0x14 && lastCh <= mUnicodeOffset + 0x39) {
                            // last character is a consonant
                            pos = 0;
                        } else if (lastCh > mUnicodeOffset + 0x3d && lastCh <= mUnicodeOffset + 0x4c) {
                            // last character is a vowel sign after a consonant
                            pos = 1;
                        }
                        if (pos >= 0) {
                            String arkaavattu = "";
                            arkaavattu = arkaavattu.concat(codePointToString(mUnicodeOffset + 0x30));
                            arkaavattu = arkaavattu.concat(codePointToString(mUnicodeOffset + 0x4d));
                            StringBuilder t = new StringBuilder();
                            t = t.append(mUniStr);
                            // Example "kiF": buffer U+0C95 U+0CBF, i = 1 and pos = 1, so U+0CB0
                            // U+0CCD goes in at index 0, giving U+0CB0 U+0CCD U+0C95 U+0CBF.
                            mUniStr = t.insert(i - pos, arkaavattu).toString();
                        } else {
                            // Anything else before "F", such as an independent vowel or a digit,
                            // rejects it, and "F" is appended literally.
                            mIsHandled = false;
                            break;
                        }
                    }
                }
                break;
            // Unlike handleSpecialChar, this appends ZWJ even when the buffer already ends with
            // one.
            case KPR_X:
                mUniStr = mUniStr.concat(codePointToString(0x200d));
                break;
        }
    }

    /**
     * A joiner is appended only once in a row; a repeat clears mIsHandled, so "xx" gives U+200C
     * followed by a literal "x".
     */
    void handleSpecialChar(int idx) {
        switch (idx) {
            case ZWNJ:
                if (!mUniStr.endsWith(codePointToString(0x200c))) {
                    mUniStr = mUniStr.concat(codePointToString(0x200c));
                    break;
                }
                mIsHandled = false;
                break;
            case ZWJ:
                if (!mUniStr.endsWith(codePointToString(0x200d))) {
                    mUniStr = mUniStr.concat(codePointToString(0x200d));
                    break;
                }
                mIsHandled = false;
                break;
        }
    }

    /**
     * Each call to String.replace rewrites every occurrence throughout the buffer. Cases 2 and 8,
     * and any other value, leave it unchanged.
     */
    void normalize(int toLanguage) {
            switch (toLanguage) {
                // "Lz" produces base + 0x34 = U+0CB4 during conversion, and this step turns it
                // into U+0CDE.
                case 0: // Kannada
                    mUniStr = mUniStr.replace(codePointToString(0xcb4), codePointToString(0xcde));
                    break;
                case 1: // Telugu
                    mUniStr = mUniStr.replace(codePointToString(0xc34), codePointToString(0xc33));
                    break;
                // The four calls are independent because no replacement target is the source of a
                // later call.
                case 3: // Oriya
                    mUniStr = mUniStr.replace(codePointToString(0xb0e), codePointToString(0xb0f));
                    mUniStr = mUniStr.replace(codePointToString(0xb12), codePointToString(0xb13));
                    mUniStr = mUniStr.replace(codePointToString(0xb4a), codePointToString(0xb4b));
                    mUniStr = mUniStr.replace(codePointToString(0xb46), codePointToString(0xb47));
                    break;
                case 4: // Hindi
                    mUniStr = mUniStr.replace(codePointToString(0x90e), codePointToString(0x90f));
                    mUniStr = mUniStr.replace(codePointToString(0x912), codePointToString(0x913));
                    mUniStr = mUniStr.replace(codePointToString(0x94a), codePointToString(0x94b));
                    mUniStr = mUniStr.replace(codePointToString(0x946), codePointToString(0x947));
                    break;
                case 5: // Gujarathi
                    mUniStr = mUniStr.replace(codePointToString(0xa8e), codePointToString(0xa8f));
                    mUniStr = mUniStr.replace(codePointToString(0xaca), codePointToString(0xacb));
                    mUniStr = mUniStr.replace(codePointToString(0xa92), codePointToString(0xa93));
                    mUniStr = mUniStr.replace(codePointToString(0xac6), codePointToString(0xac7));
                    mUniStr = mUniStr.replace(codePointToString(0xab4), codePointToString(0xab3));
                    break;
                // Two sources, U+09B3 and U+09B4, both collapse to U+09B2.
                case 6: // Bengali
                    mUniStr = mUniStr.replace(codePointToString(0x98e), codePointToString(0x98f));
                    mUniStr = mUniStr.replace(codePointToString(0x992), codePointToString(0x993));
                    mUniStr = mUniStr.replace(codePointToString(0x9ca), codePointToString(0x9cb));
                    mUniStr = mUniStr.replace(codePointToString(0x9c6), codePointToString(0x9c7));
                    mUniStr = mUniStr.replace(codePointToString(0x9b3), codePointToString(0x9b2));
                    mUniStr = mUniStr.replace(codePointToString(0x9b4), codePointToString(0x9b2));
                    mUniStr = mUniStr.replace(codePointToString(0x9b5), codePointToString(0x9ac));
                    break;
                case 7: // Gurumukhi
                    mUniStr = mUniStr.replace(codePointToString(0xa0e), codePointToString(0xa0f));
                    mUniStr = mUniStr.replace(codePointToString(0xa46), codePointToString(0xa47));
                    mUniStr = mUniStr.replace(codePointToString(0xa12), codePointToString(0xa13));
                    mUniStr = mUniStr.replace(codePointToString(0xa4a), codePointToString(0xa4b));
                    mUniStr = mUniStr.replace(codePointToString(0xa0b), codePointToString(0xa5c));
                    mUniStr = mUniStr.replace(codePointToString(0xa37), codePointToString(0xa36));
                    mUniStr = mUniStr.replace(codePointToString(0xa03), codePointToString(0xa39));
                    mUniStr = mUniStr.replace(codePointToString(0xa34), codePointToString(0xa33));
                    break;
                default:
                    break;
            }
    }

    /**
     * @param in input string typed on the given keyboard
     * @return output unicode string
     */
    public static String toUnicode(String in, int lang, int keyboard) {
        // A new instance per call keeps one conversion's buffer and flags from leaking into
        // another.
        return new KannadaUnicode().ansiToUnicode(in, lang, keyboard);
    }

    /**
     * @param in input string typed on the KPRao keyboard
     * @return output unicode string in kannada script
     */
    public static String toKannadaKPRaoUnicode(String in) {
        // The KPRao token list and rules apply, with Kannada as the target.
        return new KannadaUnicode().ansiToUnicode(in, LanguageKannada, KeyboardKannada);
    }

    /**
     * @param in input string typed on the given keyboard
     * @return output unicode string in kannada script
     */
    public static String toKannada(String in, int keyboard) {
        // Passing KeyboardTransliteration behaves exactly like KeyboardPhonetic.
        return new KannadaUnicode().ansiToUnicode(in, LanguageKannada, keyboard);
    }

}
