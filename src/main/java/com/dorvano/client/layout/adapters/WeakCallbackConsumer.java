/*
 * Applies the company to the CustomerCompanySelectionAdapter held in the weak reference, and does
 * nothing once that adapter has been collected. The argument must be a CompanySelectionViewHolder,
 * or the cast throws.
 */
package com.dorvano.client.layout.adapters;

import callbacks.ItemCallback;
import com.dorvano.data.Company;

import java.lang.ref.WeakReference;

public final class WeakCallbackConsumer implements ItemCallback {
    public final WeakReference reference;
    public final Company chatItem;

    public WeakCallbackConsumer(WeakReference ref, Company item) {
        this.reference = ref;
        this.chatItem = item;
    }

    @Override
    public final void accept(Object raw) {
        CompanySelectionViewHolder self = (CompanySelectionViewHolder) raw;
        CustomerCompanySelectionAdapter adapter = (CustomerCompanySelectionAdapter) reference.get();
        if (adapter != null) {
            CustomerCompanySelectionAdapter.applyCompany(chatItem, adapter);
        }
    }
}
