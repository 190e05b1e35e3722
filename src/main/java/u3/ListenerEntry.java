package u3;

import java.util.HashSet;
import java.util.Set;

/**
 * One listener of a set: the events it was sent, whether it was sent any, and whether it was
 * removed.
 */
public final class ListenerEntry {
    public final Object listener;
    public final Set<Integer> flags = new HashSet<>();
    public boolean notified;
    public boolean released;

    public ListenerEntry(Object listener) {
        this.listener = listener;
    }
}
