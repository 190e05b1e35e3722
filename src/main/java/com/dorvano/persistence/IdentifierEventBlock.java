package com.dorvano.persistence;

import app.chat.requests.ExpertNetworkManager;
import com.dorvano.core.managers.ExpertCoreManager;
import com.dorvano.data.ChatChannel;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.utilities.Executor;

/**
 * Hands a chat channel event of the expert's socket, named by the channel's code, to the expert's
 * core manager: 7 new messages are available in the channel, 8 the expert joined a channel, 9 a
 * channel was deleted.
 */
public final class IdentifierEventBlock implements Executor.ExecutorBlock {
    public final String identifier;
    public final int kind;

    public IdentifierEventBlock(String identifier, int kind) {
        this.identifier = identifier;
        this.kind = kind;
    }

    @Override
    public final void a_5(Object target) {
        ExpertCoreManager manager = (ExpertCoreManager) ((ExpertNetworkManager) target).getListener();
        if (manager == null) {
            return;
        }
        ChatChannel channel = manager.findChatChannel(this.identifier);
        switch (this.kind) {
            case 7:
                // Messages of an unknown channel come with the next sync of the channel list.
                if (channel == null) {
                    manager.syncChatChannels(false, true, new Blocks.SimpleCompletion((Blocks.FailureBlock) null));
                } else {
                    manager.fetchInitialMessages(channel);
                }
                return;
            case 9:
                if (channel != null) {
                    ExpertCoreManager.removeChatChannel(channel, new Blocks.SimpleCompletion((Blocks.FailureBlock) null), manager);
                }
                return;
            default:
                manager.syncChatChannels(false, true, new Blocks.SimpleCompletion((Blocks.FailureBlock) null));
                return;
        }
    }
}
