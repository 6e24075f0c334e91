package unnamed;

import java.io.IOException;

/**
 * One step of an {@link XPath}: a node test (a name, "text()" or ".") and an optional predicate
 * ("[text()]", "[text()='x']" or "[text()!='x']").
 */
public final class LocationStep {
	/** True when the step was written after "//" */
	public final boolean descendant;
	public final NodeTestBase nodeTest;
	/** EmptyStep.INSTANCE when the step has no predicate */
	public final Expression predicate;

	/**
	 * Reads the step that starts at the current token, leaving the tokenizer on the token after it.
	 */
	LocationStep (XPath xpath, boolean descendant, PathTokenizer tokens) throws XPathSyntaxException, IOException {
		this.descendant = descendant;
		if (tokens.tokenType == '.') {
			nodeTest = SelfStep.INSTANCE;
			tokens.nextToken ();
		}
		else if (tokens.tokenType == PathTokenizer.WORD) {
			String name = tokens.stringValue;
			if (tokens.nextToken () == '(' && name.equals ("text")) {
				tokens.nextToken ();
				expect (xpath, tokens, ')', "')'");
				nodeTest = TextNodeStep.INSTANCE;
			}
			else {
				nodeTest = new NameTest (name);
			}
		}
		else {
			throw new XPathSyntaxException (xpath, "at beginning of step", tokens, "'.' or a name");
		}
		if (tokens.tokenType != '[') {
			predicate = EmptyStep.INSTANCE;
			return;
		}
		if (tokens.nextToken () != PathTokenizer.WORD || !tokens.stringValue.equals ("text")) {
			throw new XPathSyntaxException (xpath, "at beginning of predicate", tokens, "text()");
		}
		tokens.nextToken ();
		expect (xpath, tokens, '(', "'('");
		expect (xpath, tokens, ')', "')'");
		if (tokens.tokenType == ']') {
			predicate = TextPresenceTest.INSTANCE;
		}
		else {
			boolean equals = tokens.tokenType == '=';
			if (!equals) {
				expect (xpath, tokens, '!', "']', '=' or '!='");
			}
			expect (xpath, tokens, '=', "'='");
			if (tokens.tokenType != PathTokenizer.QUOTE) {
				throw new XPathSyntaxException (xpath, "after comparison", tokens, "quoted value");
			}
			predicate = equals ? new EqualsTest (tokens.stringValue) : new NotEqualsTest (tokens.stringValue);
			tokens.nextToken ();
		}
		expect (xpath, tokens, ']', "']'");
	}

	/**
	 * Checks that the current token is the given one and reads the next.
	 */
	private static void expect (XPath xpath, PathTokenizer tokens, int type, String expected) throws XPathSyntaxException, IOException {
		if (tokens.tokenType != type) {
			throw new XPathSyntaxException (xpath, "in step", tokens, expected);
		}
		tokens.nextToken ();
	}

	public String toString () {
		return nodeTest.toString () + predicate.toString ();
	}

	/**
	 * Node test selecting the elements of one name.
	 */
	static final class NameTest extends NodeTestBase {
		final String name;

		NameTest (String name) {
			this.name = name;
		}

		@Override
		public void accept (PathVisitor visitor) {
			visitor.visitElement (name);
		}

		@Override
		public boolean selectsText () {
			return false;
		}

		public String toString () {
			return name;
		}
	}
}
