package unnamed;

/**
 * Exception thrown when text read as XML is not what was expected.
 */
public class XPathException extends WatchMeException {

	/**
	 * @param source    what was being read
	 * @param line      line number
	 * @param lastChar  the last character read
	 * @param text      the text read last
	 * @param msg       what is wrong
	 */
	XPathException (String source, int line, char lastChar, String text, String msg) {
		super (source + "(" + line + "): " + msg + " (last character read '" + lastChar + "' in \"" + text + "\")");
	}
}
