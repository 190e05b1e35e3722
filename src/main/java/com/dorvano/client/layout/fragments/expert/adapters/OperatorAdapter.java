package com.dorvano.client.layout.fragments.expert.adapters;

import android.content.Context;

import java.util.List;

/**
 * The experts that can be invited to a channel, each with a check box.
 */
public final class OperatorAdapter extends CheckableListAdapter {
    public OperatorAdapter(final Context ctx, final List items) {
        super(ctx, items);
    }
}
