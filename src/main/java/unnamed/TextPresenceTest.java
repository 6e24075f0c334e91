package unnamed;

/**
 * Path predicate "[text()]" to find elements that have string content. 
 */
public final class TextPresenceTest extends Expression {
	/** Instance */
	public static final TextPresenceTest INSTANCE = new TextPresenceTest ();
	/**
	 * A private constructor keeps INSTANCE the only instance, since this predicate holds no state.
	 */
	private TextPresenceTest () {}

	@Override
	public final void accept (PathVisitor visitor) throws XPathSyntaxException  {
		visitor.visitTextPresence ();
	}

	public final String toString() {
		return "[text()]";
	}
}
