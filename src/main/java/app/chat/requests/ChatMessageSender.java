/*
 * Runs one socket request, or reports one send failure, for the chat sign-in and chat-room flows,
 * with kind choosing the branch in both entry points. When scheduled as an executor block, a_5
 * casts its target to the customer or expert network manager and takes that manager's socket
 * client. It then sends a sign-in or room-enter command whose result and failure callbacks are
 * paired into one Completion that reports to the caller's completion. When used as the failure
 * half of a Completion, i logs which send failed and hands the throwable to the caller's
 * completion. Both paths read the same fields, so companyCode and identifier carry whatever the
 * creator stored there.
 */
package app.chat.requests;

import com.dorvano.network.socket.SocketCommand;
import app.dispatch.LogTagSupplier;
import app.dispatch.Logger2;

import auth.SignInResult;

import com.dorvano.assistance.speech.ResponseHandler;
import com.dorvano.client.dependencies.webrtc.PayloadBuilder;
import com.dorvano.core.managers.ChatChannelCallback;
import com.dorvano.data.ChatRoomCustomerUpdate;
import com.dorvano.data.Expert;
import com.dorvano.network.socket.SocketEmitter;
import com.dorvano.network.socket.SocketMessageBlock;
import com.dorvano.network.socket.SocketEvent;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.utilities.Executor;

import java.util.Locale;

import payloads.RoomPayload;

import text.Strings2;

public final class ChatMessageSender implements Executor.ExecutorBlock, Blocks.FailureBlock {
    /**
     * Callers store different values here: a company code for sign-in, a customer code for a
     * failed image send, and the room id for room enter. It is sent and logged as given.
     */
    public final String companyCode;
    /**
     * Caller's completion; every callback built in a_5 and every failure logged in i reports to
     * it.
     */
    public final Blocks.Completion completion;
    public final String identifier;
    public final LogTagSupplier logTag;
    // Selects which request or failure message this block handles.
    public final int kind;

    /**
     * ExpertNetworkManager.sendImageMessage uses this overload with kind 5 as a failure block,
     * storing the customer code in companyCode.
     */
    public ChatMessageSender(LogTagSupplier logTag, String companyCode, String identifier, Blocks.Completion completion, int kind) {
        this.kind = kind;
        this.logTag = logTag;
        this.companyCode = companyCode;
        this.identifier = identifier;
        this.completion = completion;
    }

    /**
     * Fixes kind to 6, the room-enter branch of a_5. enterChatRoom passes the room id as
     * companyCode and its log detail string as identifier.
     */
    public ChatMessageSender(String companyCode, LogTagSupplier logTag, String identifier, Blocks.Completion completion) {
        this.kind = 6;
        this.companyCode = companyCode;
        this.logTag = logTag;
        this.identifier = identifier;
        this.completion = completion;
    }

    /**
     * Sets the same fields as the first constructor; only the parameter order differs, with
     * companyCode and identifier first.
     */
    public ChatMessageSender(String companyCode, String identifier, LogTagSupplier logTag, Blocks.Completion completion, int kind) {
        this.kind = kind;
        this.companyCode = companyCode;
        this.identifier = identifier;
        this.logTag = logTag;
        this.completion = completion;
    }

    /**
     * Kinds 0 and 1 need a CustomerNetworkManager target, and all other kinds need an
     * ExpertNetworkManager; the wrong manager fails with ClassCastException at the cast. Every
     * kind other than 0, 1 and 6 falls to the expert sign-in branch.
     */
    @Override
    public void a_5(Object target) {
        switch (kind){
            case 0: {
                SocketEmitter socket = ((CustomerNetworkManager) target).getSocketClient();
                SessionCallback sessionCallback = new SessionCallback(
                        this.logTag,
                        this.completion,
                        5
                );
                ChatChannelCallback chatChannelCallback = new ChatChannelCallback(
                        this.companyCode,
                        this.logTag,
                        this.completion,
                        4
                );

                // SessionCallback is the result half and ChatChannelCallback the failure half;
                // both report to this.completion, which the local name shadows from here on.
                Blocks.Completion completion = new Blocks.Completion<>(
                        sessionCallback,
                        chatChannelCallback
                );
                String identifier = this.identifier;
                String companyCode = this.companyCode;
                // Member sign-in decodes a SignInResult, and both payload builders receive
                // identifier before companyCode.
                socket.sendOperation(
                        SocketCommand.CUSTOMER_MEMBER_SIGN_IN,
                        new PayloadBuilder(3, identifier, companyCode),
                        SignInResult.class,
                        new PayloadBuilder(4, identifier, companyCode),
                        completion
                );
                return;
            }
            case 1: {
                SocketEmitter socket = ((CustomerNetworkManager) target).getSocketClient();
                SessionCallback sessionCallback = new SessionCallback(
                        this.logTag,
                        this.completion,
                        6
                );
                ChatChannelCallback chatChannelCallback = new ChatChannelCallback(
                        this.companyCode,
                        this.logTag,
                        this.completion,
                        5
                );

                // This combined completion is not handed to the socket directly; it is wrapped
                // again below.
                Blocks.Completion completion = new Blocks.Completion<>(
                        sessionCallback,
                        chatChannelCallback
                );
                String companyCode = this.companyCode;
                String identifier = this.identifier;
                // Guest sign-in decodes its reply as a String and sends no second payload.
                // SocketMessageBlock receives companyCode, identifier and the combined completion
                // for the result, and ResponseHandler receives the combined completion for
                // failures.
                socket.sendOperation(
                        SocketCommand.CUSTOMER_GUEST_SIGN_IN,
                        new PayloadBuilder(5, companyCode, identifier),
                        String.class,
                        null,
                        new Blocks.Completion<>(
                                new SocketMessageBlock(
                                        1,
                                        companyCode,
                                        identifier,
                                        completion
                                ),
                                new ResponseHandler(1, completion)
                        )
                );
                return;
            }
            // Room enter: companyCode holds the room id here and is sent as a RoomPayload, and the
            // reply decodes as ChatRoomCustomerUpdate. Both halves of the completion are
            // ChatChannelCallback objects built from logTag and identifier.
            case 6: {
                SocketEmitter socket = ((ExpertNetworkManager) target).getSocketClient();
                ChatChannelCallback chatChannelCallback = new ChatChannelCallback(
                        this.logTag,
                        this.identifier,
                        this.completion,
                        16
                );
                ChatChannelCallback chatChannelCallback2 = new ChatChannelCallback(
                        this.logTag,
                        this.identifier,
                        this.completion,
                        17
                );
                Blocks.Completion completion = new Blocks.Completion<>(
                        chatChannelCallback,
                        chatChannelCallback2
                );
                socket.sendOperation(
                        SocketCommand.EXPERT_CHAT_ROOM_ENTER,
                        new RoomPayload(this.companyCode),
                        ChatRoomCustomerUpdate.class,
                        null,
                        completion
                );
                return;
            }
            default: {
                SocketEmitter socket = ((ExpertNetworkManager) target).getSocketClient();
                SessionCallback sessionCallback = new SessionCallback(
                        this.logTag,
                        this.completion,
                        10
                );
                ChatChannelCallback chatChannelCallback = new ChatChannelCallback(
                        this.companyCode,
                        this.logTag,
                        this.completion,
                        29
                );
                Blocks.Completion completion = new Blocks.Completion<>(
                        sessionCallback,
                        chatChannelCallback
                );
                String identifier = this.identifier;
                String companyCode = this.companyCode;
                // Expert sign-in decodes an Expert. Unlike case 0, the second builder receives
                // companyCode before identifier.
                socket.sendOperation(
                        SocketCommand.EXPERT_SIGN_IN,
                        new PayloadBuilder(7, identifier, companyCode),
                        Expert.class,
                        new PayloadBuilder(8, companyCode, identifier),
                        completion
                );
                return;
            }
        }
    }

    /**
     * Each branch logs one error naming the message type and both fields, then forwards the
     * throwable with false as the second argument. Kind 2 and the default share the text wording,
     * and kinds 4 and 5 share the image wording. Kinds 7 and 8 label the companyCode value as
     * customerCode. Example: kind 5 with companyCode "c7" and identifier "m1" logs "Failed to send
     * chat room image message. [companyCode = 'c7'; identifier = 'm1']".
     */
    @Override
    public void i(Throwable throwable) {
        switch (kind){
            case 2: {
                Locale loc = Locale.US;
                String commonStringComplex = Strings2.concat("Failed to send chat room text message. [companyCode = '", this.companyCode, "'; identifier = '", this.identifier, "']");
                String str = commonStringComplex;
                Logger2.error(this.logTag, str);
                this.completion.executeWithError(throwable, false);
                return;
            }
            case 3: {
                Locale loc = Locale.US;
                String commonStringComplex = Strings2.concat("Failed to send chat room workflow execution message. [companyCode = '", this.companyCode, "'; identifier = '", this.identifier, "']");
                String str = commonStringComplex;
                Logger2.error(this.logTag, str);
                this.completion.executeWithError(throwable, false);
                return;
            }
            case 4: {
                Locale loc = Locale.US;
                String commonStringComplex = Strings2.concat("Failed to send chat room image message. [companyCode = '", this.companyCode, "'; identifier = '", this.identifier, "']");
                String str = commonStringComplex;
                Logger2.error(this.logTag, str);
                this.completion.executeWithError(throwable, false);
                return;
            }
            case 5: {
                Locale loc = Locale.US;
                String commonStringComplex = Strings2.concat("Failed to send chat room image message. [companyCode = '", this.companyCode, "'; identifier = '", this.identifier, "']");
                String str = commonStringComplex;
                Logger2.error(this.logTag, str);
                this.completion.executeWithError(throwable, false);
                return;
            }
            case 7: {
                Locale loc = Locale.US;
                String commonStringComplex = Strings2.concat("Failed to send chat room image message. [customerCode = '", this.companyCode, "'; identifier = '", this.identifier, "']");
                String str = commonStringComplex;
                Logger2.error(this.logTag, str);
                this.completion.executeWithError(throwable, false);
                return;
            }
            case 8: {
                Locale loc = Locale.US;
                String commonStringComplex = Strings2.concat("Failed to send chat room text message. [customerCode = '", this.companyCode, "'; identifier = '", this.identifier, "']");
                String str = commonStringComplex;
                Logger2.error(this.logTag, str);
                this.completion.executeWithError(throwable, false);
                return;
            }
            default: {
                Locale loc = Locale.US;
                String commonStringComplex = Strings2.concat("Failed to send chat room text message. [companyCode = '", this.companyCode, "'; identifier = '", this.identifier, "']");
                String str = commonStringComplex;
                Logger2.error(this.logTag, str);
                this.completion.executeWithError(throwable, false);
                return;
            }
        }
    }
}
