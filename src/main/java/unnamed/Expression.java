package unnamed;

/**
 * Part of a path step (its predicate) that a {@link PathVisitor} can visit.
 */
public abstract class Expression {

	public abstract void accept (PathVisitor visitor) throws XPathSyntaxException;

}
