/*
 * Empty marker interface that declares no methods for implementers.
 */
package com.dorvano.client.layout.fragments.expert;

public interface ExpertMarker {}
