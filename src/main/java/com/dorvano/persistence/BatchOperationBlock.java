/*
 * Saves a batch of messages through one of two stores, chosen by mode. Mode 0 treats the
 * collection as ChatMessage items for ChatChannelsStore, and any other mode treats it as
 * ChatRoomMessage items for ChatRoomsStore. When a callback is given, each message gets its own
 * started AsynchronousOperation, which is handed to the store inside an ActionBlock. After every
 * save has been issued, the whole operation list goes to the store together with the callback.
 * Change notification fires at most once per batch, not once per message.
 */
package com.dorvano.persistence;

import com.dorvano.assistance.ActionBlock;
import com.dorvano.data.ChatMessage;
import com.dorvano.data.ChatRoomMessage;
import com.jackfelle.jfkit.core.operations.AsynchronousOperation;
import com.jackfelle.jfkit.core.operations.Operation;
import com.jackfelle.jfkit.data.Blocks;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A {@link Blocks.Block} that saves message batches to the {@link Database}.
 */
public final class BatchOperationBlock implements Blocks.Block {

    /**
     * The collection is kept as a raw type, and b() casts it to the element type its mode expects,
     * so items of another type throw ClassCastException during iteration.
     */
    public BatchOperationBlock(final ActionBlock callback, final Collection collection, final int mode) {
        this.mode = mode;
        this.callback = callback;
        this.operations = collection;
    }

    public final int mode;
    public final Blocks.Block callback;
    public final Collection operations;

    @Override
    @SuppressWarnings("unchecked")
    public final void b() {

        final ArrayList<Operation> operations;

        switch (this.mode) {
            case 0: {
                final Collection<ChatMessage> messages = this.operations;
                final Blocks.Block callback = this.callback;
                // With a null callback nothing is tracked: the list stays null and each save gets
                // a null store callback.
                operations = (callback == null) ? null : new ArrayList<>();
                boolean changed = false;
                for (final ChatMessage message : messages) {
                    final Operation operation = (operations == null) ? null : new AsynchronousOperation();
                    if (operation != null) {
                        operation.start();
                        operations.add(operation);
                    }
                    final Blocks.Block storeCallback = (operation == null) ? null : new ActionBlock(9, operation);
                    // The save sits before the || so it runs for every message, even after an
                    // earlier one reported a change; changed ends true if at least one save
                    // returned true.
                    changed = ChatChannelsStore.saveMessage(message, false, storeCallback) || changed;
                }
                // This runs after the loop, so the list holds one started operation per message;
                // for example, three messages give three operations.
                ChatChannelsStore.enqueueBlock(callback, operations);
                if (changed) {
                    ChatChannelsStore.notifyChanged();
                }
                break;
            }
            default: {
                final Collection<ChatRoomMessage> messages = this.operations;
                final Blocks.Block callback = this.callback;
                operations = (callback == null) ? null : new ArrayList<>();
                boolean changed = false;
                for (final ChatRoomMessage message : messages) {
                    final Operation operation = (operations == null) ? null : new AsynchronousOperation();
                    if (operation != null) {
                        operation.start();
                        operations.add(operation);
                    }
                    final Blocks.Block storeCallback = (operation == null) ? null : new ActionBlock(9, operation);
                    changed = ChatRoomsStore.saveMessage(message, false, storeCallback) || changed;
                }
                // This is the same hand-off as mode 0 but goes through ChatRoomsStore.invokeBlock,
                // and notifyChanged is passed false.
                ChatRoomsStore.invokeBlock(callback, operations);
                if (changed) {
                    ChatRoomsStore.notifyChanged(false);
                }
                break;
            }
        }
    }
}
