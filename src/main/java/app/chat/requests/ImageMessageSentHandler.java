/*
 * Turns the server's reply to an uploaded chat image into a ChatMessage2 marked as stored on the
 * server, and passes it to the caller's completion. ChatImageUploadBlock uses it as the success
 * block of its upload completion. When the reply carries the uploaded bitmap, a fresh image
 * message is built and filled from the source room message; otherwise the room message is
 * converted as it is. On both paths the reply's identifier becomes the message id.
 */
package app.chat.requests;

import android.graphics.Bitmap;

import app.dispatch.LogTagSupplier;
import app.dispatch.Logger2;
import com.dorvano.data.ChatDirection;
import com.dorvano.data.ChatMessage2;
import com.dorvano.data.ChatRoomMessage;
import com.dorvano.data.ConnectionHost;
import com.dorvano.data.MessageStatus;
import com.dorvano.data.StringPair;
import com.jackfelle.jfkit.data.Blocks;

import java.util.Date;
import java.util.Locale;

public final class ImageMessageSentHandler implements Blocks.SuccessBlock {
    public final LogTagSupplier context;
    public final String companyCode;
    /**
     * Used only for logging; ChatImageUploadBlock passes its image key here.
     */
    public final String oldIdentifier;
    public final ChatRoomMessage sourceRoom;
    public final Date date;
    /**
     * This is not shown as a caption. It is written as the message's quote id, and
     * ChatImageUploadBlock fills it with its identifier.
     */
    public final String caption;
    public final Blocks.Completion completion;
    // 0 is the customer variant, anything else the expert one; both do the same
    public final int kind;

    public ImageMessageSentHandler(LogTagSupplier context, String companyCode, String oldIdentifier, ChatRoomMessage sourceRoom,
                                   Date date, String caption, Blocks.Completion completion,
                                   int kind) {
        this.kind = kind;
        this.context = context;
        this.companyCode = companyCode;
        this.oldIdentifier = oldIdentifier;
        this.sourceRoom = sourceRoom;
        this.date = date;
        this.caption = caption;
        this.completion = completion;
    }

    @Override
    public final void a_5(Object target) {
        switch (kind) {
            case 0:
                // The target is the ConnectionHost reply; any other type throws
                // ClassCastException.
                ConnectionHost host = (ConnectionHost) target;
                String newIdentifier = host.getIdentifier();
                Locale locale = Locale.US;
                // With companyCode c1, new id n2 and old id k3, the log reads: Chat room image
                // message sent. [companyCode = 'c1'; newIdentifier = 'n2'; oldIdentifier = 'k3']
                String caption = "Chat room image message sent. [companyCode = '" + companyCode + "'; newIdentifier = '"
                        + newIdentifier + "'; oldIdentifier = '" + oldIdentifier + "']";
                LogTagSupplier logger = this.context;
                Logger2.info(logger, caption);

                Bitmap uploadedImage = host.getImage();
                ChatRoomMessage roomMessage = this.sourceRoom;
                ChatMessage2 message;
                // Without an image in the reply, the message comes from the source room alone, so
                // the date and caption fields are not applied.
                if (uploadedImage == null) {
                    message = roomMessage.toChatMessage();
                }
                else {
                    message = ChatMessage2.createImageContent(uploadedImage);
                    Date messageDate = this.date;
                    // createImageContent is given only the bitmap, so date, direction, read flag,
                    // quote id, company code, participant and sender name are set one by one here.
                    message.setDate(messageDate);

                    ChatDirection messageDirection = roomMessage.getDirection();
                    message.setDirection(messageDirection);

                    // The room message's flagged state becomes the read state.
                    boolean messageRead = roomMessage.isFlagged();
                    message.setRead(messageRead);

                    String messageCaption = this.caption;
                    message.setQuoteId(messageCaption);

                    String messageCompanyCode = roomMessage.getSenderName();
                    message.setCompanyCode(messageCompanyCode);

                    StringPair messageParticipant = roomMessage.getSender();
                    message.setParticipant(messageParticipant);

                    String messageSenderName = roomMessage.getSenderAvatar();
                    message.setSenderName(messageSenderName);
                }

                // State and id are set after the branch, so the message on either path leaves as
                // SERVER with the server's identifier.
                message.setState(MessageStatus.SERVER);
                message.setChatMsgId(newIdentifier);
                Blocks.Completion completion = this.completion;
                completion.executeWithResult(message);
                break;

            default:
                // These are the same steps as the customer branch, so a change to one branch needs
                // the same change in the other.
                ConnectionHost connectionHost = (ConnectionHost) target;
                String expertNewIdentifier = connectionHost.getIdentifier();
                Locale expertLocale = Locale.US;
                String expertCaption = "Chat room image message sent. [companyCode = '" + companyCode +
                        "'; newIdentifier = '" + expertNewIdentifier + "'; oldIdentifier = '" + oldIdentifier + "']";
                LogTagSupplier expertLogger = this.context;
                Logger2.info(expertLogger, expertCaption);

                Bitmap expertUploadedImage = connectionHost.getImage();
                ChatRoomMessage expertRoomMessage = this.sourceRoom;
                ChatMessage2 expertMessage;
                if (expertUploadedImage == null) {
                    expertMessage = expertRoomMessage.toChatMessage();
                }
                else {
                    expertMessage = ChatMessage2.createImageContent(expertUploadedImage);
                    Date expertDate = this.date;
                    expertMessage.setDate(expertDate);

                    ChatDirection expertDirection = expertRoomMessage.getDirection();
                    expertMessage.setDirection(expertDirection);

                    boolean expertRead = expertRoomMessage.isFlagged();
                    expertMessage.setRead(expertRead);

                    String expertCaptionText = this.caption;
                    expertMessage.setQuoteId(expertCaptionText);

                    String expertCompanyCode = expertRoomMessage.getSenderName();
                    expertMessage.setCompanyCode(expertCompanyCode);

                    StringPair expertParticipant = expertRoomMessage.getSender();
                    expertMessage.setParticipant(expertParticipant);

                    String expertSenderName = expertRoomMessage.getSenderAvatar();
                    expertMessage.setSenderName(expertSenderName);
                }

                expertMessage.setState(MessageStatus.SERVER);
                expertMessage.setChatMsgId(expertNewIdentifier);
                Blocks.Completion expertCompletion = this.completion;
                expertCompletion.executeWithResult(expertMessage);
                break;
        }
    }
}
