/*
 * Tells DiffUtil how two lists of Customer objects differ: entries count as the same item when
 * their code fields are equal, and as unchanged when Customer.equals holds.
 */
package com.dorvano.client.layout.adapters;

import com.dorvano.data.Customer;

import java.util.ArrayList;
import java.util.List;

public final class CompanyDiffCallback extends androidx.recyclerview.widget.DiffUtil.Callback {

    final CustomerIdentityAdapter adapter;
    final List newItems;
    final List oldItems;

    /**
     * The second argument is the old list and the third the new one; both must hold only Customer
     * objects or the casts fail.
     */
    public CompanyDiffCallback(CustomerIdentityAdapter customerIdentityAdapter, List list, List arrayList) {
        this.adapter = customerIdentityAdapter;
        this.oldItems = list;
        this.newItems = arrayList;
    }

    @Override
    public final boolean areContentsTheSame(int i, int i2) {
        return ((Customer) this.newItems.get(i2)).equals((Customer) this.oldItems.get(i));
    }

    @Override
    public final int getNewListSize() {
        return this.newItems.size();
    }

    @Override
    public final int getOldListSize() {
        return this.oldItems.size();
    }

    @Override
    public final boolean areItemsTheSame(int i, int i2) {
        final Customer customer = (Customer) this.newItems.get(i2);
        final Customer customer2 = (Customer) this.oldItems.get(i);
        return customer.code.equals(customer2.code);
    }
}
