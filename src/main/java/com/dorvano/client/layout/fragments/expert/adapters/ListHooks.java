/*
 * Empty type; callers cast it back to CustomerCallbackHandler to reach the fragment.
 */
package com.dorvano.client.layout.fragments.expert.adapters;

public interface ListHooks {

}
