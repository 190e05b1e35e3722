package collect;

import java.util.List;

/**
 * An ordered list of items.
 */
public final class ItemList {
    private final List<Object> items;

    public ItemList(List<Object> items) {
        this.items = items;
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public Object get(int index) {
        return items.get(index);
    }

    public List<Object> items() {
        return items;
    }
}
