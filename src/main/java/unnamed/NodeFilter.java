package unnamed;

/**
 * Filter held by a {@link PathNode}; reset drops what it has worked out, because the node changed.
 */
public interface NodeFilter {

	void reset ();

}
