package collect;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Builds an ItemList item by item.
 */
public final class ListBuilder {
    private final List<Object> items = new ArrayList<>();

    public ListBuilder add(Object item) {
        items.add(item);
        return this;
    }

    public ItemList build() {
        return new ItemList(Collections.unmodifiableList(new ArrayList<>(items)));
    }
}
