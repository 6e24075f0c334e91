package unnamed;

/**
 * Visitor over the node tests and predicates of the steps of an {@link XPath}.
 */
public interface PathVisitor {

	void visitElement (String name);

	void visitText ();

	void visitSelf ();

	void visitEmpty ();

	void visitTextPresence () throws XPathSyntaxException;

	void visitEquals (EqualsTest test) throws XPathSyntaxException;

	void visitNotEquals (NotEqualsTest test) throws XPathSyntaxException;

}
