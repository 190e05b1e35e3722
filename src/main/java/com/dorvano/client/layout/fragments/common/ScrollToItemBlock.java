/*
 * Scrolls the chat list to a given message once a linear layout manager is available: it looks up
 * the message's row by client id in the adapter and calls the fragment's scrollToPosition with
 * true.
 */
package com.dorvano.client.layout.fragments.common;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.dorvano.client.layout.adapters.ChatRoomAdapter;
import com.dorvano.data.ChatRoomMessage;
import com.jackfelle.jfkit.utilities.Utilities;

public final class ScrollToItemBlock
        implements Utilities.IfLetBlock<LinearLayoutManager>
{
    public final ChatRoomFragment      chat;

    public final ChatRoomMessage      settings;

    public final ChatRoomAdapter adapter;

    public ScrollToItemBlock(ChatRoomFragment chat, ChatRoomAdapter adapter, ChatRoomMessage item)
    {
        this.chat       = chat;
        this.adapter    = adapter;
        this.settings       = item;
    }

    @Override
    public final void a_5(LinearLayoutManager layoutManager)
    {
        String messageId = settings.getClientId();
        int row = adapter.findRowIndex(messageId);
        int end = layoutManager.getItemCount();
        // Rows at or past the layout manager's item count are skipped, so with 10 items a row of
        // 10 does nothing.
        if (row < end)
        {
            chat.scrollToPosition(
                    layoutManager,
                    row,
                    true
            );
        }
    }
}
