package unnamed;

/**
 * Namespace of a {@link PathNode}.
 */
public final class NodeNamespace {
}
