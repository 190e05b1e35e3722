/*
 * Turns a callback that carries a queue row holder into an action on the adapter's fragment: kind
 * 0 treats the stored value as an AssistanceQueueExpert, any other kind as a SessionData. The
 * adapter is held weakly, and nothing happens once it is gone.
 */
package com.dorvano.client.layout.adapters;

import com.dorvano.roots.AudioComponent;
import com.jackfelle.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;
import java.util.function.Consumer;

public final class ResultConsumer implements Consumer {
    public final int kind;
    public final WeakReference ownerRef;
    public final Object value;

    public ResultConsumer(WeakReference weakReference, Object audioComponent, int kind) {
        this.kind = kind;
        this.ownerRef = weakReference;
        this.value = audioComponent;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        // The argument must be a QueueItemViewHolder. Kind 0 builds an ActionBlock of kind 2 with
        // the expert, and any other kind builds one of kind 1 with the session; either way it runs
        // against the adapter's fragment.
        switch (kind) {
            case 0:
                final com.dorvano.data.AssistanceQueueExpert expert = (com.dorvano.data.AssistanceQueueExpert) value;
                QueueItemViewHolder holder = (QueueItemViewHolder) obj;
                QueueSelectionAdapter adapter = (QueueSelectionAdapter) ownerRef.get();
                if (adapter != null) {
                    Utilities.ifLet(adapter.getFragment(), new ActionBlock(adapter, expert, 2), null);
                }
                return;
            default:
                com.dorvano.data.SessionData session = (com.dorvano.data.SessionData) value;
                holder = (QueueItemViewHolder) obj;
                adapter = (QueueSelectionAdapter) ownerRef.get();
                if (adapter != null) {
                    Utilities.ifLet(adapter.getFragment(), new ActionBlock(adapter, session, 1), null);
                }
        }
    }
}
