/*
 * Reads the input one char at a time and asks pinyin4j for its toneless readings, with ü written
 * as v. A char with a reading becomes a PINYIN token; chars without one build up in a buffer. That
 * buffer becomes a single LATIN token before the next PINYIN token and again at the end. Example:
 * "a中b" gives LATIN "a", PINYIN "中"→"zhong", LATIN "b".
 */
package unnamed;

import java.util.ArrayList;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Splits a text into tokens: each Chinese character with its pinyin (pinyin4j), and the runs of
 * other characters as they are.
 */
public final class HanziToPinyin {

	public static class Token {
		public static final int LATIN = 1;
		public static final int PINYIN = 2;

		public int type;
		public String source;
		public String target;

		public Token(int type, String source, String target) {
			this.type = type;
			this.source = source;
			this.target = target;
		}
	}

	/**
	 * Created on the first getInstance call and then reused, so every caller shares one format.
	 */
	private static HanziToPinyin instance = null;

	private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

	public static HanziToPinyin getInstance() {
		if (instance == null) {
			instance = new HanziToPinyin();
		}
		return instance;
	}

	private HanziToPinyin() {
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public ArrayList<Token> get(String input) {
		ArrayList<Token> tokens = new ArrayList<Token>();
		StringBuilder other = new StringBuilder();
		for (int i = 0; i < input.length(); i++) {
			char c = input.charAt(i);
			String[] pinyin = null;
			try {
				// On a format exception pinyin stays null, so the char is treated like any other
				// non-Chinese char.
				pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				Log2.log("HanziToPinyin", e.toString());
			}
			if (pinyin == null || pinyin.length == 0) {
				other.append(c);
				continue;
			}
			if (other.length() > 0) {
				tokens.add(new Token(Token.LATIN, other.toString(), other.toString()));
				other.setLength(0);
			}
			// A char with several readings keeps only the first reading pinyin4j returns.
			tokens.add(new Token(Token.PINYIN, String.valueOf(c), pinyin[0]));
		}
		if (other.length() > 0) {
			tokens.add(new Token(Token.LATIN, other.toString(), other.toString()));
		}
		return tokens;
	}
}
