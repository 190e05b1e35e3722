package com.dorvano.client.core;

import com.jackfelle.jfkit.core.operations.AsynchronousBlockOperation;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.data.Hook;

/**
 * The block of a direct operation of the dialog queue: kind 1 opens the chat, kind 0 shows the
 * translated text. The operation stays pending, holding the dialog queue, until the handler's
 * cancelPendingOperation; without a screen to show it, it finishes at once.
 */
public final class DirectOperationTask implements Blocks.Block {
    public final WritingTask task;
    public final Hook hook;
    public final int kind;

    public DirectOperationTask(WritingTask task, Hook hook, int kind) {
        this.task = task;
        this.hook = hook;
        this.kind = kind;
    }

    @Override
    public final void b() {
        AsynchronousBlockOperation operation = (AsynchronousBlockOperation) hook.get();
        if (runtime.Dialogs.currentActivity() == null) {
            if (operation != null) {
                operation.finish();
            }
            return;
        }
        task.handler.pendingOperation = operation;
        if (kind == 1) {
            task.openChat();
        } else {
            task.showSpeechEnhancedDialog();
        }
    }
}
