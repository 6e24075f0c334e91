package unnamed;

/**
 * Path predicate to find elements with string content that is different from a specific value. 
 */
public final class NotEqualsTest extends ValueTest {

	/**
	 * Creates an instance.
	 *
	 * @param val  the value to compare the elements content to
	 */
	public NotEqualsTest (String val) { super(val); }

	@Override
	public final void accept (PathVisitor visitor) throws XPathSyntaxException {
		visitor.visitNotEquals (this);
	}

	/**
	 * For value bar this renders [text()!='bar'], with the operator between text() and the quote.
	 */
	public final String toString() {
		return formatPredicate ("!=");
	}
}
