/*
 * Click listener for a customer identity row that forwards to one of two static handlers on
 * CustomerIdentityHolder.
 */
package com.dorvano.client.layout.adapters;

import android.view.View;

public final class RowClickListener implements View.OnClickListener {
    public final int kind;
    public final CustomerIdentityHolder row;

    public RowClickListener(CustomerIdentityHolder customerIdentityHolder, int kind) {
        this.kind = kind;
        this.row = customerIdentityHolder;
    }

    @Override
    public final void onClick(View view) {
        // Kind 0 runs the select handler; any other kind runs the swipe toggle handler.
        switch (kind) {
            case 0:
                CustomerIdentityHolder.onSelectClick(this.row);
                return;
            default:
                CustomerIdentityHolder.onSwipeToggleClick(this.row);
        }
    }
}
