package messaging;

import app.bridge.MessageQuery;
import app.chat.requests.ExpertNetworkManager;
import app.dispatch.LogTagSupplier;

import com.dorvano.core.managers.ChatChannelCallback;
import com.dorvano.core.managers.ExpertCoreManager;
import com.dorvano.data.ChatChannel;
import com.dorvano.data.ChatMessage;
import com.dorvano.network.socket.SocketCommand;
import com.dorvano.persistence.ChatChannelsStore;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.utilities.Executor;

import java.util.Arrays;

/**
 * Run by the expert core manager's executor: asks the server for the latest batchSize messages of
 * the channel (all of them when batchSize is 0 or less) and reports to the completion.
 */
public final class FetchInitialMessagesBlock implements Executor.ExecutorBlock {

    public final ChatChannel channel;
    public final int batchSize;
    public final Blocks.SimpleCompletion completion;
    public final int kind;

    public FetchInitialMessagesBlock(ChatChannel channel, int batchSize, Blocks.SimpleCompletion completion, int kind) {
        this.channel = channel;
        this.batchSize = batchSize;
        this.completion = completion;
        this.kind = kind;
    }

    @Override
    public void a_5(Object owner) {
        ExpertCoreManager manager = (ExpertCoreManager) owner;
        ExpertNetworkManager networkManager = (ExpertNetworkManager) manager.getNetworkManager();
        LogTagSupplier logTag = manager.getLogTag();
        String channelID = channel.getIdentifier();
        Blocks.SimpleCompletion simpleCompletion = this.completion;
        Blocks.Completion<ChatMessage[]> result = new Blocks.Completion<>(
            // The fetched messages go into the store, which the channel screen reads.
            messages -> {
                ChatChannelsStore.insertMessages(Arrays.asList(messages));
                simpleCompletion.execute(false);
            },
            (Blocks.FailureBlock) error -> simpleCompletion.executeWithError(error, false));
        networkManager.getSocketClient().sendOperation(
            SocketCommand.EXPERT_CHAT_CHANNEL_FETCH_MESSAGES,
            new MessageQuery(channelID, batchSize, kind),
            ChatMessage[].class,
            null,
            new Blocks.Completion<>(new ChatChannelCallback(logTag, channelID, result, 14),
                new ChatChannelCallback(logTag, channelID, result, 20)));
    }
}
