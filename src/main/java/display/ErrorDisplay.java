package display;

import components.ComponentKey;

import java.util.Set;

/**
 * The container a component is made from: hands out every registered instance of a key.
 */
public interface ErrorDisplay {
    Set setOf(ComponentKey key);
}
