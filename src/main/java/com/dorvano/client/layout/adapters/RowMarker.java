/*
 * Declares an empty marker interface with no members for types to implement.
 */
package com.dorvano.client.layout.adapters;

public interface RowMarker {}
