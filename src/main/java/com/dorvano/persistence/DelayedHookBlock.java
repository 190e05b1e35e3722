/*
 * When run, schedules a DeepLinkRunnable (mode 3) holding the stored hook on BackgroundExecutor.
 */
package com.dorvano.persistence;

import com.dorvano.core.deeplinks.DeepLinkRunnable;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.data.Hook;

import utils.BackgroundExecutor;

public final class DelayedHookBlock implements Blocks.Block {

    public final Hook hook;
    public final long delaySeconds;

    public DelayedHookBlock(Hook hook, long delaySeconds) {
        super();
        this.hook = hook;
        this.delaySeconds = delaySeconds;
    }

    @Override
    public final void b() {
        // The delay is converted from seconds to milliseconds; for example, 2 becomes 2000.
        BackgroundExecutor.schedule(new DeepLinkRunnable(this.hook, 3), this.delaySeconds * 1000L);
    }
}
