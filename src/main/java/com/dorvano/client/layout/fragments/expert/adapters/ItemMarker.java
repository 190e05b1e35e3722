/*
 * Empty type; a CustomerCallbackHandler is passed where it is expected and cast back.
 */
package com.dorvano.client.layout.fragments.expert.adapters;

public interface ItemMarker {

}
