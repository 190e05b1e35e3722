/*
 * Starts an assistance for a chat room message with a text and a flag. Kind 0 notifies the
 * AppLifecycleManager's observers with a TaskDispatcher built from the manager and the three
 * stored values. Any other kind calls ExpertCoreManager.startAssistance directly with them.
 */
package com.dorvano.core.managers;

import com.dorvano.client.dependencies.webrtc.views.TaskDispatcher;
import com.dorvano.data.ChatRoomMessage;
import com.jackfelle.jfkit.utilities.Executor;

public final class StartAssistanceBlock implements Executor.ExecutorBlock
{
    public final int kind;
    public final ChatRoomMessage message;
    public final String text;
    public final boolean flag;

    public StartAssistanceBlock(ChatRoomMessage msg, String text, boolean flag, int kind)
    {
        this.kind = kind;
        this.message = msg;
        this.text = text;
        this.flag = flag;
    }

    /**
     * value must be an AppLifecycleManager for kind 0 and an ExpertCoreManager otherwise.
     */
    @Override public final void a_5(Object value)
    {
        switch (this.kind) {
            case 0:
                AppLifecycleManager callback = (AppLifecycleManager)value;
                ChatRoomMessage msg = this.message;
                String text = this.text;
                boolean flag = this.flag;
                TaskDispatcher task = new TaskDispatcher(callback, msg, text, flag);
                callback.notifyObservers(task);
                break;

            default:
                ExpertCoreManager manager = (ExpertCoreManager)value;
                ChatRoomMessage msg_2 = this.message;
                String text_2 = this.text;
                boolean flag_2 = this.flag;
                manager.startAssistance(msg_2, text_2, flag_2);
                break;
        }
    }

}
