/*
 * One callback object for ExpertChatChannelFragment that implements four block interfaces, so the
 * same instance can serve as the failure, completion, optional-object or success handler, with the
 * kind given at construction picking the branch. Failures are only logged. An imported picture is
 * handed to the fragment to send. A loaded message list goes to the fragment's static
 * onMessagesLoaded. A fetched channel leads to its info screen being opened.
 */
package com.dorvano.client.layout.fragments.expert;

import app.dispatch.Logger2;
import com.dorvano.data.ChatChannel;
import com.dorvano.persistence.ImportedPicture;
import com.jackfelle.jfkit.data.Blocks;

import java.util.List;

public final class ChannelInfoBlocks implements Blocks.FailureBlock, Blocks.CompletionBlock, Blocks.BlockWithOptionalObject, Blocks.SuccessBlock {

    public final ExpertChatChannelFragment owner;
    public final int kind;

    public ChannelInfoBlocks(final ExpertChatChannelFragment owner, final int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void i(final Throwable e) {
        // Kind 0 is leaving a channel; every other kind is reported as a failed channel info
        // fetch.
        switch (this.kind) {
            case 0: {
                Logger2.error(this.owner, "Failed to exit from chat channel.");
                return;
            }
            default: {
                Logger2.error(this.owner, "Failed to fetch chat channel info.");
            }
        }
    }

    @Override
    public void d(final boolean success, final Object object, final Throwable throwable) {
        final ExpertChatChannelFragment fragment = this.owner;
        final ImportedPicture picture = (ImportedPicture) object;
        // Ignores kind: the picture is sent only when the import reports success and returns a
        // non-null picture, so success with a null object is still logged as a failure.
        if (success && picture != null) {
            fragment.sendPicture(picture.getBitmap());
        } else {
            Logger2.error(fragment, "Failed to import picture from gallery.");
        }
    }

    @Override
    public void a_5(final Object object) {
        // Kind 2 treats the object as a raw List of messages; every other kind casts it to
        // ChatChannel.
        switch (this.kind) {
            case 2: {
                final ExpertChatChannelFragment fragment2 = this.owner;
                final List messages = (List) object;
                ExpertChatChannelFragment.onMessagesLoaded(fragment2, messages);
                return;
            }
            default: {
                final ExpertChatChannelFragment fragment = this.owner;
                // Kind 0 given to ChannelOpenRunnable selects pushing the channel info screen
                // rather than showing the enter-failed error.
                final ChatChannel channel = (ChatChannel) object;
                // The navigation is posted through runOnMainThread rather than pushed directly from the
                // callback.
                fragment.runOnMainThread(new ChannelOpenRunnable(fragment, channel, 0));
            }
        }
    }

}
