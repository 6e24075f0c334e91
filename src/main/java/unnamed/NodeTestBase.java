package unnamed;

/**
 * Node test of a path step: which nodes the step selects.
 */
public abstract class NodeTestBase {

	public abstract void accept (PathVisitor visitor);

	/**
	 * True when the step selects text rather than elements.
	 */
	public abstract boolean selectsText ();

}
