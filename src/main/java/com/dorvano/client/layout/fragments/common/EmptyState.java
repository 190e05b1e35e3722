package com.dorvano.client.layout.fragments.common;

import java.util.List;

import functions.MessageFilter;

/**
 * Empties the message list, as when there is nothing to show or the messages could not be loaded.
 * Reports a change only when the list held messages.
 */
public final class EmptyState implements MessageFilter {

    @Override
    public Object apply(final Object value) {
        final List list = (List) value;
        if (list.isEmpty()) {
            return Boolean.FALSE;
        }
        list.clear();
        return Boolean.TRUE;
    }
}
