/*
 * Runs one chat channel operation, chosen by an integer code, against the ExpertCoreManager handed
 * to the block when it runs. Code 0 enters the channel, 1 exits it, and any other value deletes
 * it. Each path wraps the caller's completion in a follow-up block, logs, and then queues a
 * ChatActionBlock on the network manager's own executor. A channel whose identifier is null or
 * empty never reaches the network and fails the wrapped completion with a MISSING_DATA error
 * instead.
 */
package com.dorvano.core.managers;

import android.text.TextUtils;

import com.dorvano.data.ChatChannel;
import com.google.android.gms.internal.measurement.t3_2;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.utilities.Executor;

import app.dispatch.LogTagSupplier;
import app.dispatch.Logger2;
import com.dorvano.network.errors.ErrorCode;
import com.dorvano.network.errors.ErrorFactory;
import app.chat.requests.ChatActionBlock;
import app.chat.requests.ExpertNetworkManager;

import java.util.Locale;

public final class ChannelAction implements Executor.ExecutorBlock {

    /**
     * Operation code read by a_5: 0 enters, 1 exits, and any other value, negatives included,
     * deletes.
     */
    public final int action;

    public final ChatChannel channel;

    /**
     * Executor handed on to the follow-up blocks; the network request itself runs on the network
     * manager's executor, not this one.
     */
    public final Executor executor;

    public final Blocks.SimpleCompletion completion;

    public ChannelAction(int i, ChatChannel chatChannel, Blocks.SimpleCompletion simpleCompletion, Executor executor) {
        this.action = i;
        this.channel = chatChannel;
        this.executor = executor;
        this.completion = simpleCompletion;
    }

    /**
     * Casts obj to ExpertCoreManager without a check, so this block must run with that manager as
     * its argument.
     */
    @Override // com.jackfelle.jfkit.utilities.Executor.ExecutorBlock
    public final void a_5(Object obj) {
        int i = this.action;
        ExpertCoreManager expertCoreManager = (ExpertCoreManager) obj;
        if (i == 0) {
            ExpertNetworkManager expertNetworkManager = (ExpertNetworkManager) expertCoreManager.getNetworkManager();
            SessionCallback sessionCallback = new SessionCallback(this.completion, 7);
            // On the enter path the wrapped completion pairs ChannelJoinBlock kind 0 with
            // SessionCallback code 7, so the caller's completion is only reached through one of
            // these two blocks.
            Blocks.SimpleCompletion simpleCompletion = new Blocks.SimpleCompletion(new ChannelJoinBlock(0, this.channel, this.completion, this.executor), sessionCallback);
            String channelId = this.channel.getIdentifier();
            // TextUtils.isEmpty is true for both null and a zero-length string, and either case
            // skips the request and goes to the MISSING_DATA error below.
            if (!TextUtils.isEmpty(channelId)) {
                Locale locale = Locale.US;
                String str = t3_2.l("channelID = '", channelId, "'");
                LogTagSupplier logTag = expertNetworkManager.getLogTag();
                Logger2.log(logTag, "Entering in chat channel. [" + str + "]");
                // The ChatActionBlock code selects the request: 4 here, 3 for exit and 1 for
                // delete. Each request is queued together with a SessionCallback of code 1 that
                // wraps the same completion.
                expertNetworkManager.getExecutor().execute(new ChatActionBlock(channelId, logTag, str, simpleCompletion, 4), new SessionCallback(simpleCompletion, 1));
                return;
            }
            // The error goes through the wrapped completion, not straight to the caller's, so the
            // SessionCallback paired with it sees it first.
            simpleCompletion.executeWithError(ErrorFactory.create(ErrorCode.MISSING_DATA, "Missing channelID.", null), true);
        } else if (i == 1) {
            ExpertNetworkManager expertNetworkManager2 = (ExpertNetworkManager) expertCoreManager.getNetworkManager();
            // Exit continues with ChannelExitBlock rather than ChannelJoinBlock and pairs it with
            // SessionCallback code 6.
            Blocks.SimpleCompletion simpleCompletion2 = new Blocks.SimpleCompletion(new ChannelExitBlock(this.executor, this.completion, 1), new SessionCallback(this.completion, 6));
            String channelId2 = this.channel.getIdentifier();
            if (!TextUtils.isEmpty(channelId2)) {
                Locale locale = Locale.US;
                String str2 = t3_2.l("channelID = '", channelId2, "'");
                LogTagSupplier logTag2 = expertNetworkManager2.getLogTag();
                Logger2.log(logTag2, "Exiting from chat channel. [" + str2 + "]");
                expertNetworkManager2.getExecutor().execute(new ChatActionBlock(channelId2, logTag2, str2, simpleCompletion2, 3), new SessionCallback(simpleCompletion2, 1));
                return;
            }
            simpleCompletion2.executeWithError(ErrorFactory.create(ErrorCode.MISSING_DATA, "Missing channelID.", null), true);
        } else {
            ExpertNetworkManager expertNetworkManager3 = (ExpertNetworkManager) expertCoreManager.getNetworkManager();
            SessionCallback sessionCallback2 = new SessionCallback(this.completion, 13);
            // Delete reuses ChannelJoinBlock, this time with kind 1, and pairs it with
            // SessionCallback code 13.
            Blocks.SimpleCompletion simpleCompletion3 = new Blocks.SimpleCompletion(new ChannelJoinBlock(1, this.channel, this.completion, this.executor), sessionCallback2);
            String channelId3 = this.channel.getIdentifier();
            if (!TextUtils.isEmpty(channelId3)) {
                Locale locale = Locale.US;
                String str3 = t3_2.l("channelID = '", channelId3, "'");
                LogTagSupplier logTag3 = expertNetworkManager3.getLogTag();
                Logger2.log(logTag3, "Deleting chat channel. [" + str3 + "]");
                expertNetworkManager3.getExecutor().execute(new ChatActionBlock(channelId3, logTag3, str3, simpleCompletion3, 1), new SessionCallback(simpleCompletion3, 1));
                return;
            }
            simpleCompletion3.executeWithError(ErrorFactory.create(ErrorCode.MISSING_DATA, "Missing channelID.", null), true);
        }
    }
}
