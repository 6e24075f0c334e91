/*
 * Singleton text() step seen by visitors through visitText. Its true selectsText is what
 * XPath.lastStepSelectsText reports.
 */
package unnamed;

/**
 * Path step that represents text content. 
 */
public final class TextNodeStep extends NodeTestBase {

	/** Instance */
	static final TextNodeStep INSTANCE = new TextNodeStep();
	private TextNodeStep() {}

	@Override
	public final void accept (PathVisitor visitor) {
		visitor.visitText ();
	}

	@Override
	public final boolean selectsText () {
		return true;
	}

	public final String toString () {
		return "text()";
	}

}
