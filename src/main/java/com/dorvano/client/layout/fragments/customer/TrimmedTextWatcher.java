/*
 * Watches the customer search field and, after each edit, trims leading and trailing whitespace
 * and passes the result to CustomerSearchFragment.setFilter. The before-change and on-change
 * callbacks do nothing. It reaches the fragment only through the weak reference, so edits that
 * arrive after the fragment is collected are ignored.
 */
package com.dorvano.client.layout.fragments.customer;

import android.text.Editable;
import android.text.TextWatcher;

import java.lang.ref.WeakReference;

public final class TrimmedTextWatcher
    implements TextWatcher
{
    /**
     * Strong reference kept alongside ownerRef; afterTextChanged reads only ownerRef.
     */
    final CustomerSearchFragment                                 owner;
    final WeakReference<CustomerSearchFragment>                  ownerRef;

    public TrimmedTextWatcher(
        final CustomerSearchFragment            owner,
        final WeakReference<CustomerSearchFragment>  ownerRef)
    {
        this.owner    = owner;
        this.ownerRef = ownerRef;
    }

    @Override
    public void beforeTextChanged(
        final CharSequence                                     sequence,
        final int                                               start,
        final int                                               count,
        final int                                               after)
    {
    }

    @Override
    public void onTextChanged(
        final CharSequence                                     sequence,
        final int                                               start,
        final int                                               before,
        final int                                               count)
    {
    }

    @Override
    public void afterTextChanged(Editable editable)
    {
        final CustomerSearchFragment                             owner;

        owner = ownerRef.get();
        if (owner != null) {
            // trim only strips the ends, so "  ab c " becomes "ab c" and input made only of spaces
            // becomes an empty filter.
            CustomerSearchFragment.setFilter(owner, editable.toString().trim());
        }
    }
}
