package requests;

import app.chat.requests.ExpertNetworkManager;
import app.dispatch.LogTagSupplier;
import app.dispatch.Logger2;

import com.dorvano.core.managers.CompositeBlock;
import com.dorvano.data.ChannelInvite;
import com.dorvano.data.ChannelJoinResult;
import com.dorvano.network.socket.SocketCommand;
import com.dorvano.network.socket.SocketEmitter;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.utilities.Executor;

import helpers.EditTextHelper;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;

/**
 * Invites operators to a chat channel. Kind 0 runs on the expert network manager's executor and
 * sends the invitations; kinds 1 and 2 are the socket's success and failure, which log and hand the
 * result on to the caller's completion.
 */
public final class InviteOperatorsRequest implements Executor.ExecutorBlock, Blocks.SuccessBlock, Blocks.FailureBlock {
    public final String channelId;
    public final Set<ChannelInvite> invites;
    public final LogTagSupplier logTag;
    public final Blocks.Completion completion;
    public final int kind;

    public InviteOperatorsRequest(String channelId, Set<ChannelInvite> invites, LogTagSupplier logTag, Blocks.Completion completion, int kind) {
        this.kind = kind;
        this.channelId = channelId;
        this.invites = invites;
        this.logTag = logTag;
        this.completion = completion;
    }

    @Override
    public final void a_5(Object input) {
        switch (this.kind) {
            case 0: {
                SocketEmitter socket = ((ExpertNetworkManager) input).getSocketClient();
                Blocks.Completion socketCompletion = new Blocks.Completion(
                        new InviteOperatorsRequest(channelId, invites, logTag, completion, 1),
                        new InviteOperatorsRequest(channelId, invites, logTag, completion, 2));
                socket.sendOperation(SocketCommand.EXPERT_CHAT_CHANNEL_INVITE,
                        new CompositeBlock(channelId, 19, new ArrayList<>(invites)), ChannelJoinResult.class, null, socketCompletion);
                return;
            }
            default:
                Logger2.log(logTag, String.format(Locale.US, "Chat channel operators invited. [channelID = '%s']", channelId));
                completion.executeWithResult(input);
        }
    }

    @Override
    public final void i(Throwable error) {
        EditTextHelper.logFailure("Failed to invite chat channel operators. [channelID = '", channelId, "']", logTag);
        completion.executeWithError(error, false);
    }
}
