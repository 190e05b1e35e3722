/*
 * Declares no members, so any type can implement it without adding code.
 */
package com.dorvano.core.managers;

public interface ChannelMarker {
}
