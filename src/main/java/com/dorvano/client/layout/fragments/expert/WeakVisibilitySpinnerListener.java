/*
 * Applies a spinner choice of invitation visibility to the fragment, reading the fragment through
 * a weak reference at selection time.
 */
package com.dorvano.client.layout.fragments.expert;

import android.view.View;
import android.widget.AdapterView;

import java.lang.ref.WeakReference;

public final class WeakVisibilitySpinnerListener implements AdapterView.OnItemSelectedListener {
    final ExpertCustomerInvitationFragment owner;
    final InvitationVisibility[] items;
    final WeakReference ownerRef;

    public WeakVisibilitySpinnerListener(ExpertCustomerInvitationFragment owner, InvitationVisibility[] items, WeakReference ownerRef) {
        this.owner = owner;
        this.items = items;
        this.ownerRef = ownerRef;
    }

    @Override
    public final void onItemSelected(AdapterView parent, View view, int position, long id) {
        // position indexes items directly, so the spinner's entries must match the array in order
        // and count; null entries and a cleared reference are ignored.
        InvitationVisibility visibility = this.items[position];
        if (visibility != null) {
            ExpertCustomerInvitationFragment fragment = (ExpertCustomerInvitationFragment)this.ownerRef.get();
            if (fragment != null) {
                ExpertCustomerInvitationFragment.setVisibility(fragment, visibility);
            }
        }

    }

    /**
     * Clearing the selection leaves the current visibility as it is.
     */
    @Override
    public final void onNothingSelected(AdapterView parent) {
    }
}
