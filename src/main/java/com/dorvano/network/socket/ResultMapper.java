/*
 * Maps an operation's raw result to another object; enqueueOperation passes one, possibly null, to
 * each ResultOperation it builds.
 */
package com.dorvano.network.socket;

public interface ResultMapper {

    // ---------------------------------------------------------------------------------------------
    // Public methods
    // ---------------------------------------------------------------------------------------------

    Object map(Object result);
}
