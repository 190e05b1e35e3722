/*
 * Marker type for the listener that AgreementAdapter holds; callers cast it to AgreementFragment
 * to use it.
 */
package com.dorvano.client.layout.fragments.common;

public interface AgreementHost
{
}
