package com.dorvano.client.layout.fragments.expert.adapters;

/**
 * The action RowClickListener passes in removes that row's item from the list when it is run.
 */
public interface ItemActionHandler {
    /**
     * Handles an action on an {@link Object item}.
     *
     * @param item Item.
     * @param action {@link DeferredAction Completion
     * command} to invoke upon completion, if needed.
     */

    void handle(Object item, DeferredAction action);
}
