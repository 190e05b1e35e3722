package app.chat.requests;

import android.graphics.Bitmap;

import app.dispatch.LogTagSupplier;
import com.dorvano.data.ChatRoomMessage;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.utilities.Executor;

import java.util.Date;

/**
 * Sends a chat room image message of the expert (kind 0) through ExpertNetworkManager's file
 * controller, on the manager's executor.
 */
public final class SendImageMessageBlock implements Executor.ExecutorBlock {
    public final String companyCode;
    public final String credential;
    public final String customerCode;
    public final Bitmap image;
    public final Date date;
    public final String reference;
    public final LogTagSupplier logTag;
    public final String identifier;
    public final ChatRoomMessage message;
    public final Blocks.Completion completion;
    public final int kind;

    public SendImageMessageBlock(String companyCode, String credential, String customerCode, Bitmap image, Date date, String reference, LogTagSupplier logTag, String identifier, ChatRoomMessage message, Blocks.Completion completion, int kind) {
        this.companyCode = companyCode;
        this.credential = credential;
        this.customerCode = customerCode;
        this.image = image;
        this.date = date;
        this.reference = reference;
        this.logTag = logTag;
        this.identifier = identifier;
        this.message = message;
        this.completion = completion;
        this.kind = kind;
    }

    @Override
    public final void a_5(Object target) {
        ExpertNetworkManager.sendImageMessage(this.companyCode, this.credential, this.customerCode, this.image, this.date, this.reference, this.logTag, this.identifier, this.message, this.completion, (ExpertNetworkManager) target);
    }
}
