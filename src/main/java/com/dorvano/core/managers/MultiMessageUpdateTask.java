package com.dorvano.core.managers;

import com.jackfelle.jfkit.data.Blocks;

/**
 * The step that goes on once the manager's network manager is connected (or disconnected).
 */
public interface MultiMessageUpdateTask extends Blocks.Block {
}
