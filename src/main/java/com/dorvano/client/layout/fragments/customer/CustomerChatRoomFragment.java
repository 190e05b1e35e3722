/*
 * Runs a customer's chat room screen, in which the room is identified by the pair of the default
 * company code and the customer code. Message lists are loaded from ChatRoomsStore through
 * messagesQueue, either as the newest page of up to pageLimit messages or as the messages for a
 * given date, and the fragment reloads whenever the store reports to it as a StorageCallback
 * between i0 and j0. Rows whose quoted message is not known locally start a background fetch
 * through CustomerNetworkManager. Text, image and picked-file messages are built with the room
 * pair, carry the quote key taken by swapQuoteKey, and are then sent or queued. Scrolling up to
 * the first item loads older messages, and scrolling to a message that is not loaded yet is
 * deferred through autoScroll and scrollToMessage.
 */
package com.dorvano.client.layout.fragments.customer;

import com.dorvano.client.application.HookBlock;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvano.assistance.drawings.shapes.flat.WeakActionBlock;
import com.dorvano.assistance.speech.ActionConsumer;
import com.dorvano.assistance.speech.ValueConsumer;
import com.dorvano.client.R;
import com.dorvano.client.application.ActionBlock;
import com.dorvano.client.application.ButtonSide;
import com.dorvano.client.core.CustomerIncomingChatHandler;
import com.dorvano.client.databinding.ChatComposerBinding;
import com.dorvano.client.layout.activities.CustomerActivity;
import com.dorvano.client.layout.activities.DeferredTask;
import com.dorvano.client.layout.adapters.viewholders.chat.room.ChatRoomClickListener;
import com.dorvano.client.layout.fragments.common.ChatRoomFragment;
import com.dorvano.client.layout.fragments.common.ItemCallback;
import com.dorvano.client.layout.fragments.common.ListFunction;
import com.dorvano.core.managers.CompletionFailureBlock;
import com.dorvano.core.managers.CustomerCoreManager;
import com.dorvano.core.managers.ChatChannelActionBlock;
import com.dorvano.data.ChatMessage2;
import com.dorvano.data.ChatRoomMessage;
import com.dorvano.data.Company;
import com.dorvano.data.Customer;
import com.dorvano.data.StringPair;
import com.dorvano.data.Workflow;
import com.dorvano.data.WorkflowExecution;
import com.dorvano.persistence.ChatRoomsStore;
import com.dorvano.persistence.PersistenceStore;
import com.dorvano.persistence.StorageCallback;
import com.jackfelle.jfkit.core.operations.AsynchronousBlockOperation;
import com.jackfelle.jfkit.core.operations.BlockOperation;
import com.jackfelle.jfkit.core.operations.Operation;
import com.jackfelle.jfkit.core.operations.OperationQueue;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.data.Hook;
import com.jackfelle.jfkit.data.Images;
import com.jackfelle.jfkit.utilities.Utilities;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import rows.MessageRow;
import app.alerts.ImageDialogBuilder;
import dialogs.DialogButton;
import dialogs.DialogPresenter;
import dialogs.DialogShowTask;
import app.chat.requests.CustomerNetworkManager;
import app.chat.requests.MessagesFetchBlock;
import app.dispatch.LogTagSupplier;
import app.dispatch.Logger2;
import support.SendCallback;
import voice.TextFormatter;

public class CustomerChatRoomFragment extends ChatRoomFragment implements StorageCallback
{
    // region > constants

    public static final int MODE_DEFAULT = 0;

    /**
     * Returned by getFragmentName as the fragment's name.
     */
    private static final String LOG_TAG = "CustomerChatRoomFragment";
    private static final char ROOM_TYPE_CODE = '2';

    // endregion

    // region > members

    private int pageLimit = 100;

    // endregion

    // region > getters/setters

    public final synchronized void setPageLimit(int pageLimit) {
        // Written under the instance lock, and loadMessagesForDate reads it under the same lock,
        // so a page size set from another thread is seen by the next load; only loads with a null
        // date use it.
        this.pageLimit = pageLimit;
    }

    // endregion

    // region > ChatRoomFragment

    @Override
    public final String getFragmentName() {
        // The fragment name is the same constant used as the log tag string.
        return LOG_TAG;
    }

    /**
     * Builds the row right away and, if the quote is unknown, starts a background fetch so the
     * quote can show once it arrives; the returned row never waits for the network.
     */
    @Override
    public final MessageRow createRow(ChatRoomMessage message)
    {
        // The key read from getChatRoomId is what this method treats as the quoted message's ID; a
        // null key means there is no quote, so no lookup or fetch happens.
        String quoteID = message.getChatRoomId();
        // findMessageByKey checks the in-memory quotes first and the store second, so a null here
        // means neither holds the message.
        ChatRoomMessage quoteMessage = (quoteID != null) ? findMessageByKey(quoteID) : null;
        MessageRow row = new MessageRow(message, quoteMessage, false);

        // A fetch is needed only when a quote key exists, it resolved to nothing, and it is not a
        // temporary quote; for example a key "m7" found in the store skips this whole block.
        if (quoteID != null && quoteMessage == null && !containsTemporaryQuote(quoteID)) {
            LogTagSupplier logTag = getLogTag();

            // Each missing request value below logs an error and returns the row without its
            // quote, so a row may stay quote-less until it is created again.
            if (TextUtils.isEmpty(quoteID)) {
                Logger2.error(logTag, "Failed to fetch quote: missing quoteID.");
                return row;
            }

            CustomerCoreManager manager = CustomerCoreManager.getInstance();

            Customer customer = manager.getActiveCustomer();
            if (customer == null) {
                Logger2.error(logTag, String.format(Locale.US, "Failed to fetch quote: missing customer. [quoteID = '%s']", quoteID));
                return row;
            }

            String customerID = customer.code;
            if (TextUtils.isEmpty(customerID)) {
                Logger2.error(logTag, String.format(Locale.US, "Failed to fetch quote: missing customer code. [quoteID = '%s']", quoteID));
                return row;
            }

            String customerAccessToken = customer.webToken;
            if (TextUtils.isEmpty(customerAccessToken)) {
                Logger2.error(logTag, String.format(Locale.US, "Failed to fetch quote: missing customer webToken. [quoteID = '%s']", quoteID));
                return row;
            }

            String companyCode = PersistenceStore.getDefaultCompanyCode();
            if (TextUtils.isEmpty(companyCode)) {
                Logger2.error(logTag, String.format(Locale.US, "Failed to fetch quote: missing company code. [quoteID = '%s']", quoteID));
                return row;
            }

            // The fetch starts only when addPendingId returns true, so rows rebuilt for the same
            // quote key while it returns false do not start another request.
            if (addPendingId(quoteID)) {
                Logger2.info(logTag, String.format(Locale.US, "Fetching quote. [quoteID = '%s']", quoteID));

                // The callbacks hold the fragment weakly, so a slow request does not keep a closed
                // room in memory.
                WeakReference<CustomerChatRoomFragment> weakSelf = new WeakReference<>(this);

                CustomerNetworkManager networkManager = (CustomerNetworkManager) manager.getNetworkManager();
                QuoteFetchCallback successBlock = new QuoteFetchCallback(2, logTag, quoteID, weakSelf);
                FailureLogBlock failureBlock = new FailureLogBlock(logTag, quoteID, 2);
                WritingTask finallyBlock = new WritingTask(weakSelf, quoteID, 1);
                Blocks.Completion completion = new Blocks.Completion<>(successBlock, failureBlock, finallyBlock);
                // The boolean false here marks a plain quote fetch, unlike the true passed from
                // scrollToMessage when fetching a quote's context.
                networkManager.getExecutor().execute(new MessagesFetchBlock(customerID, customerAccessToken, companyCode, quoteID, false, completion, 0), null);
            }
        }

        return row;
    }

    /**
     * Looks in the fragment's quotes first and falls back to ChatRoomsStore.getMessage only if the
     * quotes yield nothing.
     */
    @Override
    public final ChatRoomMessage findMessageByKey(String key)
    {
        ChatRoomMessage message = null;

        Hook<ChatRoomMessage> hook = new Hook<>();
        // withQuotes runs the consumer over the quotes with the key; the hook is read right after
        // the call, so any message it holds was set during that call.
        withQuotes(new ActionConsumer(hook, 1, key));
        message = hook.get();

        if (message == null)
            message = ChatRoomsStore.getMessage(key);

        return message;
    }

    /**
     * Returns true only when a click was acted on; workflow and workflow-execution messages still
     * in the temporary set get no action and return false without reaching the superclass.
     */
    @Override
    public final boolean showMessageActions(ChatRoomMessage message, boolean isLongClick)
    {
        boolean handled = false;

        switch (message.getType()) {
            case WORKFLOW:
            {
                // A message still in the temporary set is skipped, so its click returns false.
                if (!containsTemporaryMessage(message)) {
                    // A short click hands the workflow to the listener's onItemRemoved; nothing
                    // happens if either the listener or the workflow is missing.
                    if (!isLongClick) {
                        ItemCallback listener = getListener2();
                        if (listener != null) {
                            Workflow workflow = message.getWorkflow();
                            if (workflow != null) {
                                listener.onItemRemoved(workflow);
                                handled = true;
                            }
                        }
                    }
                    else {
                        // A long click always offers a reply button, plus an open button only when
                        // a listener and a workflow are present.
                        ArrayList<DialogButton> buttons = new ArrayList<>();
                        WeakReference<CustomerChatRoomFragment> weakRoom = new WeakReference<>(this);
                        buttons.add(new DialogButton(A(R.string.general_reply), new CustomerTask(weakRoom, message, 0)));

                        ItemCallback listener = getListener2();
                        if (listener != null) {
                            Workflow workflow = message.getWorkflow();
                            if (workflow != null)
                                buttons.add(new DialogButton(A(R.string.chat_dialog_image_open), new ActionBlock(5, this, listener, workflow)));
                        }

                        ImageDialogBuilder dialog = new ImageDialogBuilder();
                        dialog.title = A(R.string.chat_dialog_edit_image_title);
                        dialog.cancelButton = new DialogButton(A(R.string.general_cancel), null);
                        dialog.buttons = buttons;
                        Operation.QueuePriority priority = DialogPresenter.PRIORITY;
                        // The dialog is shown through DialogPresenter at its PRIORITY, and the
                        // click counts as handled even if only the reply and cancel buttons are
                        // present.
                        DialogPresenter.show(new DialogShowTask(dialog, 1), priority);

                        handled = true;
                    }
                }
                break;
            }

            // Follows the workflow branch, but a short click goes to the listener's onResult.
            case WORKFLOW_EXECUTION:
            {
                if (!containsTemporaryMessage(message)) {
                    if (!isLongClick) {
                        ItemCallback listener = getListener2();
                        if (listener != null) {
                            WorkflowExecution workflowExecution = message.getWorkflowExecution();
                            if (workflowExecution != null) {
                                listener.onResult(workflowExecution);
                                handled = true;
                            }
                        }
                    }
                    else {
                        ArrayList<DialogButton> buttons = new ArrayList<>();
                        WeakReference<CustomerChatRoomFragment> weakRoom = new WeakReference<>(this);
                        buttons.add(new DialogButton(A(R.string.general_reply), new CustomerTask(weakRoom, message, 1)));

                        ItemCallback listener = getListener2();
                        if (listener != null) {
                            WorkflowExecution workflowExecution = message.getWorkflowExecution();
                            // An already submitted execution gets no open button, so its
                            // long-click dialog offers only reply and cancel.
                            if (workflowExecution != null && !workflowExecution.isSubmitted)
                                buttons.add(new DialogButton(A(R.string.chat_dialog_image_open), new ActionBlock(4, this, listener, workflowExecution)));
                        }

                        ImageDialogBuilder dialog = new ImageDialogBuilder();
                        dialog.title = A(R.string.chat_dialog_edit_image_title);
                        dialog.cancelButton = new DialogButton(A(R.string.general_cancel), null);
                        dialog.buttons = buttons;
                        Operation.QueuePriority priority = DialogPresenter.PRIORITY;
                        DialogPresenter.show(new DialogShowTask(dialog, 1), priority);

                        handled = true;
                    }
                }
                break;
            }

            // Any other message type is left to the superclass.
            default:
            {
                handled = super.showMessageActions(message, isLongClick);
                break;
            }
        }

        return handled;
    }

    /**
     * Handles the result of a file pick: it reads the document name, checks the customer data,
     * then queues a chain of background operations that create, prepare, upload and finish the
     * file message.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);

        // Only an OK result for request code 101 goes on; every other result is left to the
        // superclass call above.
        if (resultCode != Activity.RESULT_OK || requestCode != 101)
            return;

        // The session flag set to true before the picker or camera opened is cleared once an OK
        // result with this code arrives.
        CustomerActivity customerActivity = Utilities.castOrNull(CustomerActivity.class, p());
        if (customerActivity != null)
            customerActivity.setSessionReady(false);

        Context context = t();
        if (context == null)
            return;

        Uri uri = intent.getData();
        if (uri == null)
            return;

        Logger2.debug("FileUtils", "Encoded path for uri " + uri.toString() + ": " + uri.getEncodedPath());

        // Reads the display name of the picked document.
        String fileName = null;
        // The cursor is closed by try-with-resources; a failed query is logged and leaves fileName
        // null, which stops the send below.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[] { "_display_name" }, null, null, null)) {
            if (cursor != null && cursor.moveToFirst())
                fileName = cursor.getString(0);
        }
        catch (Exception e) {
            Logger2.debug("FileUtils", "Error in getFilePath fot uri " + uri.getEncodedPath() + ": " + e.getMessage());
        }

        // A missing name stops silently, while a name made only of spaces is logged as an error.
        if (TextUtils.isEmpty(fileName))
            return;

        if (TextUtils.isEmpty(fileName.trim())) {
            Logger2.error(this, "Failed to send file message: missing name.");
            return;
        }

        if (getListener() == null) {
            Logger2.error(this, "Failed to send file message: missing listener.");
            return;
        }

        Customer customer = CustomerCoreManager.getInstance().getActiveCustomer();
        if (customer == null) {
            Logger2.error(this, "Failed to send file message: missing customer.");
            return;
        }

        String customerID = customer.code;
        if (TextUtils.isEmpty(customerID)) {
            Logger2.error(this, "Failed to send file message: missing customer code.");
            return;
        }

        String customerAccessToken = customer.webToken;
        if (TextUtils.isEmpty(customerAccessToken)) {
            Logger2.error(this, "Failed to send file message: missing customer webToken.");
            return;
        }

        String companyCode = PersistenceStore.getDefaultCompanyCode();
        if (TextUtils.isEmpty(companyCode)) {
            Logger2.error(this, "Failed to send file message: missing company code.");
            return;
        }

        // Swapping the quote key for null takes the pending quote into this message and clears it
        // for the next message.
        String quoteID = swapQuoteKey(null);
        StringPair chatRoomID = new StringPair(companyCode, customerID);
        Date date = new Date();
        // Raw hooks let each later operation read the message, file and upload result set by
        // earlier ones.
        Hook messageHook = new Hook<>();
        LogTagSupplier logTag = getLogTag();
        WeakReference<CustomerChatRoomFragment> weakSelf = new WeakReference<>(this);

        // The operations run in sequence and hand their results to each other through the hooks.
        BlockOperation createMessageOperation = new BlockOperation(new CreateFileMessageTask(weakSelf, fileName, date, quoteID, companyCode, chatRoomID, messageHook));
        Hook fileHook = new Hook<>();
        BlockOperation prepareFileOperation = new BlockOperation(new DeferredTask(messageHook, fileName, uri, logTag, fileHook));
        Hook<Operation> uploadOperationHook = new Hook<>();
        Hook uploadResultHook = new Hook<>();
        Operation uploadOperation = new AsynchronousBlockOperation(new FileUploadBlock(fileHook, uploadOperationHook, customerID, customerAccessToken, fileName, date, quoteID, companyCode, uploadResultHook, logTag));
        // The upload operation is stored in its own hook right after its completion is set and
        // before anything is queued, so the upload block and its completion can reach the
        // operation when it runs.
        uploadOperation.setCompletion(new HookBlock(uploadOperationHook, 2));
        uploadOperationHook.set(uploadOperation);
        List<Operation> operations = Arrays.asList(new Operation[] {
                createMessageOperation,
                prepareFileOperation,
                uploadOperation,
                new BlockOperation(new ReferenceHookBlock(weakSelf, messageHook, 0)),
                new BlockOperation(new DeferredTask(uploadResultHook, date, quoteID, companyCode, chatRoomID)),
                new BlockOperation(new HookBlock(fileHook, 0))
        });
        // All operations go to the shared background queue without waiting, so this method returns
        // before the upload finishes.
        OperationQueue queue = OperationQueue.getBackgroundQueue();
        Operation.chainOperations(operations);
        queue.addOperations(operations, false);
    }

    @Override
    public final void onViewReady(View view, Bundle savedInstanceState)
    {
        super.onViewReady(view, savedInstanceState);

        // binding may be null, in which case the status container and send-text listener are left
        // as they are.
        ChatComposerBinding composerBinding = binding;
        if (composerBinding != null) {
            composerBinding.customerStatusContainer.setVisibility(View.GONE);
            // The send-text button routes through onSendButtonClicked, which trims and clears the
            // field before sending.
            composerBinding.sendTextButton.setOnClickListener(v -> onSendButtonClicked(v, this));
        }
    }

    @Override
    public final void setupVoiceCommands(View view)
    {
        super.setupVoiceCommands(view);

        // Without a binding only the superclass commands are set up.
        ChatComposerBinding composerBinding = binding;
        if (composerBinding == null)
            return;

        Context context = view.getContext();
        // Both voice command labels are placed on the TOP side of their buttons.
        ButtonSide position = ButtonSide.TOP;
        TextFormatter.setVoiceCommand(composerBinding.sendFileButton, context.getString(R.string.voice_command_chat_send_file_chat_message), position);
        TextFormatter.setVoiceCommand(composerBinding.sendTextButton, context.getString(R.string.voice_command_chat_send_text_chat_message), position);
    }

    @Override
    public final void g0()
    {
        // After the superclass step, any pending operation of the shared incoming-chat handler is
        // cancelled.
        super.g0();

        CustomerIncomingChatHandler.getInstance().cancelPendingOperation();
    }

    @Override
    public final void i0()
    {
        // The store observer is added in i0 (onStart) and removed in j0 (onStop), so store
        // changes trigger reloads only while the room is started.
        ChatRoomsStore.addObserver(this);

        // The observer is registered before the superclass step and the first load, so a store
        // change during the load still triggers a reload.
        super.i0();

        // A null date loads the newest page of up to pageLimit messages.
        loadMessages(null);
    }

    @Override
    public final void j0()
    {
        // The observer is removed first so no store change queues another load while the room
        // stops.
        ChatRoomsStore.removeObserver(this);

        WeakReference<CustomerChatRoomFragment> weakRoom = new WeakReference<>(this);
        // The block goes on messagesQueue, so it runs after the loads already queued there and
        // holds the room only weakly.
        messagesQueue.addOperation(new WeakActionBlock(weakRoom, 2));

        super.j0();
    }

    @Override
    public final void setupRecyclerView(RecyclerView recyclerView)
    {
        super.setupRecyclerView(recyclerView);

        WeakReference<CustomerChatRoomFragment> weakRoom = new WeakReference<>(this);
        // The listener keeps the fragment weakly; it is added after the superclass has set up the
        // list.
        recyclerView.addOnScrollListener(new WeakScrollListener(this, weakRoom));
    }

    @Override
    public final String getQuoteText(ChatRoomMessage message)
    {
        // The sender avatar value is used as the quote text; when it is empty the default
        // customer's name is used, or null if there is no default customer.
        String quoteText = message.getSenderAvatar();
        if (TextUtils.isEmpty(quoteText)) {
            Customer customer = PersistenceStore.getDefaultCustomer();
            if (customer != null)
                quoteText = customer.getName();
            else
                quoteText = null;
        }

        return quoteText;
    }

    @Override
    public final void setupAttachButton(ImageButton attachButton)
    {
        WeakReference<CustomerChatRoomFragment> weakRoom = new WeakReference<>(this);
        // The attach button holds the room weakly and passes code 5, while the camera button below
        // passes 4.
        attachButton.setOnClickListener(new ChatRoomClickListener(weakRoom, 5));
    }

    @Override
    public final void setupSendButton(ImageButton sendButton)
    {
        // The assistance button: sending text goes through onSendButtonClicked (the send text button).
        sendButton.setVisibility(View.GONE);
    }

    @Override
    public final void setupEmojiButton(ImageButton emojiButton)
    {
        // The emoji button is hidden on this screen.
        emojiButton.setVisibility(View.GONE);
    }

    /**
     * Despite its name this only sends a chat channel action for the company, logged as the
     * writing notification; the composer text is not touched here.
     */
    @Override
    public final void clearComposer()
    {
        LogTagSupplier logTag = getLogTag();

        // Without a company code nothing is sent and only a warning is logged.
        String companyCode = PersistenceStore.getDefaultCompanyCode();
        if (TextUtils.isEmpty(companyCode)) {
            Logger2.warning(logTag, "Failed to send chat room writing message notification: missing company code.");
            return;
        }

        CustomerNetworkManager networkManager = (CustomerNetworkManager) CustomerCoreManager.getInstance().getNetworkManager();

        ResultLogBlock successBlock = new ResultLogBlock(logTag, companyCode, 0);
        FailureLogBlock failureBlock = new FailureLogBlock(logTag, companyCode, 1);
        Blocks.SimpleCompletion completion = new Blocks.SimpleCompletion(successBlock, failureBlock);

        LogTagSupplier serviceLogTag = networkManager.getLogTag();
        // The failure block is used both inside the completion and as the executor's failure
        // handler.
        networkManager.getExecutor().execute(new ChatChannelActionBlock(serviceLogTag, companyCode, completion, 3), new CompletionFailureBlock(completion, 1));
    }

    @Override
    public final void setupCameraButton(ImageButton cameraButton)
    {
        WeakReference<CustomerChatRoomFragment> weakRoom = new WeakReference<>(this);
        cameraButton.setOnClickListener(new ChatRoomClickListener(weakRoom, 4));
    }

    /**
     * Marks the session ready before the superclass launches the capture, so onActivityResult can
     * clear it when an OK result with code 101 returns.
     */
    @Override
    public final void startCameraCapture(Context context, Intent captureIntent, File photoFile)
    {
        CustomerActivity customerActivity = Utilities.castOrNull(CustomerActivity.class, p());

        if (customerActivity != null)
            customerActivity.setSessionReady(true);

        super.startCameraCapture(context, captureIntent, photoFile);
    }

    @Override
    public final void openPhotoLibrary()
    {
        // Sets the same session flag as startCameraCapture before the library is opened.
        CustomerActivity customerActivity = Utilities.castOrNull(CustomerActivity.class, p());

        if (customerActivity != null)
            customerActivity.setSessionReady(true);

        super.openPhotoLibrary();
    }

    /**
     * Builds an image message for the room and queues its send on messagesQueue with the full
     * bitmap; without a default company and customer it logs an error and sends nothing.
     */
    @Override
    public final void showImage(Bitmap image)
    {
        StringPair chatRoomID = null;
        // The quote key is taken before the room check, so a failed send still clears the pending
        // quote.
        String quoteID = swapQuoteKey(null);

        Company company = PersistenceStore.getDefaultCompany();
        if (company != null) {
            Customer customer = PersistenceStore.getDefaultCustomer();
            if (customer != null)
                chatRoomID = new StringPair(company.code, customer.code);
        }

        if (chatRoomID == null) {
            Logger2.error(this, "Failed to create chat message: missing room ID.");
            return;
        }

        // The message content is built from the value Images.a returns for the bitmap with
        // THUMBNAIL_SIZE, while the full image is passed to the queued block.
        ChatMessage2 message = ChatMessage2.createImageContent(Images.a(image, THUMBNAIL_SIZE, false));
        message.setQuoteId(quoteID);
        message.setCompanyCode(chatRoomID.first);
        message.setParticipant(chatRoomID);

        messagesQueue.addOperation(new ActionBlock(3, this, message, image));
    }

    /**
     * Sends a text message to the room; an empty string, or no default company and customer, sends
     * nothing, and the quote key is taken only after those checks pass.
     */
    @Override
    public final void setComposerText(String content)
    {
        if (content.isEmpty())
            return;

        StringPair chatRoomID = null;
        Company company = PersistenceStore.getDefaultCompany();
        if (company != null) {
            Customer customer = PersistenceStore.getDefaultCustomer();
            if (customer != null)
                chatRoomID = new StringPair(company.code, customer.code);
        }

        if (chatRoomID == null)
            return;

        // Taken only after the room check, so a missing room keeps the pending quote for the next
        // try.
        String quoteID = swapQuoteKey(null);

        ChatMessage2 message = ChatMessage2.createTextContent(content);
        message.setQuoteId(quoteID);
        message.setCompanyCode(chatRoomID.first);
        message.setParticipant(chatRoomID);

        // The temporary message is added before the send, so it can show at once; the callback is
        // given this same message object.
        addTemporaryMessage(message);

        WeakReference<CustomerChatRoomFragment> weakRoom = new WeakReference<>(this);

        CustomerCoreManager coreManager = CustomerCoreManager.getInstance();

        Blocks.Completion completion = new Blocks.Completion<>((Blocks.CompletionBlock) new SendCallback(weakRoom, 24, message));

        // The send is handed to CustomerCoreManager with the quote key and a completion that holds
        // the room weakly.
        coreManager.sendChatMessage(ChatMessage2.createTextContent(content), quoteID, completion);
    }

    /**
     * Scrolls at once when the message is loaded; otherwise it records the target and either loads
     * the page for its date or fetches the quote context from the server.
     */
    @Override
    public final void scrollToMessage(ChatRoomMessage message)
    {
        // While an earlier deferred scroll is still pending, new requests are ignored.
        if (scrollToMessage != null)
            return;

        boolean[] found = new boolean[] { false };
        // The consumer sets found[0] while walking the loaded messages; the array lets it write
        // back to this method.
        withMessages(new ActionConsumer(found, 2, message));
        if (found[0]) {
            super.scrollToMessage(message);
            return;
        }

        // From here the scroll is deferred. scrollToMessage marks the message to scroll to
        // once it has been loaded.
        autoScroll = true;
        scrollToMessage = message;

        String messageID = message.getClientId();
        // A message that is not a temporary quote is looked up by its date in the local store.
        if (!containsTemporaryQuote(messageID)) {
            loadMessages(message.getDate());
            return;
        }

        // Only a temporary quote reaches here; its context comes from the server, with the same
        // checks as the quote fetch in createRow.
        if (containsTemporaryQuote(messageID)) {
            LogTagSupplier logTag = getLogTag();

            if (TextUtils.isEmpty(messageID)) {
                Logger2.error(logTag, "Failed to fetch quote context: missing quoteID.");
                return;
            }

            Customer customer = CustomerCoreManager.getInstance().getActiveCustomer();
            if (customer == null) {
                Logger2.error(logTag, String.format(Locale.US, "Failed to fetch quote context: missing customer. [quoteID = '%s']", messageID));
                return;
            }

            String customerID = customer.code;
            if (TextUtils.isEmpty(customerID)) {
                Logger2.error(logTag, String.format(Locale.US, "Failed to fetch quote context: missing customer code. [quoteID = '%s']", messageID));
                return;
            }

            String customerAccessToken = customer.webToken;
            if (TextUtils.isEmpty(customerAccessToken)) {
                Logger2.error(logTag, String.format(Locale.US, "Failed to fetch quote context: missing customer webToken. [quoteID = '%s']", messageID));
                return;
            }

            String companyCode = PersistenceStore.getDefaultCompanyCode();
            if (TextUtils.isEmpty(companyCode)) {
                Logger2.error(logTag, String.format(Locale.US, "Failed to fetch quote context: missing company code. [quoteID = '%s']", messageID));
                return;
            }

            // The fetch starts only when addVisibleId returns true, so repeated scroll requests
            // for the same quote do not start another request while it returns false.
            if (addVisibleId(messageID)) {
                Logger2.info(logTag, String.format(Locale.US, "Fetching quote context. [quoteID = '%s']", messageID));

                WeakReference<CustomerChatRoomFragment> weakSelf = new WeakReference<>(this);

                CustomerNetworkManager networkManager = (CustomerNetworkManager) CustomerCoreManager.getInstance().getNetworkManager();
                Blocks.Completion completion = new Blocks.Completion<>(new QuoteFetchCallback(0, logTag, messageID, weakSelf),
                        new FailureLogBlock(logTag, messageID, 0),
                        new WritingTask(weakSelf, messageID, 0));
                // true asks for the quote's context, unlike the false used for a single quote in
                // createRow.
                networkManager.getExecutor().execute(new MessagesFetchBlock(customerID, customerAccessToken, companyCode, messageID, true, completion, 0), null);
            }
        }
    }

    // endregion

    // region > StorageCallback

    @Override
    public final void onSuccess() {
        // Success and failure both reload the newest page, so the list follows the store either
        // way.
        loadMessages(null);
    }

    @Override
    public final void onFailure() {
        loadMessages(null);
    }

    // endregion

    // region > implementation

    public final void loadMessages(Date date)
    {
        // The load is queued on messagesQueue with a weak reference, so loads run in queue order
        // and a closed room is not kept alive.
        WeakReference<CustomerChatRoomFragment> weakRoom = new WeakReference<>(this);
        messagesQueue.addOperation(new ActionBlock(2, this, weakRoom, date));
    }

    /**
     * Loads either the newest page or the messages for the given date and gives them to chatRoom
     * through updateMessages.
     */
    public static void loadMessagesForDate(CustomerChatRoomFragment source, Date date, CustomerChatRoomFragment chatRoom)
    {
        if (date == null) {
            int pageLimit;
            // The page size is read under source's lock, matching setPageLimit; with the default
            // of 100 the query returns at most 100 messages.
            synchronized (source) {
                pageLimit = source.pageLimit;
            }
            // Only the page limit and true are passed with a null first argument; the date branch
            // below ignores pageLimit.
            List<ChatRoomMessage> messages = ChatRoomsStore.queryMessages(null, pageLimit, true, false, false);
            chatRoom.updateMessages(new ListFunction(0, messages));
        }
        else {
            List<ChatRoomMessage> messages = ChatRoomsStore.getMessagesByDate(date);
            chatRoom.updateMessages(new ListFunction(0, messages));
        }
    }

    /**
     * Reads and trims the text field, clears it, then passes the text on; for example "  hi "
     * sends "hi", while "   " becomes empty and setComposerText sends nothing, though the field is
     * still cleared.
     */
    public static void onSendButtonClicked(View view, CustomerChatRoomFragment chatRoom)
    {
        ChatComposerBinding composerBinding = chatRoom.binding;
        if (composerBinding == null)
            return;

        String content;
        EditText contentTextField = composerBinding.textField;

        content = contentTextField.getText().toString().trim();

        contentTextField.setText(null);

        chatRoom.setComposerText(content);
    }

    // Loads older messages once the list is scrolled up to its first item.
    public static void onScrolled(CustomerChatRoomFragment chatRoom, int dy)
    {
        // Positive or zero dy (scrolling down or not moving) and a pending auto-scroll both skip
        // loading; for example dy = -12 goes on, dy = 5 returns.
        if (dy >= 0 || chatRoom.autoScroll)
            return;

        LinearLayoutManager layoutManager = chatRoom.getLayoutManager();
        // A first visible position of 0, or -1 when the list has none, counts as reaching the top.
        if (layoutManager != null && layoutManager.findFirstVisibleItemPosition() <= 0) {
            // Setting autoScroll before the load keeps further scroll events from starting more
            // loads for the same top position.
            chatRoom.autoScroll = true;
            chatRoom.withMessages(new ValueConsumer(2, chatRoom));
            chatRoom.loadMessages(null);
        }
    }

    // endregion
}
