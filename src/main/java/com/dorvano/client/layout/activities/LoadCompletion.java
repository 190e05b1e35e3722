package com.dorvano.client.layout.activities;

import com.jackfelle.jfkit.core.operations.Operation;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.data.Hook;

/**
 * Completion of the step that downloads a message's picture: the shared holder and the hook let
 * go of the finished operation. Kind 0 is the one-to-one chat, kind 1 the chat room.
 */
public final class LoadCompletion implements Blocks.Block {
    public final Operation[] operations;
    public final Hook hook;
    public final int kind;

    public LoadCompletion(Operation[] operations, Hook hook, int kind) {
        this.operations = operations;
        this.hook = hook;
        this.kind = kind;
    }

    @Override
    public final void b() {
        this.operations[0] = null;
        this.hook.set(null);
    }
}
