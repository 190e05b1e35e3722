/*
 * Receives an optional list, appends its elements to a results list held by the block, and then
 * calls f on the stored AsynchronousOperation. The mode is stored, but both branches do the same
 * work.
 */
package com.dorvano.persistence;

import com.jackfelle.jfkit.core.operations.AsynchronousOperation;
import com.jackfelle.jfkit.data.Blocks;

import java.util.ArrayList;
import java.util.List;

/**
 * A {@link Blocks.BlockWithOptionalObject} that collects the received lists and then finishes an operation.
 */
public final class ListCollectingBlock implements Blocks.BlockWithOptionalObject {

    public ListCollectingBlock(final ArrayList list, final AsynchronousOperation operation, final int mode) {
        this.mode = mode;
        this.results = list;
        this.completion = operation;
    }

    public final int mode;
    public final ArrayList results;
    public final AsynchronousOperation completion;

    @Override
    @SuppressWarnings("unchecked")
    public final void a_5(final Object optionalObject) {

        // A null argument adds nothing yet still reaches f, so the operation is signalled even
        // when no data arrived. A non-List object throws ClassCastException before f is called.
        final List messages;
        switch (this.mode) {
            case 0: {
                messages = (List) optionalObject;
                if (messages != null) {
                    // For example, receiving [a, b] into results [x] leaves [x, a, b]; order is
                    // kept and duplicates are not removed.
                    this.results.addAll(messages);
                }
                this.completion.f();
                break;
            }
            default: {
                messages = (List) optionalObject;
                if (messages != null) {
                    this.results.addAll(messages);
                }
                this.completion.f();
                break;
            }
        }
    }
}
