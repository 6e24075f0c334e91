package unnamed;

import java.io.IOException;
import java.io.Reader;

/**
 * Splits a path into tokens. charTypes gives, for each character below 128, the token type it
 * starts: WORD for name characters, SPACE for white space, QUOTE for quotes, otherwise the
 * character itself as a one-character token. Characters from 128 up are name characters.
 */
final class PathTokenizer {
	/** Token type of the end of the input */
	static final int END = -1;
	/** Token type of a name; stringValue holds it */
	static final int WORD = -3;
	/** Token type of a quoted string; stringValue holds it without the quotes */
	static final int QUOTE = -4;
	static final int SPACE = -5;

	final int[] charTypes = new int[128];
	int tokenType;
	String stringValue;

	private final Reader in;
	private int pushedBack = -2;

	PathTokenizer (Reader in) {
		this.in = in;
		for (int c = 0; c < charTypes.length; c++) {
			charTypes[c] = c <= ' ' ? SPACE : c;
		}
		wordChars ('a', 'z');
		wordChars ('A', 'Z');
		wordChars ('0', '9');
		wordChars ('.', '.');
		wordChars ('-', '-');
		charTypes['\''] = QUOTE;
		charTypes['"'] = QUOTE;
	}

	void wordChars (int low, int high) {
		for (int c = low; c <= high; c++) {
			charTypes[c] = WORD;
		}
	}

	private int read () throws IOException {
		int c = pushedBack;
		pushedBack = -2;
		return c != -2 ? c : in.read ();
	}

	private int type (int c) {
		return c < 0 ? END : c < charTypes.length ? charTypes[c] : WORD;
	}

	/**
	 * Reads the next token and returns its type, also kept in tokenType.
	 */
	int nextToken () throws IOException {
		int c = read ();
		while (type (c) == SPACE) {
			c = read ();
		}
		int t = type (c);
		stringValue = null;
		if (t == WORD) {
			StringBuffer b = new StringBuffer ();
			while (type (c) == WORD) {
				b.append ((char) c);
				c = read ();
			}
			pushedBack = c;
			stringValue = b.toString ();
		}
		else if (t == QUOTE) {
			// An unclosed quote runs to the end of the input.
			StringBuffer b = new StringBuffer ();
			int quote = c;
			while ((c = read ()) >= 0 && c != quote) {
				b.append ((char) c);
			}
			stringValue = b.toString ();
		}
		return tokenType = t;
	}

	/**
	 * Describes the current token, for error messages.
	 */
	public String toString () {
		switch (tokenType) {
			case END: return "end of expression";
			case WORD: return stringValue;
			case QUOTE: return "'" + stringValue + "'";
			default: return "'" + (char) tokenType + "'";
		}
	}
}
