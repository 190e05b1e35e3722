/*
 * Forwards every scroll of the list, whatever the distance, to
 * AgreementFragment.updateScrollState. The fragment is reached through a weak reference, and once
 * it is collected, scrolls are ignored.
 */
package com.dorvano.client.layout.fragments.common;

import androidx.recyclerview.widget.RecyclerView;

import com.jackfelle.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;

public final class ScrollListener
        extends RecyclerView.OnScrollListener {

    final AgreementFragment owner;

    final
    WeakReference ownerRef;

    public ScrollListener(AgreementFragment fragment, WeakReference fragmentRef)
    {
        this.owner    = fragment;
        this.ownerRef = fragmentRef;
    }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int i, int i2)
    {
        // Unwrapping on each call picks up collection of the fragment between scrolls.
        Object target = Utilities.unwrapObject(ownerRef);
        if (target != null)
        {
            AgreementFragment.updateScrollState((AgreementFragment) target);
        }
    }
}
