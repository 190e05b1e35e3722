package components;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The components an activity keeps, in the order they were added.
 */
public final class ComponentRegistry {
    private final List<Component> components = new ArrayList<>();

    public final synchronized void add(Component... components) {
        Collections.addAll(this.components, components);
    }
}
