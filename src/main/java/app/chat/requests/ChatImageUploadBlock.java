/*
 * Loads a stored chat image and uploads it as a chat room image message when the executor runs a_5
 * with a customer network manager as target. The bitmap is read from the image store under
 * imageKey in the "chat" area and handed to the front-end controller with a paired completion.
 * ImageMessageSentHandler turns the server reply into a chat message for the caller's completion,
 * and ChatMessageSender with code 4 is the other block of the pair.
 */
package app.chat.requests;

import android.graphics.Bitmap;

import app.dispatch.LogTagSupplier;
import com.dorvano.network.errors.ErrorCode;
import com.dorvano.network.errors.ErrorFactory;
import com.dorvano.data.ChatRoomMessage;
import com.dorvano.network.http.HTTPController;
import com.dorvano.network.http.CustomerFrontEndController;
import com.dorvano.persistence.ImageStore;
import com.dorvano.roots.AppContext;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.utilities.Executor;

import java.util.Date;

public final class ChatImageUploadBlock implements Executor.ExecutorBlock {
    public final String imageKey;
    public final Blocks.Completion completion;
    public final String clientId;
    public final String sessionId;
    public final String companyCode;
    public final Date date;
    public final String identifier;
    public final LogTagSupplier context;
    public final ChatRoomMessage sourceRoom;

    public ChatImageUploadBlock(String imageKey, Blocks.Completion completion, String clientId,
                         String sessionId, String companyCode, Date date, String identifier,
                         LogTagSupplier context, ChatRoomMessage sourceRoom) {
        this.imageKey = imageKey;
        this.completion = completion;
        this.clientId = clientId;
        this.sessionId = sessionId;
        this.companyCode = companyCode;
        this.date = date;
        this.identifier = identifier;
        this.context = context;
        this.sourceRoom = sourceRoom;
    }

    @Override
    public final void a_5(Object target) {
        // The target must be a CustomerNetworkManager; any other type throws ClassCastException at
        // this cast, before anything is loaded.
        CustomerNetworkManager customerClient = (CustomerNetworkManager) target;
        CustomerAccount customerAccount = (CustomerAccount) customerClient.getAccount();
        Bitmap bitmap = null;
        // the stored image is only read while an account is present
        if (customerAccount != null) {
            String imageKey = this.imageKey;
            bitmap = ImageStore.loadBitmap(AppContext.getContext(), imageKey, "chat");
        }

        // A null bitmap covers both a missing account and a failed load, so either case ends in
        // one MISSING_DATA error and no request is sent.
        if (bitmap == null) {
            Blocks.Completion completion = this.completion;
            completion.executeWithError(ErrorFactory.create(ErrorCode.MISSING_DATA, "Missing image.", null), false);
        }
        else {
            CustomerFrontEndController customerFrontEndController = (CustomerFrontEndController) customerClient.getHttpController();
            HTTPController.AuthInfo endpoint = new HTTPController.AuthInfo(this.clientId, this.sessionId);
            String imageKey = this.imageKey;
            LogTagSupplier context = this.context;
            String quoteId = this.companyCode;
            ChatRoomMessage sourceRoom = this.sourceRoom;
            Date date = this.date;
            String identifier = this.identifier;
            // companyCode travels on as quoteId, identifier becomes the handler's caption and
            // imageKey its oldIdentifier, so the success log shows the image key as the old
            // identifier.
            ImageMessageSentHandler messageHandler = new ImageMessageSentHandler(context, quoteId, imageKey, sourceRoom,
                    date, identifier, this.completion, 0);
            String imageKey1 = this.imageKey;
            ChatMessageSender assistanceBlock = new ChatMessageSender(context, quoteId, imageKey1, this.completion, 4);
            Blocks.Completion completion = new Blocks.Completion<>(messageHandler, assistanceBlock);
            customerFrontEndController.sendImageMessage(endpoint, quoteId, bitmap, date, identifier, completion);
        }
    }
}
