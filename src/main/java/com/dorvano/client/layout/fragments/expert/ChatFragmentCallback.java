/*
 * Declares an empty interface with no methods in the expert fragments package.
 */
package com.dorvano.client.layout.fragments.expert;

public interface ChatFragmentCallback {
}
