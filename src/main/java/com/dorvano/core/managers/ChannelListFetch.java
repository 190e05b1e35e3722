/*
 * Fetches the chat channel list in two stages chosen by mode. An instance with a nonzero mode
 * receives the ExpertCoreManager, logs, and queues the list request on the network executor. The
 * request's Completion uses a new mode-0 instance as its success block. That instance then
 * receives the fetched ChatChannel array and queues a CompositeBlock, code 8, on the stored
 * executor with the caller's completion.
 */
package com.dorvano.core.managers;

import com.dorvano.assistance.speech.ResponseHandler;
import com.dorvano.data.ChatChannel;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.utilities.Executor;

import app.dispatch.LogTagSupplier;
import app.dispatch.Logger2;
import app.chat.requests.ExpertNetworkManager;

public final class ChannelListFetch implements Blocks.SuccessBlock, Executor.ExecutorBlock {

    public final int mode;

    public final Executor executor;

    public final Blocks.SimpleCompletion completion;

    public ChannelListFetch(Executor executor, Blocks.SimpleCompletion simpleCompletion, int i) {
        this.mode = i;
        this.executor = executor;
        this.completion = simpleCompletion;
    }

    @Override
    public final void a_5(Object obj) {
        if (this.mode == 0) {
            // In mode 0, obj must be a ChatChannel array; any other value makes the cast throw.
            this.executor.execute(new CompositeBlock((ChatChannel[]) obj, 8, this.completion), new SessionCallback(this.completion, 1));
        } else {
            ExpertNetworkManager expertNetworkManager = (ExpertNetworkManager) ((ExpertCoreManager) obj).getNetworkManager();
            Blocks.Completion completion = new Blocks.Completion<>(new ChannelListFetch(this.executor, this.completion, 0), new SessionCallback(this.completion, 5));
            LogTagSupplier logTag = expertNetworkManager.getLogTag();
            Logger2.log(logTag, "Fetching list of chat channels.");
            expertNetworkManager.getExecutor().execute(new app.chat.requests.SessionCallback(logTag, completion, 7), new ResponseHandler(1, completion));
        }
    }
}
