package com.dorvano.core.managers;

import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.data.Hook;

/**
 * Clears the error held by the hook of a server host change, once the old host is left.
 */
public final class SessionHookBlock implements Blocks.Block {
    public final Hook hook;
    public final int kind;

    public SessionHookBlock(Hook hook, int kind) {
        this.hook = hook;
        this.kind = kind;
    }

    @Override
    public final void b() {
        hook.set(null);
    }
}
