/*
 * Sends a company_code chat message over a socket and turns the reply into a chat message for the
 * caller. Kind 0 uses the customer manager's socket and any other kind uses the expert one. Apart
 * from that and the handler codes, both branches build the same request. MessageSentHandler, which
 * logs and builds the message, is paired with ChatMessageSender, and both end in the caller's
 * completion.
 */
package app.chat.requests;

import app.dispatch.LogTagSupplier;
import com.dorvano.data.ChatRoomMessage;
import com.dorvano.network.socket.SocketEmitter;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.utilities.Executor;

import java.util.Date;

public final class CompanyCodeLookupBlock implements Executor.ExecutorBlock {
    public final String sessionId;
    public final String companyCode;
    public final Date date;
    public final String timeZone;
    public final LogTagSupplier chatRoomContext;
    public final String identifier;
    public final ChatRoomMessage sourceRoom;
    public final Blocks.Completion completion;
    // 0 sends through the customer socket, anything else through the expert one
    public final int kind;

    public CompanyCodeLookupBlock(String sessionId, String companyCode, Date date, String timeZone,
                                  LogTagSupplier chatRoomContext, String identifier, ChatRoomMessage sourceRoom,
                                  Blocks.Completion completion, int kind) {
        this.kind = kind;
        this.sessionId = sessionId;
        this.companyCode = companyCode;
        this.date = date;
        this.timeZone = timeZone;
        this.chatRoomContext = chatRoomContext;
        this.identifier = identifier;
        this.sourceRoom = sourceRoom;
        this.completion = completion;
    }

    @Override
    public final void a_5(Object target) {
        switch (kind) {
            case 0:
                // The target must match kind, CustomerNetworkManager for 0 and
                // ExpertNetworkManager otherwise, or this cast throws ClassCastException before
                // anything is sent.
                CustomerNetworkManager customerClient = (CustomerNetworkManager) target;
                SocketEmitter customerEmitter = customerClient.getSocketClient();
                LogTagSupplier context = this.chatRoomContext;
                String sessionId = this.sessionId;
                String oldIdentifier = this.identifier;
                ChatRoomMessage chatRoomMessage = this.sourceRoom;
                Blocks.Completion completion = this.completion;
                // MessageSentHandler kind 0 here and kind 2 in the expert branch both fall into
                // its text message handling, which copies translation fields from the LocalePair
                // reply.
                MessageSentHandler handler = new MessageSentHandler(context, sessionId, oldIdentifier, chatRoomMessage, completion, 0);
                // The failure side uses ChatMessageSender code 2 here and code 10 in the expert
                // branch.
                ChatMessageSender assistanceBlock = new ChatMessageSender(context, sessionId, oldIdentifier, completion, 2);
                Blocks.Completion customerSendCompletion = new Blocks.Completion<>(handler, assistanceBlock);
                // After the "company_code" label the arguments are sessionId, companyCode, date
                // and timeZone. The identifier is not sent; it is only logged as the old id once
                // the reply arrives.
                customerEmitter.sendChatMessage("company_code", sessionId, companyCode, date, timeZone,
                        customerSendCompletion);
                break;

            default:
                ExpertNetworkManager expertClient = (ExpertNetworkManager) target;
                SocketEmitter expertEmitter = expertClient.getSocketClient();
                LogTagSupplier expertContext = this.chatRoomContext;
                String expertSessionId = this.sessionId;
                String expertOldIdentifier = this.identifier;
                ChatRoomMessage expertChatRoomMessage = this.sourceRoom;
                Blocks.Completion expertCompletion = this.completion;
                MessageSentHandler expertHandler = new MessageSentHandler(expertContext, expertSessionId,
                        expertOldIdentifier, expertChatRoomMessage, expertCompletion, 2);
                ChatMessageSender expertAssistanceBlock = new ChatMessageSender(expertContext, expertSessionId,
                        expertOldIdentifier, expertCompletion, 10);
                Blocks.Completion expertSendCompletion = new Blocks.Completion<>(expertHandler,
                        expertAssistanceBlock);
                // Same argument order as the customer branch, so a change to either call needs the
                // same change in the other.
                expertEmitter.sendChatMessage("company_code", expertSessionId, companyCode, date, timeZone,
                        expertSendCompletion);
                break;
        }
    }
}
