package com.dorvano.core.managers;

import com.dorvano.network.utilities.ConnectionDelegate;
import com.jackfelle.jfkit.data.Blocks;

/**
 * A connection listener that holds its work while the connection is re-established: it is marked
 * suspended on reconnecting and resumed once connected again.
 */
public interface SessionManager extends ConnectionDelegate {
    boolean isSuspended();

    void setSuspended(boolean suspended);

    void resume(Blocks.Block block, Blocks.FailureBlock failureBlock);
}
