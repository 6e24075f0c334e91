package unnamed;

/**
 * Exception thrown when a path given to {@link XPath#compile(String)} is not valid.
 */
public class XPathSyntaxException extends WatchMeException {

	XPathSyntaxException (XPath xpath, String msg, PathTokenizer tokens, String expected) {
		super (xpath + " " + msg + " got " + tokens + " instead of expected " + expected);
	}

	XPathSyntaxException (XPath xpath, Exception cause) {
		super (xpath.toString (), cause);
	}
}
