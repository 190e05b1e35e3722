/*
 * Forwards the vertical scroll distance from a RecyclerView to
 * CustomerChatRoomFragment.onScrolled, reaching the fragment through a weak reference.
 */
package com.dorvano.client.layout.fragments.customer;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;

/**
 * Each scroll passes dy to onScrolled for the fragment in fragmentReference.
 */
public final class WeakScrollListener extends RecyclerView.OnScrollListener {

    final CustomerChatRoomFragment fragment;
    final WeakReference fragmentReference;

    public WeakScrollListener(CustomerChatRoomFragment customerChatRoomFragment, WeakReference weakReference) {
        this.fragment = customerChatRoomFragment;
        this.fragmentReference = weakReference;
    }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // Once the fragment behind the weak reference has been collected, scroll events are
        // dropped; dx is never passed on.
        CustomerChatRoomFragment customerChatRoomFragment = (CustomerChatRoomFragment) this.fragmentReference.get();
        if (customerChatRoomFragment != null) {
            CustomerChatRoomFragment.onScrolled(customerChatRoomFragment, dy);
        }
    }
}
