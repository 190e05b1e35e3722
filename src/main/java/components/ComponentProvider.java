package components;

import com.jackfelle.jfkit.utilities.Lazy;

/**
 * Makes an activity's default component the first time it is asked for.
 */
public final class ComponentProvider {
    public final Lazy<Object> defaultComponent;

    public ComponentProvider(Lazy<Object> defaultComponent) {
        this.defaultComponent = defaultComponent;
    }
}
