package registry;

import container.DependencyContainer;

/**
 * Makes a component from the dependencies a container holds.
 */
public interface InstanceFactory {
    Object create(DependencyContainer dependencyContainer);
}
