/*
 * Handles long presses by mode. Mode 0 asks a message cell to select its item and returns what
 * selectItem reports, with false when there is no answer. Any other mode calls
 * ExpertHomeFragment.copyFromClipboard with the reference and always consumes the press.
 */
package com.dorvano.client.layout.adapters.viewholders.chat.room;

import android.view.View;

import com.dorvano.client.layout.fragments.expert.ExpertHomeFragment;

import java.lang.ref.WeakReference;

public final class ChatRoomLongClickListener implements View.OnLongClickListener {
    public final int mode;
    public final WeakReference ref;

    public ChatRoomLongClickListener(WeakReference ref, int mode) {
        this.mode = mode;
        this.ref = ref;
    }

    @Override
    public final boolean onLongClick(View view) {
        boolean result = false;
        switch (mode) {
            case 0: {
                Boolean flag = null;
                MessageContentViewHolder self = (MessageContentViewHolder) ref.get();
                if (self != null) {
                    ChatRoomCallbacks listener = self.getListener();
                    if (listener != null) {
                        Boolean selected = MessageContentViewHolder.selectItem(self, listener);
                        flag = selected;
                    }
                    if (flag == null) {
                        flag = false;
                    }
                }
                // A collected cell, a missing listener and a null result all end here as false, so
                // the press is not consumed.
                result = flag == null ? false : flag;
                break;
            }
            default: {
                ExpertHomeFragment.copyFromClipboard(ref);
                result = true;
                break;
            }
        }
        return result;
    }
}
