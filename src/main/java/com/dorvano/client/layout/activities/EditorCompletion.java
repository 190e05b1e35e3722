package com.dorvano.client.layout.activities;

import com.jackfelle.jfkit.core.operations.Operation;
import com.jackfelle.jfkit.data.Blocks;

/**
 * Completion of the step that loads a message's picture from the store: the shared holder lets go
 * of the finished operation. Kind 0 is the one-to-one chat, kind 1 the chat room.
 */
public final class EditorCompletion implements Blocks.Block {
    public final Operation[] operations;
    public final int kind;

    public EditorCompletion(Operation[] operations, int kind) {
        this.operations = operations;
        this.kind = kind;
    }

    @Override
    public final void b() {
        this.operations[0] = null;
    }
}
