package unnamed;

/**
 * Base class for simple comparison predicates such as "text()='foo'" or "text()!='bar'".
 */
public abstract class ValueTest	extends Expression {
	public final String value;

	ValueTest (String val) {
		value = val;
	}

	/**
	 * For test "=" and value foo this yields [text()='foo'].
	 */
	protected final String formatPredicate (String test) {
		StringBuffer p = new StringBuffer ("[text()");
		p.append (test).append ('\'').append (value).append ("\']");
		return p.toString();
	}
}
