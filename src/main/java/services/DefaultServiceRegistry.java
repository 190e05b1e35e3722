package services;

import media.ServiceRegistry;

import java.util.HashMap;
import java.util.Map;

/**
 * A registry of services kept in a map; the frame sink is registered under SINK_KEY.
 */
public class DefaultServiceRegistry implements ServiceRegistry {
    public static final String SINK_KEY = "sink";

    private final Map<Object, Object> services = new HashMap<>();

    public synchronized void register(Object key, Object service) {
        services.put(key, service);
    }

    @Override
    public synchronized Object lookup(Object key) {
        return services.get(key);
    }
}
