/*
 * Sends one chat socket request chosen by mode against the network manager that the executor
 * passes to a_5, and routes the reply into a ChatLogBlock on success and, where a failure block is
 * built, a LoggingFailureBlock on failure, each wrapping the caller's completion. Mode 0 casts the
 * argument to CustomerNetworkManager and validates a queue PIN. Every other mode casts it to
 * ExpertNetworkManager: 1 deletes a channel, 2 exits a room, 3 exits a channel, and any remaining
 * value enters a channel. All fields are fixed at construction.
 */
package app.chat.requests;

import com.dorvano.client.dependencies.webrtc.PayloadBuilder;
import com.dorvano.client.layout.fragments.expert.DispatchingBlock;
import com.dorvano.core.managers.LoggingFailureBlock;
import com.dorvano.network.socket.SocketEmitter;
import com.dorvano.network.socket.SocketHolder;
import com.dorvano.network.socket.SocketCommand;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.utilities.Executor;

import app.dispatch.ExpertCallbackBinder;
import app.dispatch.LogTagSupplier;
import payloads.RoomPayload;

public final class ChatActionBlock
implements Executor.ExecutorBlock {
    /**
     * Selects the request that a_5 sends; the four-argument constructor always sets 0, and only
     * the five-argument one can pick an expert request.
     */
    public final int mode;
    public final String code;
    public final LogTagSupplier logTag;
    public final String details;
    public final Blocks.SimpleCompletion completion;

    /**
     * Builds the customer queue-PIN request. The argument order differs from the other
     * constructor, which takes the log tag second and the mode last, so swapped strings compile
     * without any warning.
     */
    public ChatActionBlock(String code, String details, LogTagSupplier logTag, Blocks.SimpleCompletion completion) {
        this.mode = 0;
        this.code = code;
        this.details = details;
        this.logTag = logTag;
        this.completion = completion;
    }

    public ChatActionBlock(String string, LogTagSupplier logTag, String string2, Blocks.SimpleCompletion completion, int n) {
        this.mode = n;
        this.code = string;
        this.logTag = logTag;
        this.details = string2;
        this.completion = completion;
    }

    /**
     * The cast on the argument depends on mode, so an executor that holds the wrong manager type
     * for the chosen mode throws ClassCastException at the cast.
     */
    @Override
    public final void a_5(Object object) {
        switch (this.mode) {
            case 3: {
                SocketEmitter socketEmitter = ((ExpertNetworkManager)object).getSocketClient();
                // ChatLogBlock mode 6 logs "Exited from chat channel" with details, and failure
                // mode 8 handles errors. The channel code only goes into the payload.
                ChatLogBlock chatLogBlock = new ChatLogBlock(this.logTag, this.details, this.completion, 6);
                LoggingFailureBlock failureBlock = new LoggingFailureBlock(this.logTag, this.details, this.completion, 8);
                Blocks.SimpleCompletion simpleCompletion = new Blocks.SimpleCompletion(chatLogBlock, failureBlock);
                socketEmitter.sendRequestSimple(SocketCommand.EXPERT_CHAT_CHANNEL_EXIT, new ExpertCallbackBinder(this.code, 12), simpleCompletion);
                return;
            }
            case 2: {
                SocketEmitter socketEmitter = ((ExpertNetworkManager)object).getSocketClient();
                ChatLogBlock chatLogBlock = new ChatLogBlock(this.logTag, this.details, this.completion, 3);
                // Room exit uses a typed completion that expects a SocketHolder reply. Success
                // goes through DispatchingBlock 7 into ChatLogBlock mode 3, "Exited from chat
                // room".
                Blocks.Completion completion = new Blocks.Completion<SocketHolder>((Blocks.CompletionBlock)new DispatchingBlock(7, chatLogBlock));
                socketEmitter.enqueueOperation(SocketCommand.EXPERT_CHAT_ROOM_EXIT, new RoomPayload(this.code), SocketHolder.class, null, completion);
                return;
            }
            case 1: {
                SocketEmitter socketEmitter = ((ExpertNetworkManager)object).getSocketClient();
                ChatLogBlock chatLogBlock = new ChatLogBlock(this.logTag, this.details, this.completion, 2);
                LoggingFailureBlock failureBlock = new LoggingFailureBlock(this.logTag, this.details, this.completion, 5);
                Blocks.SimpleCompletion simpleCompletion = new Blocks.SimpleCompletion(chatLogBlock, failureBlock);
                socketEmitter.sendRequestSimple(SocketCommand.EXPERT_CHAT_CHANNEL_DELETE, new ExpertCallbackBinder(this.code, 12), simpleCompletion);
                return;
            }
            case 0: {
                SocketEmitter socketEmitter = ((CustomerNetworkManager)object).getSocketClient();
                // This branch logs code, not details, and the failure block takes code before the
                // log tag, a different constructor shape from the expert branches.
                ChatLogBlock chatLogBlock = new ChatLogBlock(this.logTag, this.code, this.completion, 0);
                LoggingFailureBlock failureBlock = new LoggingFailureBlock(this.code, this.logTag, this.completion, 2);
                Blocks.SimpleCompletion simpleCompletion = new Blocks.SimpleCompletion(chatLogBlock, failureBlock);
                // The payload combines code and details.
                socketEmitter.sendRequestSimple(SocketCommand.CUSTOMER_ASSISTANCE_VALIDATE_QUEUE_PIN, new PayloadBuilder(6, this.code, this.details), simpleCompletion);
                return;
            }
            default: 
        }
        // Reached for any mode other than 0 to 3. ChatLogBlock mode 5 logs "Entered in chat
        // channel".
        SocketEmitter socketEmitter = ((ExpertNetworkManager)object).getSocketClient();
        ChatLogBlock chatLogBlock = new ChatLogBlock(this.logTag, this.details, this.completion, 5);
        LoggingFailureBlock failureBlock = new LoggingFailureBlock(this.logTag, this.details, this.completion, 6);
        Blocks.SimpleCompletion simpleCompletion = new Blocks.SimpleCompletion(chatLogBlock, failureBlock);
        socketEmitter.sendRequestSimple(SocketCommand.EXPERT_CHAT_CHANNEL_ENTER, new ExpertCallbackBinder(this.code, 12), simpleCompletion);
    }
}
