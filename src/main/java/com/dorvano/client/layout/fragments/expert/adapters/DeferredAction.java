/*
 * Deferred list update run as a block. Id 0 removes its payload item from a removable holder's
 * adapter and refreshes that adapter. Any other id hands a list payload to
 * ExpertMessageAdapter.updateItems.
 */
package com.dorvano.client.layout.fragments.expert.adapters;

import com.jackfelle.jfkit.data.Blocks;

import java.util.ArrayList;

public final class DeferredAction implements Blocks.Block {

    public final int mId;
    public final Object mOuter;
    public final Object mPayload;

    public DeferredAction(Object out, int id, Object item){
        mId = id;
        mOuter = out;
        mPayload = item;
    }

    @Override
    public final void b() {

        switch (mId) {
            case 0: {
                final RemovableViewHolder outs = (RemovableViewHolder) mOuter;
                final Object item = mPayload;
                // remove drops the first equal item; if none matches, the list is unchanged but
                // the adapter still refreshes fully.
                outs.owner.items.remove(item);
                outs.owner.notifyDataSetChanged();
            }
            break;
            default: {
                ExpertMessageAdapter.updateItems((ExpertMessageAdapter) mOuter, (ArrayList) mPayload);
            }
        }
    }
}
