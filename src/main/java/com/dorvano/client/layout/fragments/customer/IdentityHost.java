/*
 * Has no members; the fragment casts its host to ActivityObserver.
 */
package com.dorvano.client.layout.fragments.customer;

public interface IdentityHost {
}
