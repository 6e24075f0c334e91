package unnamed;

/**
 * Path step that represents the current node.
 */
public final class SelfStep extends NodeTestBase {

	/** Instance */
	static final SelfStep INSTANCE = new SelfStep();
	private SelfStep() {}

	@Override
	public final void accept (PathVisitor visitor) {
		visitor.visitSelf ();
	}

	@Override
	public final boolean selectsText () {
		return false;
	}

	public final String toString () {
		return ".";
	}

}
