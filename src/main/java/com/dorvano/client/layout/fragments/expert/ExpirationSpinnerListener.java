package com.dorvano.client.layout.fragments.expert;

import android.view.View;
import android.widget.AdapterView;

import java.lang.ref.WeakReference;

/**
 * Passes the chosen expiration to the fragment held in ownerRef. Nothing happens once that
 * reference is cleared.
 */
public final class ExpirationSpinnerListener implements AdapterView.OnItemSelectedListener {
    final ExpertCustomerInvitationFragment owner;
    final RetentionPeriod[] items;
    final WeakReference ownerRef;

    public ExpirationSpinnerListener(ExpertCustomerInvitationFragment owner, RetentionPeriod[] items, WeakReference ownerRef) {
        this.owner = owner;
        this.items = items;
        this.ownerRef = ownerRef;
    }

    @Override
    public final void onItemSelected(AdapterView parent, View view, int position, long id) {
        RetentionPeriod expiration = this.items[position];
        if (expiration != null) {
            ExpertCustomerInvitationFragment fragment = (ExpertCustomerInvitationFragment)this.ownerRef.get();
            if (fragment != null) {
                ExpertCustomerInvitationFragment.setExpiration(fragment, expiration);
            }
        }
    }

    @Override
    public final void onNothingSelected(AdapterView parent) {
    }
}
