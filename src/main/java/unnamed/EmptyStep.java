/*
 * Singleton empty path step: visitors get visitEmpty, and its text form is empty.
 */
package unnamed;

/**
 * Empty path step.
 */
public final class EmptyStep extends Expression {

	/** Instance */
	static final EmptyStep INSTANCE = new EmptyStep();
	private EmptyStep() {}

	@Override
	public final void accept (PathVisitor visitor) {
		visitor.visitEmpty ();
	}

	public final String toString () { return ""; }

}
