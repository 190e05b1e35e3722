/*
 * Runs one upload step. When b() runs, it reads a file from fileHook and, if there is one, submits
 * a ChatMessageSender2 for it to the customer network manager's executor, with a completion that
 * reports to resultHook and operationHook. With no file it finishes the operation held in
 * operationHook at once.
 */
package com.dorvano.client.layout.fragments.customer;

import com.dorvano.assistance.speech.ResponseHandler;
import com.dorvano.core.managers.CustomerCoreManager;
import com.jackfelle.jfkit.core.operations.AsynchronousBlockOperation;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.data.Hook;

import app.dispatch.CallbackRouter;
import app.dispatch.LogTagSupplier;
import app.chat.requests.ChatMessageSender2;
import app.chat.requests.CustomerNetworkManager;

import java.io.File;
import java.util.Date;

public final class FileUploadBlock implements Blocks.Block {

    public final Hook fileHook;
    public final Hook operationHook;
    public final String roomId;
    public final String senderId;
    public final String contentType;
    public final Date sentDate;
    public final String caption;
    public final String messageId;
    public final Hook resultHook;
    public final LogTagSupplier logTagSupplier;

    @Override
    public final void b() {
        File file = (File) this.fileHook.get();
        if (file == null) {
            // A missing file ends the operation without any network request.
            AsynchronousBlockOperation.finish((AsynchronousBlockOperation) this.operationHook.get());
        } else {
            CustomerNetworkManager manager = (CustomerNetworkManager) CustomerCoreManager.getInstance().getNetworkManager();
            // The completion combines a HookCallback on resultHook, a CallbackRouter holding the
            // log tag supplier and the file, and a HookedBlock on operationHook. The same
            // completion goes to both the sender and its ResponseHandler.
            Blocks.Completion completion = new Blocks.Completion<>(new HookCallback(this.resultHook, 1), new CallbackRouter(this.logTagSupplier, file), new HookedBlock(this.operationHook, 1));
            manager.getExecutor().execute(new ChatMessageSender2(this.roomId, this.senderId, this.messageId, file, this.contentType, this.sentDate, this.caption, completion), new ResponseHandler(1, completion));
        }
    }

    /**
     * The argument order differs from ChatMessageSender2: str3 is the content type, str4 the
     * caption and str5 the message id.
     */
    public FileUploadBlock(Hook hook, Hook hook2, String str, String str2, String str3, Date date, String str4, String str5, Hook hook3, LogTagSupplier logTagSupplier) {
        this.fileHook = hook;
        this.operationHook = hook2;
        this.roomId = str;
        this.senderId = str2;
        this.contentType = str3;
        this.sentDate = date;
        this.caption = str4;
        this.messageId = str5;
        this.resultHook = hook3;
        this.logTagSupplier = logTagSupplier;
    }
}
