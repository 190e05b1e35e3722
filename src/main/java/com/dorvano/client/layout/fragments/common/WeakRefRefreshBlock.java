/*
 * Updates a chat fragment's quote key to the client id of a given message. The fragment is reached
 * through a weak reference so the queued block does not keep it alive, and if the fragment is gone
 * when the block runs, nothing happens.
 */
package com.dorvano.client.layout.fragments.common;

import com.jackfelle.jfkit.data.Blocks;

import java.lang.ref.WeakReference;

public final class WeakRefRefreshBlock
        implements Blocks.Block {

    public final WeakReference        targetRef;

    public final com.dorvano.data.ChatRoomMessage          data;

    public final int kind;

    /**
     * The constructor takes kind last, after the reference and the message.
     */
    public WeakRefRefreshBlock(WeakReference chatRef, com.dorvano.data.ChatRoomMessage newMessage, int i)
    {
        this.kind   = i;
        this.targetRef      = chatRef;
        this.data      = newMessage;
    }

    @Override
    public final void b()
    {
        // Both branches make the same call, so the kind value does not change the outcome.
        switch (this.kind)
        {
            case 0:
            {
                ChatRoomFragment fragment = (ChatRoomFragment) this.targetRef.get();
                if (fragment != null)
                {
                    fragment.swapQuoteKey(this.data.getClientId());
                }
                break;
            }
            default:
            {
                ChatRoomFragment fragment = (ChatRoomFragment) this.targetRef.get();
                if (fragment != null)
                {
                    fragment.swapQuoteKey(this.data.getClientId());
                }
                break;
            }
        }
    }
}
