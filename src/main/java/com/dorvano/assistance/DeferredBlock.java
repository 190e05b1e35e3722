package com.dorvano.assistance;

import com.jackfelle.jfkit.data.Blocks;

/**
 * A block run later on a queue. Kinds 12 and 13: a chat room message that could not be sent,
 * for lack of a network delegate, is reported as failed to its completion.
 */
public final class DeferredBlock implements Blocks.Block {
    public final int kind;
    public final Object target;

    public DeferredBlock(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void b() {
        switch (this.kind) {
            default:
                ((Blocks.BlockWithBoolean) this.target).f(false);
                break;
        }
    }
}
