package com.dorvano.network.http;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/**
 * Makes the empty list that a new key of a grouping map starts with (kind 0, the one callers make).
 */
public final class ListFactory<K, E> implements Function<K, List<E>> {
    public final int kind;

    public ListFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public List<E> apply(K key) {
        return new ArrayList<>();
    }
}
