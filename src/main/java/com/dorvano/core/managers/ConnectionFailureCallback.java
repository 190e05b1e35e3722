package com.dorvano.core.managers;

import com.jackfelle.jfkit.data.Blocks;

/**
 * Receives the error with which a connection to the service failed.
 */
public interface ConnectionFailureCallback extends Blocks.FailureBlock {
}
