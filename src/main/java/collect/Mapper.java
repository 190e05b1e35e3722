package collect;

import java.util.List;

/**
 * A fixed list of items, as the queue tracker keeps them.
 */
public final class Mapper {
    public final List<Object> items;

    private Mapper(List<Object> items) {
        this.items = items;
    }

    public static Mapper from(ItemList list) {
        return new Mapper(list.items());
    }
}
