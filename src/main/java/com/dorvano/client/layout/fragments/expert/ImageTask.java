/*
 * Runs one of three actions on a chat channel fragment, chosen by kind, each using the stored
 * text: two show a notification string with it, and one closes the screen for a matching channel.
 */
package com.dorvano.client.layout.fragments.expert;

import com.dorvano.client.R;
import com.dorvano.client.layout.FragmentStackController;
import com.dorvano.client.layout.activities.ExpertActivity;
import com.dorvano.data.ChatChannel;
import com.jackfelle.jfkit.utilities.Utilities;

import java.util.Objects;

public final class ImageTask implements Runnable {
    public final int kind;
    public final ExpertChatChannelFragment owner;
    public final String text;

    public ImageTask(ExpertChatChannelFragment owner, String text, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.text = text;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                String text = this.text;
                // Kind 0 shows the delete notification with text.
                this.owner.showChannelError(R.string.channel_delete_notification, text);
                break;
            }
            case 1: {
                ExpertChatChannelFragment fragment = this.owner;
                ChatChannel channel = fragment.getChannel();
                // Pops only when the fragment's channel id equals text. For example, text "c1"
                // while showing channel "c2" does nothing; a null channel, or no ExpertActivity
                // with a fragmentStack, also does nothing.
                if (channel != null && Objects.equals(channel.getIdentifier(), this.text)) {
                    ExpertActivity activity = Utilities.castOrNull(ExpertActivity.class, fragment.p());
                    FragmentStackController fragmentStack = activity != null ? activity.fragmentStack : null;
                    if (fragmentStack != null) {
                        fragmentStack.popTopFragment();
                    }
                }
                break;
            }
            // Any kind other than 0 and 1 shows the kick notification.
            default: {
                String text = this.text;
                this.owner.showChannelError(R.string.channel_kick_notification, text);
            }
        }

    }
}
