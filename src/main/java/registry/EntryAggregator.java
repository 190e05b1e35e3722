package registry;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Joins the entries a component was given with those of the shared registry.
 */
public final class EntryAggregator {
    private final Set<?> entries;
    private final EntryRegistry registry;

    public EntryAggregator(Set<?> entries, EntryRegistry registry) {
        this.entries = entries;
        this.registry = registry;
    }

    public Set<Object> getAll() {
        Set<Object> all = new LinkedHashSet<>(entries);
        all.addAll(registry.getEntries());
        return all;
    }
}
