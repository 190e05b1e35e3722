/*
 * Runs one chat message's server request inside an asynchronous operation queued by EmptyStorage.
 * Mode 0 sends the message: it picks expert or customer credentials and network manager, checks
 * the fields the message type needs, and hands a request block to that manager's executor. Any
 * other mode sends the message's state through the customer network manager's saveSettings. Every
 * outcome, validation failures included, goes to a completion object wrapping an
 * OperationCompletion, which carries the run's shared success flag and the hook of the operation
 * wrapping this task. When no delegate is set, no request is made.
 */
package com.dorvano.persistence;

import app.dispatch.LogTagSupplier;
import app.chat.requests.ChatImageUploadBlock;
import app.chat.requests.ChatMessageSender2;
import app.chat.requests.NetworkManager;
import app.chat.requests.CompanyCodeLookupBlock;
import app.chat.requests.CustomerNetworkManager;
import app.chat.requests.SendImageMessageBlock;
import app.chat.requests.ExpertNetworkManager;
import com.dorvano.network.errors.ErrorCode;
import com.dorvano.network.errors.ErrorFactory;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.dorvano.core.managers.CustomerCoreManager;
import com.dorvano.core.managers.ExpertCoreManager;
import com.dorvano.data.ChatRoomMessage;
import com.dorvano.data.Customer;
import com.dorvano.data.Expert;
import com.dorvano.data.MessageType;
import com.dorvano.data.WorkflowExecution;
import com.jackfelle.jfkit.core.operations.OperationQueue;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.data.Hook;

import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ImageTask implements Blocks.Block {
    /**
     * Shared by all tasks of one sync run; EmptyStorage reads it after every task has finished to
     * decide whether to retry.
     */
    public final AtomicBoolean allSucceeded;
    /**
     * Holds the operation wrapping this task; EmptyStorage fills it after construction, before the
     * operation is queued.
     */
    public final Hook hook;
    /**
     * 0 selects the send path; every other value runs the state path.
     */
    public final int mode;
    public final ChatRoomMessage message;
    public final LogTagSupplier tagSupplier;

    public ImageTask(LogTagSupplier logTagSupplier, ChatRoomMessage chatRoomMessage,
                                AtomicBoolean atomicBoolean, Hook hook, int i) {
        this.mode = i;
        this.tagSupplier = logTagSupplier;
        this.message = chatRoomMessage;
        this.allSucceeded = atomicBoolean;
        this.hook = hook;
    }

    @Override
    public final void b() {
        switch (this.mode) {
            case 0: {
                // The tag is read once here and handed to the callbacks, not looked up again when
                // they run.
                final String tag = tagSupplier.get();
                // The trailing 0 here and the 1 in the state path are the only difference between
                // the two OperationCompletion objects.
                OperationCompletion operationCompletion = new OperationCompletion(this.allSucceeded, this.hook, 0);
                // Without a delegate the completion is handed over to the main queue.
                if (EmptyStorage.getDelegate() == null) {
                    // No request is made, but the completion is still delivered through a deferred
                    // block, not dropped.
                    OperationQueue.getBackgroundQueue().addOperation(new com.dorvano.assistance.DeferredBlock(12, operationCompletion));
                    return;
                }

                ChatRoomMessage message = this.message;
                String clientId = message.getClientId();
                // Both callbacks get the client id, message, tag and operationCompletion, in
                // different argument orders. Every executeWithError call below goes through this
                // one completion.
                Blocks.Completion completion = new Blocks.Completion<>(new ChatMessageSyncCallbacks(clientId, message, tag, operationCompletion), new ChatMessageSyncCallbacks(tag, clientId, message, operationCompletion));

                // In expert mode the credentials are the expert's customer code and web token, and
                // only IMAGE and TEXT messages are accepted; a WORKFLOW_EXECUTION message reaches
                // the unsupported-type error.
                if (PersistenceStore.isExpertModeActive()) {
                    Expert expert = ExpertCoreManager.getInstance().getExpert();
                    if (expert == null) {
                        // Account and credential checks use the core ErrorFactory with two
                        // arguments; message-content checks below use the network ErrorFactory
                        // with a third, null, argument.
                        completion.executeWithError(com.dorvano.core.errors.ErrorFactory.create(com.dorvano.core.errors.ErrorCode.MISSING_DATA, "Missing expert."), true);
                        return;
                    }

                    String customerCode = expert.customerCode;
                    if (TextUtils.isEmpty(customerCode)) {
                        completion.executeWithError(com.dorvano.core.errors.ErrorFactory.create(com.dorvano.core.errors.ErrorCode.MISSING_DATA, "Missing customer code."), true);
                        return;
                    }

                    String customerWebToken = expert.customerWebToken;
                    if (TextUtils.isEmpty(customerWebToken)) {
                        completion.executeWithError(com.dorvano.core.errors.ErrorFactory.create(com.dorvano.core.errors.ErrorCode.MISSING_DATA, "Missing customer webToken."), true);
                        return;
                    }

                    ExpertNetworkManager networkManager = (ExpertNetworkManager) ExpertCoreManager.getInstance().getNetworkManager();
                    MessageType type = message.getType();
                    MessageType imageType = MessageType.IMAGE;
                    if (type == imageType) {
                        if (message.getType() != imageType) {
                            // Unlike the MISSING_DATA and WRONG_TYPE errors, which pass true, this
                            // UNEXPECTED_ERROR passes false as the second argument of
                            // executeWithError.
                            completion.executeWithError(ErrorFactory.create(ErrorCode.UNEXPECTED_ERROR, "Wrong chat room message type.", null), false);
                            return;
                        }

                        // The company code is the first element of the sender pair;
                        // TextUtils.isEmpty treats both null and "" as missing.
                        String companyCode = message.getSender().first;
                        if (TextUtils.isEmpty(companyCode)) {
                            completion.executeWithError(ErrorFactory.create(ErrorCode.MISSING_DATA, "Missing company code.", null), true);
                            return;
                        }

                        // Only the expert image path checks for a bitmap here; the customer image
                        // path passes the message on without reading its image.
                        Bitmap image = message.getImage();
                        if (image == null) {
                            completion.executeWithError(ErrorFactory.create(ErrorCode.MISSING_DATA, "Missing image.", null), true);
                            return;
                        }

                        Date date = message.getDate();
                        LogTagSupplier logTag = networkManager.getLogTag();
                        String messageClientId = message.getClientId();
                        String chatRoomId = message.getChatRoomId();
                        networkManager.getExecutor().execute(new SendImageMessageBlock(customerCode, customerWebToken, companyCode, image, date, chatRoomId, logTag, messageClientId, message, completion, 1), new com.dorvano.assistance.speech.ResponseHandler(1, completion));
                        return;
                    }

                    MessageType textType = MessageType.TEXT;
                    if (type == textType) {
                        if (message.getType() != textType) {
                            completion.executeWithError(ErrorFactory.create(ErrorCode.UNEXPECTED_ERROR, "Wrong chat room message type.", null), false);
                            return;
                        }

                        String companyCode = message.getSender().first;
                        if (TextUtils.isEmpty(companyCode)) {
                            completion.executeWithError(ErrorFactory.create(ErrorCode.MISSING_DATA, "Missing company code.", null), true);
                            return;
                        }

                        String text = message.getText();
                        if (TextUtils.isEmpty(text)) {
                            completion.executeWithError(ErrorFactory.create(ErrorCode.MISSING_DATA, "Missing text.", null), true);
                            return;
                        }

                        Date date = message.getDate();
                        LogTagSupplier logTag = networkManager.getLogTag();
                        String messageClientId = message.getClientId();
                        String chatRoomId = message.getChatRoomId();
                        // The trailing 1 here, against 0 in the customer text path, is the only
                        // argument difference between the two CompanyCodeLookupBlock calls.
                        networkManager.getExecutor().execute(new CompanyCodeLookupBlock(companyCode, text, date, chatRoomId, logTag, messageClientId, message, completion, 1), new com.dorvano.assistance.speech.ResponseHandler(1, completion));
                        return;
                    }

                    // Any type other than IMAGE or TEXT ends here with WRONG_TYPE.
                    completion.executeWithError(ErrorFactory.create(ErrorCode.WRONG_TYPE, "Unsupported chat room message type.", null), true);
                    return;
                }

                // The customer path uses the active customer's code and web token, checked in that
                // order, and additionally accepts WORKFLOW_EXECUTION messages.
                Customer customer = CustomerCoreManager.getInstance().getActiveCustomer();
                if (customer == null) {
                    completion.executeWithError(com.dorvano.core.errors.ErrorFactory.create(com.dorvano.core.errors.ErrorCode.MISSING_DATA, "Missing customer."), true);
                    return;
                }

                String customerCode = customer.code;
                if (TextUtils.isEmpty(customerCode)) {
                    completion.executeWithError(com.dorvano.core.errors.ErrorFactory.create(com.dorvano.core.errors.ErrorCode.MISSING_DATA, "Missing customer code."), true);
                    return;
                }

                String webToken = customer.webToken;
                if (TextUtils.isEmpty(webToken)) {
                    completion.executeWithError(com.dorvano.core.errors.ErrorFactory.create(com.dorvano.core.errors.ErrorCode.MISSING_DATA, "Missing webToken."), true);
                    return;
                }

                CustomerNetworkManager networkManager = (CustomerNetworkManager) CustomerCoreManager.getInstance().getNetworkManager();
                MessageType type = message.getType();
                MessageType imageType = MessageType.IMAGE;
                if (type == imageType) {
                    if (message.getType() != imageType) {
                        completion.executeWithError(ErrorFactory.create(ErrorCode.UNEXPECTED_ERROR, "Wrong chat room message type.", null), false);
                        return;
                    }

                    String companyCode = message.getSender().first;
                    if (TextUtils.isEmpty(companyCode)) {
                        completion.executeWithError(ErrorFactory.create(ErrorCode.MISSING_DATA, "Missing company code.", null), true);
                        return;
                    }

                    Date date = message.getDate();
                    LogTagSupplier logTag = networkManager.getLogTag();
                    String messageClientId = message.getClientId();
                    String chatRoomId = message.getChatRoomId();
                    // Unlike the expert image path, no bitmap is passed, so the image is taken, if
                    // at all, from the message given to the block.
                    networkManager.getExecutor().execute(new ChatImageUploadBlock(messageClientId, completion, customerCode, webToken, companyCode, date, chatRoomId, logTag, message), new com.dorvano.assistance.speech.ResponseHandler(1, completion));
                    return;
                }

                MessageType textType = MessageType.TEXT;
                if (type == textType) {
                    if (message.getType() != textType) {
                        completion.executeWithError(ErrorFactory.create(ErrorCode.UNEXPECTED_ERROR, "Wrong chat room message type.", null), false);
                        return;
                    }

                    String companyCode = message.getSender().first;
                    if (TextUtils.isEmpty(companyCode)) {
                        completion.executeWithError(ErrorFactory.create(ErrorCode.MISSING_DATA, "Missing company code.", null), true);
                        return;
                    }

                    String text = message.getText();
                    if (TextUtils.isEmpty(text)) {
                        completion.executeWithError(ErrorFactory.create(ErrorCode.MISSING_DATA, "Missing text.", null), true);
                        return;
                    }

                    Date date = message.getDate();
                    LogTagSupplier logTag = networkManager.getLogTag();
                    String messageClientId = message.getClientId();
                    String chatRoomId = message.getChatRoomId();
                    networkManager.getExecutor().execute(new CompanyCodeLookupBlock(companyCode, text, date, chatRoomId, logTag, messageClientId, message, completion, 0), new com.dorvano.assistance.speech.ResponseHandler(1, completion));
                    return;
                }

                MessageType workflowType = MessageType.WORKFLOW_EXECUTION;
                // Workflow messages are sent only in customer mode and need a non-null
                // WorkflowExecution as well as a company code.
                if (type == workflowType) {
                    if (message.getType() != workflowType) {
                        completion.executeWithError(ErrorFactory.create(ErrorCode.UNEXPECTED_ERROR, "Wrong chat room message type.", null), false);
                        return;
                    }

                    String companyCode = message.getSender().first;
                    if (TextUtils.isEmpty(companyCode)) {
                        completion.executeWithError(ErrorFactory.create(ErrorCode.MISSING_DATA, "Missing company code.", null), true);
                        return;
                    }

                    WorkflowExecution workflowExecution = message.getWorkflowExecution();
                    if (workflowExecution == null) {
                        completion.executeWithError(ErrorFactory.create(ErrorCode.MISSING_DATA, "Missing workflow execution.", null), true);
                        return;
                    }

                    Date date = message.getDate();
                    LogTagSupplier logTag = networkManager.getLogTag();
                    String messageClientId = message.getClientId();
                    String chatRoomId = message.getChatRoomId();
                    networkManager.getExecutor().execute(new ChatMessageSender2(companyCode, workflowExecution, date, chatRoomId, logTag, messageClientId, message, completion), new com.dorvano.assistance.speech.ResponseHandler(1, completion));
                    return;
                }

                // Any type other than IMAGE, TEXT or WORKFLOW_EXECUTION ends here with WRONG_TYPE.
                completion.executeWithError(ErrorFactory.create(ErrorCode.WRONG_TYPE, "Unsupported chat room message type.", null), true);
                return;
            }
            // Every mode other than 0 lands here. Expert mode is not checked, and the network
            // manager always comes from CustomerCoreManager and is cast to NetworkManager.
            default: {
                final String tag = tagSupplier.get();
                // The completion is built with mode 1 so it can tell state results from send
                // results.
                OperationCompletion operationCompletion = new OperationCompletion(this.allSucceeded, this.hook, 1);
                if (EmptyStorage.getDelegate() == null) {
                    OperationQueue.getBackgroundQueue().addOperation(new com.dorvano.assistance.DeferredBlock(13, operationCompletion));
                    return;
                }

                ChatRoomMessage message = this.message;
                // Both handlers get the message, tag and operationCompletion; no message-type or
                // credential checks run before the request.
                Blocks.SimpleCompletion completion = new Blocks.SimpleCompletion(new ChatMessageStateSync(message, tag, operationCompletion), new androidx.camera.extensions.d_2(29, tag, message, operationCompletion));
                CustomerCoreManager.getInstance().getNetworkManager().saveSettings(message, completion);
                return;
            }
        }
    }
}
