package e;

import g.ResultRegistry;

/**
 * The result registry of one screen.
 */
public final class ComponentResultRegistry extends ResultRegistry {
}
