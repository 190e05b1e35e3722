/*
 * Runs one of two channel operations for the expert channel-info screen, chosen by mWhat. Both
 * paths first resolve the fragment from the weak reference and then need a navigator and a current
 * channel. If either is missing they do nothing, and the completion is never called. Each path
 * wraps a ChannelDeleteBlock success handler and a ChannelDeleteFailureBlock failure handler in
 * one SimpleCompletion. It then queues the work on an executor, with a CompletionFailureBlock as
 * the executor's failure path.
 */
package com.dorvano.client.layout.fragments.expert;

import android.content.Context;
import android.text.TextUtils;

import api.ApiProvider;
import app.chat.requests.ExpertNetworkManager;
import com.dorvano.network.errors.ErrorCode;
import com.dorvano.network.errors.ErrorFactory;
import app.dispatch.LogTagSupplier;
import app.dispatch.Logger2;
import com.dorvano.client.layout.FragmentStackController;
import com.dorvano.core.managers.ChannelAction;
import com.dorvano.core.managers.ChatChannelActionBlock;
import com.dorvano.core.managers.CompletionFailureBlock;
import com.dorvano.core.managers.CoreManager;
import com.dorvano.core.managers.ExpertCoreManager;
import com.dorvano.data.ChatChannel;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.utilities.Executor;

import java.lang.ref.WeakReference;

public final class ChannelActionBlock implements Blocks.Block {

    public final Context mContext;
    /**
     * Strong reference passed to the result blocks; only the weak reference below is checked
     * before any work starts.
     */
    public final ExpertChatChannelInfoFragment mOuter;
    public final WeakReference<ExpertChatChannelInfoFragment> mWeakReference;
    /**
     * Selects the operation: 0 quits the channel through the network manager, and any other value
     * runs a ChannelAction on the core manager's executor.
     */
    public final int mWhat;

    public ChannelActionBlock(final ExpertChatChannelInfoFragment outer, final WeakReference<ExpertChatChannelInfoFragment> ref,
                              final Context ctx, final int id) {
        mWhat = id;
        mOuter = outer;
        mWeakReference = ref;
        mContext = ctx;
    }

    @Override
    public final void b() {
        switch (mWhat) {
            case 0: {
                // Quits the channel.
                final ExpertChatChannelInfoFragment f0 = mWeakReference.get();
                // The navigator check also guards f0, since nav0 is null whenever the fragment has
                // been collected.
                final FragmentStackController nav0 = f0 == null ? null : f0.getNavigator();
                if (nav0 != null){
                    final ChatChannel ch0 = f0.getChannel();
                    if (ch0 != null) {
                        // The trailing 1 here and the 0 in the default branch choose which variant
                        // of the result blocks runs.
                        final ChannelDeleteBlock complete = new ChannelDeleteBlock(mOuter, nav0, 1);
                        final ChannelDeleteFailureBlock failure = new ChannelDeleteFailureBlock(mOuter, mContext, 1);
                        final ApiProvider provider = (ApiProvider) ExpertCoreManager.getInstance().getNetworkManager();
                        final Blocks.SimpleCompletion completion = new Blocks.SimpleCompletion(complete, failure);
                        final ExpertNetworkManager service = (ExpertNetworkManager) provider;
                        final String channelID = ch0.getIdentifier();
                        // A null or empty identifier fails the completion at once with
                        // MISSING_DATA, so no request is logged or queued.
                        if (TextUtils.isEmpty(channelID)) {
                            completion.executeWithError(ErrorFactory.create(ErrorCode.MISSING_DATA, "Missing channelID.", null), true);
                        } else {
                            final LogTagSupplier logTag = service.getLogTag();
                            Logger2.log(logTag, "Quitting chat channel. [channelID = '" + channelID + "']");
                            // The same log tag goes to the log line and to the queued block, so
                            // both carry one tag.
                            service.getExecutor().execute(new ChatChannelActionBlock(channelID, logTag, completion, 9),
                                    new CompletionFailureBlock(completion, 1));
                        }
                    }
                }
                break;
            }
            default: {
                final ExpertChatChannelInfoFragment f2 = mWeakReference.get();
                final FragmentStackController nav1 = f2 == null ? null : f2.getNavigator();
                if (nav1 != null){
                    final ChatChannel ch00 = f2.getChannel();
                    if (ch00 != null) {
                        final ExpertCoreManager umngr = ExpertCoreManager.getInstance();
                        final Blocks.SimpleCompletion completion = new Blocks.SimpleCompletion(
                                new ChannelDeleteBlock(mOuter, nav1, 0), new ChannelDeleteFailureBlock(mOuter, mContext, 0));
                        // Unlike case 0, the executor comes from the core manager and is also
                        // handed to the ChannelAction it runs.
                        final Executor executor = umngr.getExecutor();
                        executor.execute(new ChannelAction(2, ch00, completion, executor),
                                new CompletionFailureBlock(completion, 1));
                    }
                }
                break;
            }
        }
    }
}
