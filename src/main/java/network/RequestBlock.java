package network;

import com.dorvano.network.socket.ExpertSocketEmitter;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.utilities.Executor;

import java.util.Collection;

import app.chat.requests.ExpertNetworkManager;
import app.dispatch.LogTagSupplier;

/**
 * Run by the expert network manager's executor: asks the server to kick the named operators from
 * a chat channel. The completion gets the server's answer.
 */
public final class RequestBlock implements Executor.ExecutorBlock {
    public final String channelId;
    public final Collection<String> operatorNames;
    public final LogTagSupplier logTag;
    public final Blocks.Completion completion;
    public final int kind;

    public RequestBlock(String channelId, Collection<String> operatorNames, LogTagSupplier logTag, Blocks.Completion completion, int kind) {
        this.channelId = channelId;
        this.operatorNames = operatorNames;
        this.logTag = logTag;
        this.completion = completion;
        this.kind = kind;
    }

    @Override
    public final void a_5(Object target) {
        ExpertSocketEmitter socket = ((ExpertNetworkManager) target).getSocketClient();
        socket.emitChatChannelKick(this.channelId, this.operatorNames, this.completion);
    }
}
