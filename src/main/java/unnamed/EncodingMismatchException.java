package unnamed;

/**
 * Exception thrown when a declared encoding does not match the expected one.
 * It is a subclass of {@link XPathException XPathException}.
 *
 */
public final class EncodingMismatchException extends XPathException {

	/** Declared encoding */
	String encodingName;

	EncodingMismatchException (String message, String enc, String expected) {
		// enc must be non-empty, as its last character is passed on; the message reads "encoding
		// 'X' declared instead of ... Y as expected".
		super (
			message,
			0,
			enc.charAt (enc.length()-1),
			enc,
			new StringBuffer ("encoding '")
				.append (enc)
				.append ("' declared instead of ")
				.append (expected)
				.append (" as expected")
				.toString()
		);
		encodingName = enc;
	}
}
