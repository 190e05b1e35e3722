package com.dorvano.core.managers;

import com.jackfelle.jfkit.data.Blocks;

/**
 * Hears the failure of the connection that a MultiMessageUpdateTask waits for.
 */
public interface CustomerTask extends Blocks.FailureBlock {
}
