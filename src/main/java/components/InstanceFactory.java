package components;

import display.ErrorDisplay;

/**
 * Makes a component from the container of its dependencies.
 */
public interface InstanceFactory {
    Object createComponent(ErrorDisplay container);
}
