/*
 * Handles the LocalePair reply to a chat message sent over a socket. It logs the old and new ids,
 * converts the source room message into a ChatMessage2 marked SERVER with the server id, and hands
 * it to the caller's completion. Kind 1 serves workflow execution messages and leaves the
 * translation fields alone. Kind 0 and other kinds serve text messages and also copy the languages
 * and translated text from the reply.
 */
package app.chat.requests;

import app.dispatch.LogTagSupplier;
import app.dispatch.Logger2;
import com.dorvano.data.ChatMessage2;
import com.dorvano.data.ChatRoomMessage;
import com.dorvano.data.LanguageTag;
import com.dorvano.data.LocalePair;
import com.dorvano.data.MessageStatus;
import com.jackfelle.jfkit.data.Blocks;

import java.util.Locale;

public final class MessageSentHandler implements Blocks.SuccessBlock {
    public final LogTagSupplier context;
    public final String companyCode;
    /**
     * Used only for logging. ChatMessageSender2 kind 1 passes its sessionId as companyCode and its
     * own companyCode here.
     */
    public final String oldIdentifier;
    public final ChatRoomMessage sourceRoom;
    public final Blocks.Completion completion;
    // 1 handles a workflow execution message, 0 and anything else a text message
    public final int kind;

    public MessageSentHandler(LogTagSupplier context, String companyCode, String oldIdentifier, ChatRoomMessage sourceRoom,
                              Blocks.Completion completion, int kind) {
        this.kind = kind;
        this.context = context;
        this.companyCode = companyCode;
        this.oldIdentifier = oldIdentifier;
        this.sourceRoom = sourceRoom;
        this.completion = completion;
    }

    @Override
    public final void a_5(Object target) {
        switch (kind) {
            case 0:
                // The reply must be a LocalePair; any other type throws ClassCastException.
                LocalePair pair = (LocalePair) target;
                // getSourceName carries the server-assigned message id, which ends up as the chat
                // message id.
                String newIdentifier = pair.getSourceName();
                Locale locale = Locale.US;
                String caption = "Chat room text message sent. [companyCode = '" + companyCode + "'; newIdentifier = '"
                        + newIdentifier + "'; oldIdentifier = '" + oldIdentifier + "']";
                LogTagSupplier logger = this.context;
                Logger2.info(logger, caption);

                ChatRoomMessage roomMessage = this.sourceRoom;
                ChatMessage2 message = roomMessage.toChatMessage();
                message.setState(MessageStatus.SERVER);

                // The reply's source locale, target name and target locale become the
                // translation-from language, the translated text and the translation-to language.
                LanguageTag originLanguage = pair.getSourceLocale();
                message.setTranslationFrom(originLanguage);

                String translatedText = pair.getTargetName();
                message.setTranslatedText(translatedText);

                LanguageTag targetLanguage = pair.getTargetLocale();
                message.setTranslationTo(targetLanguage);

                message.setChatMsgId(newIdentifier);

                // The completion receives the finished chat message, not the raw reply pair.
                Blocks.Completion completion = this.completion;
                completion.executeWithResult(message);
                break;

            case 1:
                LocalePair workflowPair = (LocalePair) target;
                String workflowNewIdentifier = workflowPair.getSourceName();
                Locale workflowLocale = Locale.US;
                String workflowCaption = "Chat room workflow execution message sent. [companyCode = '" + companyCode +
                        "'; newIdentifier = '" + workflowNewIdentifier + "'; oldIdentifier = '" + oldIdentifier + "']";
                LogTagSupplier workflowLogger = this.context;
                Logger2.info(workflowLogger, workflowCaption);

                ChatRoomMessage workflowRoomMessage = this.sourceRoom;
                ChatMessage2 workflowChatMessage = workflowRoomMessage.toChatMessage();
                // Workflow messages get only state and id; no translation data is read from the
                // reply.
                workflowChatMessage.setState(MessageStatus.SERVER);

                workflowChatMessage.setChatMsgId(workflowNewIdentifier);

                Blocks.Completion workflowCompletion = this.completion;
                workflowCompletion.executeWithResult(workflowChatMessage);
                break;

            default:
                // Same steps as case 0; CompanyCodeLookupBlock's expert branch reaches this
                // through kind 2.
                LocalePair expertPair = (LocalePair) target;
                String expertNewIdentifier = expertPair.getSourceName();
                Locale expertLocale = Locale.US;
                String expertCaption = "Chat room text message sent. [companyCode = '" + companyCode +
                        "'; newIdentifier = '" + expertNewIdentifier + "'; oldIdentifier = '" + oldIdentifier + "']";
                LogTagSupplier expertLogger = this.context;
                Logger2.info(expertLogger, expertCaption);

                ChatRoomMessage expertRoomMessage = this.sourceRoom;
                ChatMessage2 expertChatMessage = expertRoomMessage.toChatMessage();
                expertChatMessage.setState(MessageStatus.SERVER);

                LanguageTag expertOriginLanguage = expertPair.getSourceLocale();
                expertChatMessage.setTranslationFrom(expertOriginLanguage);

                String expertTranslatedText = expertPair.getTargetName();
                expertChatMessage.setTranslatedText(expertTranslatedText);

                LanguageTag expertTargetLanguage = expertPair.getTargetLocale();
                expertChatMessage.setTranslationTo(expertTargetLanguage);

                expertChatMessage.setChatMsgId(expertNewIdentifier);

                Blocks.Completion expertCompletion = this.completion;
                expertCompletion.executeWithResult(expertChatMessage);
                break;
        }
    }
}
