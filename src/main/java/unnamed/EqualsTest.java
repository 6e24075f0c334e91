package unnamed;

/**
 * Path predicate to find elements with string content that equals a specific value. 
 */
public final class EqualsTest extends ValueTest {

	/**
	 * Creates an instance.
	 *
	 * @param val  the target value
	 */
	public EqualsTest (String val) { super(val); }

	@Override
	public final void accept (PathVisitor visitor) throws XPathSyntaxException  {
		visitor.visitEquals (this);
	}

	/**
	 * For value foo this renders [text()='foo'].
	 */
	public final String toString() {
		return formatPredicate ("=");
	}

}
