package com.dorvano.client.layout.fragments.expert.adapters;

/**
 * Told when the checked items of a CheckableListAdapter change.
 */
public interface SelectionCallback {
}
