package com.dorvano.client.layout.fragments.common;

import com.jackfelle.jfkit.data.Blocks;

import java.util.List;

/**
 * An update of the agreement list queued on the main queue: kind 2 replaces the entries with
 * items; any other kind (a new listener or search query) redraws the rows as they are.
 */
public final class AdapterUpdate implements Blocks.Block
{
    public final AgreementAdapter adapter;

    public final int kind;

    public final List items;

    public AdapterUpdate(AgreementAdapter adapter, int kind, List items)
    {
        this.adapter = adapter;
        this.kind = kind;
        this.items = items;
    }

    @Override
    @SuppressWarnings("unchecked")
    public final void b()
    {
        if (this.kind == 2)
        {
            AgreementAdapter.replaceItems(this.adapter, this.items);
        }
        else
        {
            this.adapter.notifyDataSetChanged();
        }
    }
}
