/*
 * One click listener class serves three row kinds, chosen by kind: 0 for a history row, 1 for a
 * gallery thumbnail, and any other value for a chat list entry. target and payload are cast to the
 * types that kind expects, so a mismatched pair throws ClassCastException on click.
 */
package com.dorvano.client.layout.adapters;

import android.view.View;

import com.dorvano.client.layout.QueueActions;
import com.dorvano.client.layout.fragments.expert.ExpertHomeHistoryFragment;
import com.dorvano.data.ChatSession;
import com.dorvano.data.LocaleInfo;

public final class TaggedClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;
    public final Object payload;

    public TaggedClickListener(Object t, int k, Object d) {
        this.kind = k;
        this.target = t;
        this.payload = d;
    }

    @Override
    public final void onClick(View v) {
        switch (this.kind) {
            case 0: {
                HistoryRowViewHolder self = (HistoryRowViewHolder) target;
                LocaleInfo data = (LocaleInfo) payload;
                // A history click reaches onHistoryItemSelected only when the adapter's callbacks
                // and the fragment's listener are both non-null; otherwise it does nothing.
                if (ExpertHistoryAdapter.getCallbacks(self.adapter) != null) {
                    QueueActions handler = ((ExpertHomeHistoryFragment) ExpertHistoryAdapter.getCallbacks(self.adapter)).getListener();
                    if (handler != null) {
                        handler.onHistoryItemSelected(data);
                    }
                }
                return;
            }
            case 1: {
                ImageGalleryAdapter adapter = (ImageGalleryAdapter) target;
                ThumbnailViewHolder holder = (ThumbnailViewHolder) payload;
                ImageGalleryAdapter.notifyThumbnailClicked(adapter, holder);
                return;
            }
            default: {
                ChatListAdapter root = (ChatListAdapter) target;
                ChatSession item = (ChatSession) payload;
                ChatListAdapter.openChat(root, item);
                return;
            }
        }
    }
}
