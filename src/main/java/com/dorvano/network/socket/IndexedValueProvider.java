/*
 * Returns a value by position, reporting a failure as a jfkit Error.
 */
package com.dorvano.network.socket;

public interface IndexedValueProvider {
    Object getValue(int index) throws com.jackfelle.jfkit.data.Error;
}
