/*
 * Runs one deferred ChatRoomFragment action, chosen by kind, on whatever thread executes it. Cases
 * 0 and 1 first check that the view is loaded and that the binding or adapter is present, because
 * the runnable may run after the view is gone. Case 2 turns the writing state off, case 3
 * refreshes the composer quote, and every other value clears the composer.
 */
package com.dorvano.client.layout.fragments.common;

import com.dorvano.client.databinding.ChatComposerBinding;
import com.dorvano.client.layout.adapters.ChatRoomAdapter;

public final class DispatchRunnable implements Runnable
{
    public final ChatRoomFragment fragment;
    /**
     * 0 updates the writing indicator, 1 updates the adapter, 2 turns writing off, 3 refreshes the
     * quote, and any other value, including negatives, clears the composer.
     */
    public final int kind;
    public DispatchRunnable(ChatRoomFragment claimedFragment, int kind)
    {
        this.kind = kind;
        fragment = claimedFragment;
    }
    @Override
    public final void run()
    {
        final int kind = this.kind;
        final ChatRoomFragment fragment = this.fragment;
        switch(kind)
        {
            case 0:
            {
                final int MatterMerge = ChatRoomFragment.TYPE_TEXT;
                // Skipped silently when the view is not loaded or the binding is null.
                if(fragment.isViewLoaded())
                {
                    ChatComposerBinding binding = fragment.binding;
                    if(binding != null)
                    {
                        ChatRoomFragment.updateWritingIndicator(fragment, binding);
                    }
                }
                return;
            }
            case 1:
            {
                final int MatterMerge = ChatRoomFragment.TYPE_TEXT;
                if(fragment.isViewLoaded())
                {
                    ChatRoomAdapter adapter = fragment.adapter;
                    if(adapter != null)
                    {
                        ChatRoomFragment.updateAdapter(fragment, adapter);
                    }
                }
                return;
            }
            case 2:
            {
                final int MatterMerge = ChatRoomFragment.TYPE_TEXT;
                fragment.setWritingActive(false);
                return;
            }
            case 3:
            {
                ChatRoomFragment.refreshComposerQuote(fragment);
                return;
            }
            // Any value not handled above, including negatives, clears the composer.
            default:
            {
                fragment.clearComposer();
                return;
            }
        }
    }
}
