/*
 * Kind 0 logs the deleted customer's code. Any other kind passes the code to
 * CustomerActivity.onCallRequested.
 */
package com.dorvano.client.layout.activities;

import com.jackfelle.jfkit.data.Blocks;

import java.util.Locale;

public final class CustomerDeletedBlock implements Blocks.Block {

    public final int kind;
    public final CustomerActivity activity;
    public final String code;

    public CustomerDeletedBlock(CustomerActivity activity, String code, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.code = code;
    }

    @Override
    public final void b() {
        switch (kind) {
            case 0:
                final int NONE = CustomerActivity.NONE;
                // Locale.US keeps the log text the same regardless of the device's locale.
                app.dispatch.Logger2.info(activity, String.format(Locale.US, "Customer deleted. [code = '%s']", code));
                return;
            case 1:
            default:
                CustomerActivity.onCallRequested(activity, code);
        }
    }
}
