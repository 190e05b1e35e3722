package com.dorvano.core.managers;

import app.dispatch.LogTagSupplier;
import app.dispatch.Logger2;

import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.utilities.Executor;

import java.util.Locale;

/**
 * Runs on a core manager during a server host change: disconnects from the previous server host,
 * then goes on with the next block, whatever the outcome.
 */
public final class MessageBlock implements Executor.ExecutorBlock {
    public final LogTagSupplier logTag;
    public final int kind;
    public final Blocks.Block next;

    public MessageBlock(LogTagSupplier logTag, int kind, Blocks.Block next) {
        this.logTag = logTag;
        this.kind = kind;
        this.next = next;
    }

    @Override
    public final void a_5(Object target) {
        AppLifecycleManager manager = (AppLifecycleManager) target;
        String serverHost = manager.getNetworkManager().getServerUri().getHost();
        Logger2.info(logTag, String.format(Locale.US, "Disconnecting from previous server host. [serverHost = '%s']", serverHost));
        manager.getNetworkManager().disconnectService(new Blocks.SimpleCompletion(next, error -> {
            Logger2.error(logTag, String.format(Locale.US, "Failed to disconnect from previous server host. [serverHost = '%s']", serverHost));
            next.b();
        }));
    }
}
