/*
 * Executor block that holds up to five strings, a flag and a callback and, depending on kind, runs
 * one request against the manager passed as a_5's target. The seven-argument constructor sets kind
 * 0 and keeps a log tag; that kind sends the CUSTOMER_MEMBER_SIGN_UP_EMAIL operation through a
 * customer manager's socket. The eight-argument constructor keeps a fifth string instead, and kind
 * 1 and any other kind forward every field to the static ExpertNetworkManager calls
 * updatePhoneNumber and getMessagesAround respectively.
 */
package app.chat.requests;

import app.dispatch.LogTagSupplier;
import com.dorvano.assistance.speech.ResponseHandler;
import com.dorvano.client.core.RoomJoinBlock;
import com.dorvano.core.managers.ChatChannelCallback;
import com.dorvano.core.managers.ChatPhotoBlock;
import com.dorvano.network.socket.SocketCommand;
import com.dorvano.network.socket.SocketEmitter;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.utilities.Executor;

public final class ExecutionTask implements Executor.ExecutorBlock {
    public final int kind;
    public final String first;
    public final String second;
    public final String third;
    public final String fourth;
    /**
     * Holds a LogTagSupplier for kind 0 and a String for every other kind; a_5 casts by kind, so
     * the eight-argument constructor given kind 0 throws ClassCastException when run.
     */
    public final Object extra;
    public final boolean flag;
    /**
     * A Blocks.Completion for kind 0 and for any kind but 1, a Blocks.SimpleCompletion for kind 1.
     */
    public final Object callback;

    public ExecutionTask(String first, String second, String third, String fourth, boolean flag, LogTagSupplier logTagSupplier, Blocks.Completion completion) {
        this.kind = 0;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.flag = flag;
        this.extra = logTagSupplier;
        this.callback = completion;
    }

    public ExecutionTask(String first, String second, String third, String fourth, String fifth, boolean flag, Object callback, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.extra = fifth;
        this.flag = flag;
        this.callback = callback;
    }

    @Override
    public final void a_5(Object target) {
        switch (this.kind) {
            case 0: {
                LogTagSupplier logTagSupplier = (LogTagSupplier) this.extra;
                Blocks.Completion completion = (Blocks.Completion) this.callback;
                SocketEmitter socket = ((CustomerNetworkManager) target).getSocketClient();
                SessionCallback successBlock = new SessionCallback(logTagSupplier, completion, 4);
                String first = this.first;
                ChatChannelCallback chatChannelCallback = new ChatChannelCallback(first, logTagSupplier, completion, 1);
                // completion2 is the shared inner completion: SessionCallback kind 4 receives its
                // success and ChatChannelCallback kind 1, given the first string, receives its
                // failure.
                Blocks.Completion completion2 = new Blocks.Completion<>(successBlock, chatChannelCallback);
                SocketCommand expertMessageType = SocketCommand.CUSTOMER_MEMBER_SIGN_UP_EMAIL;
                boolean flag = this.flag;
                String third = this.third;
                String fourth = this.fourth;
                String second = this.second;
                // RoomJoinBlock takes the fields as flag, third, first, fourth, second, and
                // ChatPhotoBlock below takes third, fourth, second, first, so each argument order
                // must stay in step with its constructor.
                RoomJoinBlock roomJoinBlock = new RoomJoinBlock(flag, third, first, fourth, second);
                Class<Boolean> resultClass = Boolean.class;
                ChatPhotoBlock signUpEmailBlock = new ChatPhotoBlock(third, fourth, second, first, completion2, 1);
                ResponseHandler responseHandler = new ResponseHandler(1, completion2);
                // The socket reply, expected as a Boolean, goes to ChatPhotoBlock kind 1 and its
                // errors to ResponseHandler kind 1, both built on completion2.
                socket.sendOperation(expertMessageType, roomJoinBlock, resultClass, null, new Blocks.Completion<>(signUpEmailBlock, responseHandler));
                return;
            }
            case 1: {
                String fifth = (String) this.extra;
                Blocks.SimpleCompletion completion = (Blocks.SimpleCompletion) this.callback;
                ExpertNetworkManager manager = (ExpertNetworkManager) target;
                ExpertNetworkManager.updatePhoneNumber(this.first, this.second, this.third, this.fourth, fifth, this.flag, completion, manager);
                return;
            }
            default: {
                String fifth = (String) this.extra;
                Blocks.Completion completion = (Blocks.Completion) this.callback;
                ExpertNetworkManager manager = (ExpertNetworkManager) target;
                ExpertNetworkManager.getMessagesAround(this.first, this.second, this.third, this.fourth, fifth, this.flag, completion, manager);
                return;
            }
        }
    }
}
