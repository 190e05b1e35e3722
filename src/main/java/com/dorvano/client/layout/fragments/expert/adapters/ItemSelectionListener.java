package com.dorvano.client.layout.fragments.expert.adapters;

/**
 * Marker type with no members, like ListHooks and ItemMarker: CustomerCallbackHandler carries it
 * for the adapters that hand it on.
 */
public interface ItemSelectionListener {
}
