/*
 * Relays a text string to chat listeners in two hops. Kinds 1, 2 and any unlisted kind run against
 * an ExpertCoreManager and post a new ScrollRowTask to its observers as kind 3, 5 or 4. Those
 * posted kinds then run against each ChatListener and call onChannelNotice, onChannelError or
 * onStatusNotice. Kind 0 instead hands the text to an RtcClient listener inside a ChatActionBlock
 * of kind 15.
 */
package com.dorvano.core.managers;

import com.dorvano.persistence.ChatActionBlock;
import com.jackfelle.jfkit.utilities.Executor;
import com.jackfelle.jfkit.utilities.Observers;
import com.jackfelle.jfkit.utilities.Utilities;

import app.rtc.core.RtcClient;

public final class ScrollRowTask
        implements Utilities.IfLetBlock,
                Executor.ExecutorBlock,
                Observers.NotificationBlock
{
    public final int kind;
    public final String text;

    public ScrollRowTask(String text, int kind)
    {
        this.kind = kind;
        this.text = text;
    }

    /**
     * The manager argument is not stored; only text and kind are kept.
     */
    public ScrollRowTask(ExpertCoreManager manager, String text, int kind)
    {
        this.kind = kind;
        this.text = text;
    }

    @Override
    public final void a_5(Object value)
    {
        // Kinds 3, 4 and 5 need a ChatListener, and kinds 1, 2 and the default need an
        // ExpertCoreManager. Passing the other type throws ClassCastException.
        switch (this.kind) {
            case 0:
                // value is cast through ChannelMarker to RtcClient, so it must be both types.
                RtcClient client = (RtcClient)(ChannelMarker)value;
                client.runOnListener(new ChatActionBlock(this.text, 15));
                break;

            case 1:
                ExpertCoreManager manager_1 = (ExpertCoreManager)value;
                ScrollRowTask task_1 = new ScrollRowTask(manager_1, this.text, 3);
                manager_1.notifyObservers(task_1);
                break;

            case 2:
                ExpertCoreManager manager = (ExpertCoreManager)value;
                // Kind 2 re-posts as kind 5, which ends in onChannelError.
                ScrollRowTask blk = new ScrollRowTask(manager, this.text, 5);
                manager.notifyObservers(blk);
                break;

            case 3:
                String errorMessage_2 = this.text;
                ChatListener chatListener_2 = (ChatListener)value;
                chatListener_2.onChannelNotice(errorMessage_2);
                break;

            case 4:
                String errorMessage_3 = this.text;
                ChatListener chatListener_3 = (ChatListener)value;
                chatListener_3.onStatusNotice(errorMessage_3);
                break;

            case 5:
                String errorMessage_4 = this.text;
                ChatListener chatListener_4 = (ChatListener)value;
                chatListener_4.onChannelError(errorMessage_4);
                break;

            // Any unlisted kind re-posts as kind 4 and so ends in onStatusNotice.
            default:
                ExpertCoreManager manager_2 = (ExpertCoreManager)value;
                ScrollRowTask task = new ScrollRowTask(manager_2, this.text, 4);
                manager_2.notifyObservers(task);
                break;
        }
    }

}
