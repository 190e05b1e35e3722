/*
 * Performs chat channel socket actions and reports their failures, with kind choosing the branch.
 * As an executor block, a_5 joins or quits an expert chat channel or sends a writing status. Each
 * request pairs a ChatLogBlock success handler with a new ChatChannelActionBlock as its failure
 * handler. The request kinds 3, 9, 10 and the default create failure kinds 4, 13, 11 and 7, and i
 * logs a message for those kinds. As a failure block, i logs a message naming the identifier and
 * passes either a new Error or the raw cause to the stored completion.
 */
package com.dorvano.core.managers;

import com.dorvano.network.socket.SocketCommand;
import com.dorvano.network.socket.SocketEmitter;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.utilities.Executor;

import java.util.Locale;

import app.dispatch.ExpertCallbackBinder;
import app.dispatch.LogTagSupplier;
import app.dispatch.Logger2;
import helpers.EditTextHelper;
import com.dorvano.network.errors.ErrorCode;
import com.dorvano.network.errors.ErrorFactory;
import app.chat.requests.ChatLogBlock;
import app.chat.requests.CustomerNetworkManager;
import app.chat.requests.ExpertNetworkManager;

public final class ChatChannelActionBlock
        implements Blocks.FailureBlock,
                Executor.ExecutorBlock
{
    /**
     * Kinds 0, 1, 2, 5, 6 and 8 have their own branches only in i. In a_5, any kind other than 3,
     * 9 and 10 takes the join branch.
     */
    public final int kind;
    public final LogTagSupplier logTag;
    public final String identifier;
    public final Blocks.SimpleCompletion completion;

    public ChatChannelActionBlock(LogTagSupplier logTag, String identifier, Blocks.SimpleCompletion completion, int kind)
    {
        this.kind = kind;
        this.logTag = logTag;
        this.identifier = identifier;
        this.completion = completion;
    }

    /**
     * This constructor sets the same fields as the first one, with the first two arguments
     * swapped. Java picks the overload by argument types: String first or LogTagSupplier first.
     */
    public ChatChannelActionBlock(String identifier, LogTagSupplier logTag, Blocks.SimpleCompletion completion, int kind)
    {
        this.kind = kind;
        this.identifier = identifier;
        this.logTag = logTag;
        this.completion = completion;
    }

    /**
     * value must be a CustomerNetworkManager for kind 3 and an ExpertNetworkManager for every
     * other kind, or the cast throws.
     */
    @Override
    public void a_5(Object value)
    {
        ChatChannelActionBlock blk;
        Blocks.SimpleCompletion pkv;

        switch (this.kind) {
            case 3:
                SocketEmitter emitter_4 = ((CustomerNetworkManager)value).getSocketClient();
                LogTagSupplier reporting_5 = this.logTag;
                Blocks.SimpleCompletion chatLogBlock_2 = this.completion;

                // The ChatLogBlock gets the same log tag, identifier and completion as the failure
                // block, so success and failure both end at the caller's completion.
                ChatLogBlock onCompletion_4 = new ChatLogBlock(reporting_5, this.identifier, chatLogBlock_2, 1);
                ChatChannelActionBlock blk_7 = new ChatChannelActionBlock(this.identifier, reporting_5, chatLogBlock_2, 4);
                Blocks.SimpleCompletion pkv_3 = new Blocks.SimpleCompletion(
                        onCompletion_4,
                        blk_7
                );
                // The first argument of sendWritingStatus is the literal "company_code" here and
                // "receiver" in kind 10. The identifier always goes second.
                String userId_2 = "company_code";
                emitter_4.sendWritingStatus(userId_2, this.identifier, pkv_3);
                break;

            case 9:
                SocketEmitter emitter_2 = ((ExpertNetworkManager)value).getSocketClient();
                SocketCommand expertMessage_2 = SocketCommand.EXPERT_CHAT_CHANNEL_QUIT;
                LogTagSupplier reporting_3 = this.logTag;
                // Join and quit both wrap the channel identifier in an ExpertCallbackBinder of
                // kind 12. Only the SocketCommand and the success and failure kinds differ: 8 and
                // 13 here, and 4 and 7 for join.
                ExpertCallbackBinder supplier_2 = new ExpertCallbackBinder(this.identifier, 12);
                Blocks.SimpleCompletion completion_2 = this.completion;

                // The bare identifier is the field, since a_5 declares no local of that name.
                ChatLogBlock onCompletion_2 = new ChatLogBlock(reporting_3, identifier, completion_2, 8);
                blk = new ChatChannelActionBlock(reporting_3, identifier, completion_2, 13);
                pkv = new Blocks.SimpleCompletion(onCompletion_2, blk);
                emitter_2.sendRequestSimple(expertMessage_2, supplier_2, pkv);
                break;

            case 10:
                SocketEmitter emitter_3 = ((ExpertNetworkManager)value).getSocketClient();
                LogTagSupplier reporting_4 = this.logTag;
                Blocks.SimpleCompletion chatLogBlock = this.completion;

                ChatLogBlock onCompletion_3 = new ChatLogBlock(reporting_4, this.identifier, chatLogBlock, 7);
                ChatChannelActionBlock blk_6 = new ChatChannelActionBlock(this.identifier, reporting_4, chatLogBlock, 11);
                Blocks.SimpleCompletion pkv_2 = new Blocks.SimpleCompletion(
                        onCompletion_3,
                        blk_6
                );
                String receiver = "receiver";
                emitter_3.sendWritingStatus(receiver, this.identifier, pkv_2);
                break;

            default:
                SocketEmitter emitter = ((ExpertNetworkManager)value).getSocketClient();
                SocketCommand expertMessage = SocketCommand.EXPERT_CHAT_CHANNEL_JOIN;
                LogTagSupplier reporting_2 = this.logTag;
                ExpertCallbackBinder supplier = new ExpertCallbackBinder(this.identifier, 12);
                Blocks.SimpleCompletion completion_1 = this.completion;

                ChatLogBlock onCompletion = new ChatLogBlock(reporting_2, identifier, completion_1, 4);
                blk = new ChatChannelActionBlock(reporting_2, identifier, completion_1, 7);
                pkv = new Blocks.SimpleCompletion(onCompletion, blk);
                emitter.sendRequestSimple(expertMessage, supplier, pkv);
                break;

        }
    }

    /**
     * Kinds 0, 1, 2, 4 and 11 build their message inline, log it with Logger2 and pass a newly
     * created Error. Kinds 5, 6, 7, 8 and the default log through EditTextHelper.logFailure and
     * pass the cause unchanged. Every branch calls executeWithError with false as its second
     * argument.
     */
    @Override
    public void i(Throwable cause)
    {
        String message;
        String message_2;
        com.jackfelle.jfkit.data.Error error;

        switch (this.kind) {
            case 0:
                Locale locale = Locale.US;
                String identifier = this.identifier;
                // For identifier "ABC" the message reads Failed to sign out. [customerCode =
                // 'ABC']. Kind 1 differs only by labelling the identifier userName.
                message = "Failed to sign out. [customerCode = '" + identifier + "']";
                LogTagSupplier local = this.logTag;
                Logger2.logError(local, message);
                // Sign-out failures use the core ErrorCode through the core ErrorFactory; kinds 2, 4 and
                // 11 use REQUEST_FAILED through ErrorFactory.
                error = com.dorvano.core.errors.ErrorFactory.create(com.dorvano.core.errors.ErrorCode.SIGN_OUT_FAILED, message, cause);
                this.completion.executeWithError(error, false);
                break;

            case 1:
                Locale locale_2 = Locale.US;
                String identifier_2 = this.identifier;
                message_2 = "Failed to sign out. [userName = '" + identifier_2 + "']";
                LogTagSupplier local_2 = this.logTag;
                Logger2.logError(local_2, message_2);
                error = com.dorvano.core.errors.ErrorFactory.create(com.dorvano.core.errors.ErrorCode.SIGN_OUT_FAILED, message_2, cause);
                this.completion.executeWithError(error, false);
                break;

            case 2:
                Locale locale_9 = Locale.US;
                String identifier_9 = this.identifier;
                // Kind 2 is the failure of a queue PIN check, with the identifier shown as
                // companyCode.
                message_2 = "Queue PIN refused. [companyCode = '" + identifier_9 + "']";
                LogTagSupplier local_9 = this.logTag;
                Logger2.logError(local_9, message_2);
                error = ErrorFactory.create(ErrorCode.REQUEST_FAILED, message_2, cause);
                this.completion.executeWithError(error, false);
                break;

            case 4:
                Locale locale_10 = Locale.US;
                String identifier_10 = this.identifier;
                // Kind 4 is the failure handler created by the kind 3 writing-status request,
                // which sends "company_code".
                message_2 = "Failed to send chat room writing message notification. [companyCode = '" + identifier_10 + "']";
                LogTagSupplier local_10 = this.logTag;
                Logger2.logError(local_10, message_2);
                error = ErrorFactory.create(ErrorCode.REQUEST_FAILED, message_2, cause);
                this.completion.executeWithError(error, false);
                break;

            case 5:
                Locale locale_3 = Locale.US;
                String prefix_3 = "Failed to delete chat channel. [";
                String identifier_3 = this.identifier;
                LogTagSupplier local_3 = this.logTag;
                // EditTextHelper.logFailure takes prefix, identifier and suffix separately. In kinds 7 and the
                // default, the suffix "']" closes the quote opened in the prefix.
                EditTextHelper.logFailure(prefix_3, identifier_3, "]", local_3);
                this.completion.executeWithError(cause, false);
                break;

            case 6:
                Locale locale_4 = Locale.US;
                String prefix_4 = "Failed to enter in chat channel. [";
                String identifier_4 = this.identifier;
                LogTagSupplier local_4 = this.logTag;
                // Kinds 5, 6 and 8 close with "]" alone, because their prefixes open no quote.
                EditTextHelper.logFailure(prefix_4, identifier_4, "]", local_4);
                this.completion.executeWithError(cause, false);
                break;

            case 7:
                Locale locale_5 = Locale.US;
                String prefix_5 = "Failed to join chat channel. [channelID = '";
                String identifier_5 = this.identifier;
                LogTagSupplier local_5 = this.logTag;
                EditTextHelper.logFailure(prefix_5, identifier_5, "']", local_5);
                this.completion.executeWithError(cause, false);
                break;

            case 8:
                Locale locale_6 = Locale.US;
                String prefix_6 = "Failed to exit from chat channel. [";
                String identifier_6 = this.identifier;
                LogTagSupplier local_6 = this.logTag;
                EditTextHelper.logFailure(prefix_6, identifier_6, "]", local_6);
                this.completion.executeWithError(cause, false);
                break;

            case 11:
                Locale locale_7 = Locale.US;
                String identifier_7 = this.identifier;
                // Kind 11 is the failure handler created by the kind 10 writing-status request,
                // which sends "receiver".
                message_2 = "Failed to send chat room writing message notification. [customerCode = '" + identifier_7 + "']";
                LogTagSupplier local_7 = this.logTag;
                Logger2.logError(local_7, message_2);
                error = ErrorFactory.create(ErrorCode.REQUEST_FAILED, message_2, cause);
                this.completion.executeWithError(error, false);
                break;

            default:
                Locale locale_8 = Locale.US;
                String prefix_8 = "Failed to quit chat channel. [channelID = '";
                String identifier_8 = this.identifier;
                LogTagSupplier local_8 = this.logTag;
                // Kind 13, created by the quit request, and any other unlisted kind end here.
                EditTextHelper.logFailure(prefix_8, identifier_8, "']", local_8);
                this.completion.executeWithError(cause, false);
                break;

        }
    }

}
