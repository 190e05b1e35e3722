package com.dorvano.core.managers;

import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.utilities.Executor;

/**
 * Runs on the expert's manager: fetches the list of chat channels and, when asked, the messages
 * of the current channel afterwards.
 */
public final class SyncChatChannelsBlock implements Executor.ExecutorBlock {
    public final Blocks.SimpleCompletion completion;
    public final Executor executor;
    public final boolean fetchMessages;
    public final boolean force;

    public SyncChatChannelsBlock(Blocks.SimpleCompletion completion, Executor executor, boolean fetchMessages, boolean force) {
        this.completion = completion;
        this.executor = executor;
        this.fetchMessages = fetchMessages;
        this.force = force;
    }

    @Override
    public final void a_5(Object target) {
        ExpertCoreManager manager = (ExpertCoreManager) target;
        Blocks.SimpleCompletion listCompletion = fetchMessages
                ? new Blocks.SimpleCompletion(() -> manager.fetchCurrentChannelMessages(completion), completion::executeWithError)
                : completion;
        new ChannelListFetch(executor, listCompletion, 1).a_5(manager);
    }
}
