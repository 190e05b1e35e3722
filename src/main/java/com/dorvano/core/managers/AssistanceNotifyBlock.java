/*
 * Runs one of three assistance network actions for a stored identifier, chosen by kind and applied
 * to the object the executor passes in. Kind 0 asks the lifecycle manager's network manager to
 * execute with the identifier. Kind 1 hands identifier, completion and manager to
 * AppLifecycleManager.performWithIdentifier. Any other kind sends ASSISTANCE_NOTIFY_START_DENIED
 * over the network manager's socket client. Kind 0 and the default both wrap the stored completion
 * in an ActivityCallbackBlock of kind 6.
 */
package com.dorvano.core.managers;

import com.dorvano.client.layout.activities.ActivityCallbackBlock;
import com.dorvano.network.socket.SocketCommand;
import com.dorvano.network.socket.SocketEmitter;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.utilities.Executor;

import app.dispatch.ExpertCallbackBinder;
import app.chat.requests.NetworkManager;

public final class AssistanceNotifyBlock implements Executor.ExecutorBlock
{
    public final int kind;
    public final String identifier;
    public final Blocks.SimpleCompletion completion;

    public AssistanceNotifyBlock(String identifier, Blocks.SimpleCompletion completion, int kind)
    {
        this.kind = kind;
        this.identifier = identifier;
        this.completion = completion;
    }

    /**
     * The runtime type of value must match kind: an AppLifecycleManager for kinds 0 and 1, and a
     * NetworkManager for every other kind. Otherwise the cast throws ClassCastException.
     */
    @Override public final void a_5(Object value)
    {
        String identifier;
        ActivityCallbackBlock callback;
        Blocks.SimpleCompletion blk;

        switch (this.kind) {
            case 0:
                NetworkManager callback_5 = ((AppLifecycleManager) value).getNetworkManager();
                identifier = this.identifier;
                blk = this.completion;
                ActivityCallbackBlock completion_7 = new ActivityCallbackBlock(6, blk);
                callback_5.executeWithActivity(identifier, completion_7);
                break;

            case 1:
                blk = this.completion;
                identifier = this.identifier;
                AppLifecycleManager.performWithIdentifier(identifier, blk, (AppLifecycleManager)value);
                break;

            default:
                SocketEmitter emitter = ((NetworkManager)value).getSocketClient();
                blk = this.completion;
                callback = new ActivityCallbackBlock(6, blk);
                SocketCommand expertMessage = SocketCommand.ASSISTANCE_NOTIFY_START_DENIED;
                // The identifier reaches the socket request only through this ExpertCallbackBinder
                // of kind 21.
                ExpertCallbackBinder supplier = new ExpertCallbackBinder(this.identifier, 21);
                emitter.sendRequest(expertMessage, supplier, callback);
                break;
        }
    }
}
