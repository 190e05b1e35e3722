package registry;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The shared registry of entries (created once, lazily, by its first user).
 */
public final class EntryRegistry {
    public static volatile EntryRegistry instance;

    private final Set<RegisteredEntry> entries = new LinkedHashSet<>();
    public final int flags;

    public EntryRegistry(int flags) {
        this.flags = flags;
    }

    public synchronized void add(RegisteredEntry entry) {
        entries.add(entry);
    }

    public synchronized Set<RegisteredEntry> getEntries() {
        return new LinkedHashSet<>(entries);
    }
}
