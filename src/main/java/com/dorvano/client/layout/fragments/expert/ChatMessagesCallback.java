/*
 * Handles the result of downloading a chat room's messages and reaches the fragment only through a
 * weak reference. If the fragment is already gone, only the log line is written. On success, the
 * returned array is wrapped as a list and applied through updateMessages with a ListFunction. On
 * failure, an EmptyState is applied and a ChatFragmentTask of kind 2 runs on the main thread.
 */
package com.dorvano.client.layout.fragments.expert;

import app.dispatch.LogTagSupplier;
import app.dispatch.Logger2;
import com.dorvano.client.layout.fragments.common.ChatRoomFragment;
import com.dorvano.client.layout.fragments.common.ListFunction;
import com.dorvano.client.layout.fragments.common.EmptyState;
import com.dorvano.data.ChatRoomMessage;
import com.jackfelle.jfkit.data.Blocks;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;

public final class ChatMessagesCallback implements Blocks.SuccessBlock, Blocks.FailureBlock {
    public final LogTagSupplier owner;
    public final WeakReference reference;

    public ChatMessagesCallback(LogTagSupplier owner, WeakReference weakReference) {
        this.owner = owner;
        this.reference = weakReference;
    }

    @Override // com.jackfelle.jfkit.data.Blocks.SuccessBlock
    public void a_5(Object obj) {
        // The success value must be a ChatRoomMessage array; anything else fails this cast before
        // logging.
        ChatRoomMessage[] messages = (ChatRoomMessage[]) obj;
        int flag = ExpertChatRoomFragment.FLAG_NONE;
        Logger2.info(this.owner, "Chat messages downloaded.");
        // get() returns null once the fragment has been collected, and the downloaded messages are
        // then dropped.
        ChatRoomFragment chatRoomFragment = (ExpertChatRoomFragment) this.reference.get();
        if (chatRoomFragment != null) {
            int flag2 = ExpertChatRoomFragment.FLAG_NONE;
            // Arrays.asList gives a fixed-size list view backed by the array, not a copy.
            List list = Arrays.asList(messages);
            chatRoomFragment.updateMessages(new ListFunction(0, list));
        }
    }

    @Override // com.jackfelle.jfkit.data.Blocks.FailureBlock
    public void i(Throwable th) {
        int flag = ExpertChatRoomFragment.FLAG_NONE;
        Logger2.error(this.owner, "Failed to download chat messages.");
        ExpertChatRoomFragment chatFragment = (ExpertChatRoomFragment) this.reference.get();
        if (chatFragment != null) {
            int flag2 = ExpertChatRoomFragment.FLAG_NONE;
            chatFragment.updateMessages(new EmptyState());
            // The empty state is applied before the main-thread task is posted, so the messages
            // are already cleared when kind 2 runs.
            chatFragment.runOnMainThread(new ChatFragmentTask(chatFragment, 2));
        }
    }
}
