/*
 * Expert-side chat room screen built on the shared chat room fragment. It holds one customer chat
 * session and the customer's online state, sends the expert's text and image messages to that
 * customer, fetches quoted messages it cannot find locally, and tells the server when the expert
 * enters or leaves the room. Each network action first reads the current expert from
 * ExpertCoreManager and the customer code from the session, then stops as soon as a required field
 * is null or empty. Listeners and room presence are set up in onResume and torn down in reverse
 * order in onPause. The session reference is read and written under the fragment's own monitor.
 */
package com.dorvano.client.layout.fragments.expert;

import android.os.Handler;
import android.os.Looper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;

import androidx.annotation.Nullable;

import com.dorvano.assistance.speech.ResponseHandler;
import com.dorvano.client.R;
import com.dorvano.client.application.ActionBlock;
import com.dorvano.client.databinding.ChatComposerBinding;
import com.dorvano.client.dependencies.webrtc.activities.CallbackTask;
import com.dorvano.client.dependencies.webrtc.fragments.FragmentTask;
import com.dorvano.client.layout.activities.ExpertActivity;
import com.dorvano.client.layout.adapters.viewholders.chat.room.ChatRoomClickListener;
import com.dorvano.client.layout.fragments.common.ChatRoomFragment;
import com.dorvano.client.layout.fragments.common.EmptyState;
import com.dorvano.client.layout.fragments.customer.QuoteFetchCallback;
import com.dorvano.core.managers.ChatPhotoBlock;
import com.dorvano.core.managers.ExpertCoreManager;
import com.dorvano.core.managers.SessionCallback;
import com.dorvano.core.managers.ChatChannelActionBlock;
import com.dorvano.core.utilities.UserStatus;
import com.dorvano.data.ChatMessage2;
import com.dorvano.data.ChatRoomMessage;
import com.dorvano.data.ChatSession;
import com.dorvano.data.Company;
import com.dorvano.data.Expert;
import com.dorvano.data.StringPair;
import com.dorvano.persistence.PersistenceStore;
import com.jackfelle.jfkit.core.operations.OperationQueue;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.data.Hook;
import com.jackfelle.jfkit.data.Images;
import com.jackfelle.jfkit.utilities.ParameterizedLazy;
import com.jackfelle.jfkit.utilities.Utilities;

import api.ApiProvider;
import app.dispatch.LogTagSupplier;
import app.dispatch.Logger2;
import com.dorvano.network.errors.ErrorCode;
import com.dorvano.network.errors.ErrorFactory;
import app.chat.requests.ExpertNetworkManager;
import requests.QuoteFetchTask;
import rows.MessageRow;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.Objects;

/**
 * Chat room for the expert side; composer buttons, the sending path and quote fetching are
 * specialised here, and list handling stays in ChatRoomFragment.
 */
public class ExpertChatRoomFragment extends ChatRoomFragment {

    public static final int FLAG_NONE = 0;

    /**
     * Written only in the synchronized setSession and read under the same lock by getCustomerCode
     * and getCustomerName; null means no customer, so every network action below gives up.
     */
    @Nullable
    private ChatSession session;
    /**
     * Customer online state shown in the composer; setOnline changes it, and onResume redraws from
     * it whenever the view could not be updated at the time of change.
     */
    private boolean online;

    /**
     * Lazy holders let onResume and onPause hand the same listener objects to the add and remove
     * calls, so removal matches the earlier registration.
     */
    private final ParameterizedLazy<ChannelObserver, ExpertChatRoomFragment> onlineListenerLazy = ParameterizedLazy.newInstance(new ExpertCallbackRouter(0));
    private final ParameterizedLazy<ExpertChannelObserver, ExpertChatRoomFragment> messageListenerLazy = ParameterizedLazy.newInstance(new ExpertCallbackRouter(1));

    private final OperationQueue messageUpdateQueue = OperationQueue.n(1, "ExpertChatRoomFragment.chatRoomMessageUpdateQueue");

    /**
     * Static and takes the fragment explicitly; it reads only f.online to choose the icon and
     * label pair, and is called from both setOnline and onResume.
     */
    public static void updateOnlineStatus(ExpertChatRoomFragment f, ChatComposerBinding b) {
        if (f.online) {
            b.customerStatusIcon.setImageResource(R.drawable.ic_user_online);
            b.customerStatusLabel.setText(R.string.general_online);
        } else {
            b.customerStatusIcon.setImageResource(R.drawable.ic_user_offline);
            b.customerStatusLabel.setText(R.string.general_offline);
        }
    }

    /**
     * Sends an image to the current customer. Seven values are checked in order: expert, company,
     * email, web token, customer code, sender and company code. The first one that is null or
     * empty is logged through failureLogger and nothing is sent. When the thumbnail step runs out
     * of memory, the full image goes to imagesQueue instead. Otherwise a thumbnail message is
     * built and the upload is queued on messagesQueue.
     */
    public final void sendImageMessage(String quoteID, Bitmap image) {

        final LogTagSupplier logTag = getLogTag();
        // Each early return below reports its reason through this logger, so the log names which
        // field was missing.
        SendFailureLogger failureLogger = new SendFailureLogger(logTag, 0);

        Expert expert = ExpertCoreManager.getInstance().getExpert();
        if (expert == null) {
            failureLogger.accept("missing expert");
            return; // TODO: mostrar error.
        }

        Company company = expert.company;
        if (company == null) {
            failureLogger.accept("missing company");
            return; // TODO: mostrar error.
        }

        String expertEmail = expert.userName;
        if (TextUtils.isEmpty(expertEmail)) {
            failureLogger.accept("missing expert email");
            return; // TODO: mostrar error.
        }

        String expertWebToken = expert.webToken;
        if (TextUtils.isEmpty(expertWebToken)) {
            failureLogger.accept("missing expert webToken");
            return; // TODO: mostrar error.
        }

        String customerCode = getCustomerCode();
        if (TextUtils.isEmpty(customerCode)) {
            failureLogger.accept("missing customer code");
            return; // TODO: mostrar error.
        }

        String sender = expert.getSender();
        if (TextUtils.isEmpty(sender)) {
            failureLogger.accept("missing sender");
            return; // TODO: mostrar error.
        }

        String companyCode = company.code;
        if (TextUtils.isEmpty(companyCode)) {
            failureLogger.accept("missing company code");
            return; // TODO: mostrar error.
        }

        Bitmap thumbnail;

        // Wrapped because the thumbnail step can throw OutOfMemoryError on a large bitmap;
        // catching it keeps the fragment running and switches to the fallback path.
        try {

            thumbnail = Images.a(image, THUMBNAIL_SIZE, false);

        } catch (OutOfMemoryError error) {

            Logger2.error(logTag, "Failed to create image thumbnail.");

            // The queued task holds the fragment only weakly, so a destroyed fragment can still be
            // collected while the task waits.
            WeakReference<ExpertChatRoomFragment> weakSelfReference = new WeakReference<>(this);
            imagesQueue.addOperation(new FragmentTask(logTag, weakSelfReference, image, quoteID, 4));
            return;

        }

        // The message shows the thumbnail. setCompanyCode receives the customer code, while the
        // participant pair holds the expert's company code first and the customer code second.
        ChatMessage2 message = ChatMessage2.createImageContent(thumbnail);
        message.setQuoteId(quoteID);
        message.setCompanyCode(customerCode);
        message.setParticipant(new StringPair(companyCode, customerCode));
        message.setSenderName(sender);

        // The client id is read after creation and passed with the full image, so the queued block
        // can tie the upload to this exact message.
        String clientId = message.getClientId();

        // Both the full-size image and the thumbnail message go to the block, together with the
        // credentials checked above.
        messagesQueue.addOperation(new ImageLoadBlock(this, image, clientId, message, expertEmail, expertWebToken, 3));

    }

    /**
     * Synchronized, and Objects.equals makes two nulls or equal sessions a no-op. Otherwise the
     * field is swapped first, then the previous and new sessions are handed to work scheduled
     * through the main handler, so that work sees the new value already stored.
     */
    public final synchronized void setSession(@Nullable ChatSession session) {
        if (Objects.equals(this.session, session)) {
            return;
        }
        ChatSession previousSession = this.session;
        this.session = session;
        Utilities.ifLet(getMainHandler(), new androidx.camera.extensions.d_2(13, this, previousSession, session), null);
    }

    /** Runs the task on the main thread: at once when already there, else posted to it. */
    public final void executeOnMainThread(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            // Off the main thread the task only runs later, so callers must not rely on its
            // effects when this method returns.
            new Handler(Looper.getMainLooper()).post(task);
        }
    }

    /**
     * Does nothing when the value is unchanged. When the view or binding is absent only the field
     * changes, and onResume later draws it.
     */
    public final void setOnline(boolean online) {
        if (this.online != online) {
            this.online = online;
            if (isViewAvailable()) {
                ChatComposerBinding binding = this.binding;
                if (binding != null) {
                    updateOnlineStatus(this, binding);
                }
            }
        }
    }

    /**
     * Puts the customer name in the host ExpertActivity subtitle while the session is active, and
     * passes null otherwise; castOrNull yields null for any other host, which skips the update.
     */
    public final void syncActivityCustomer() {
        Object activity = Utilities.castOrNull(ExpertActivity.class, getHostActivity());
        if (activity != null) {
            ((ExpertActivity) activity).setSubtitle(isSessionActive() ? getCustomerName() : null);
        }
    }

    /**
     * Uses the message's sender avatar string when it is non-empty. Otherwise it falls back to the
     * stored default expert's sender name, and to null when no default expert is stored.
     */
    @Override
    public final String getQuoteText(ChatRoomMessage message) {

        String text = message.getSenderAvatar();
        if (TextUtils.isEmpty(text)) {
            Expert expert = PersistenceStore.getDefaultExpert();
            if (expert != null) {
                text = expert.getSender();
            } else {
                text = null;
            }
        }

        return text;

    }

    /**
     * Looks in the quotes first and in the loaded messages only on a miss; the hook carries the
     * match out of each consumer, and null means neither list had the key.
     */
    @Override
    public final ChatRoomMessage findMessageByKey(String messageID) {
        Hook hook = new Hook<>();
        withQuotes(new ChatRoomLookupConsumer(hook, 0, messageID));
        ChatRoomMessage message = (ChatRoomMessage) hook.get();
        if (message == null) {
            withMessages(new ChatRoomLookupConsumer(messageID, hook));
            return (ChatRoomMessage) hook.get();
        }
        return message;
    }

    @Override
    public final String getFragmentName() {
        return "ExpertChatRoomFragment";
    }

    /**
     * Always returns a row at once, with a null quoted message when the quote is neither found
     * locally nor already held as temporary. In that case a quote fetch is started after the
     * expert, email, company, company code, web token and customer code checks pass.
     */
    @Override
    public final MessageRow createRow(ChatRoomMessage message) {
        String quoteID = message.getQuoteId();
        ChatRoomMessage quotedMessage;
        if (quoteID != null) {
            quotedMessage = findMessageByKey(quoteID);
            // A non-null but empty id still reaches this branch. For example, quoteID "" makes
            // findMessageByKey("") miss, and the empty check below only logs "missing quoteID".
            if (quotedMessage == null && !containsTemporaryQuote(quoteID)) {
                LogTagSupplier logTag = getLogTag();
                if (TextUtils.isEmpty(quoteID)) {
                    Logger2.error(logTag, "Failed to fetch quote: missing quoteID.");
                } else {
                    ExpertCoreManager coreManager = ExpertCoreManager.getInstance();
                    Expert expert = coreManager.getExpert();
                    if (expert == null) {
                        Logger2.errorFormat(logTag, "Failed to fetch quote: missing expert. [quoteID = '%s']", new Object[]{quoteID});
                    } else {
                        String expertEmail = expert.userName;
                        if (TextUtils.isEmpty(expertEmail)) {
                            Logger2.errorFormat(logTag, "Failed to fetch quote: missing expert email. [quoteID = '%s']",
                                    new Object[]{quoteID});
                        } else {
                            Company company = expert.company;
                            if (company == null) {
                                Logger2.errorFormat(logTag, "Failed to fetch quote: missing company. [quoteID = '%s']",
                                        new Object[]{quoteID});
                            } else {
                                String companyCode = company.code;
                                if (TextUtils.isEmpty(companyCode)) {
                                    Logger2.errorFormat(logTag, "Failed to fetch quote: missing company code. [quoteID = '%s']",
                                            new Object[]{quoteID});
                                } else {
                                    String expertWebToken = expert.webToken;
                                    if (TextUtils.isEmpty(expertWebToken)) {
                                        Logger2.errorFormat(logTag,
                                                "Failed to fetch quote: missing expert webToken. [quoteID = '%s']",
                                                new Object[]{quoteID});
                                    } else {
                                        String customerCode = getCustomerCode();
                                        if (TextUtils.isEmpty(customerCode)) {
                                            Logger2.errorFormat(logTag,
                                                    "Failed to fetch quote: missing customer code. [quoteID = '%s']",
                                                    new Object[]{quoteID});
                                        } else if (addPendingId(quoteID)) {
                                            int logLevel = Logger2.level;
                                            Logger2.debug(logTag,
                                                    String.format(Locale.US, "Fetching quote. [quoteID = '%s']", quoteID));
                                            // The callbacks hold the fragment weakly, so a reply
                                            // arriving after the fragment is gone does not keep it
                                            // alive.
                                            WeakReference<ExpertChatRoomFragment> weakSelfReference = new WeakReference<>(this);
                                            ApiProvider apiProvider = (ApiProvider) coreManager.getNetworkManager();
                                            // Besides the callback variants, this task differs
                                            // from the context fetch in onMessageSelected only by
                                            // passing false rather than true.
                                            Blocks.Completion completion = new Blocks.Completion<>(
                                                    new QuoteFetchCallback(4, logTag, quoteID, weakSelfReference),
                                                    new ChatLogFailureBlock(logTag, quoteID, 3),
                                                    new WeakCallbackBlock(weakSelfReference, quoteID, 1)
                                            );
                                            ((ExpertNetworkManager) apiProvider).getExecutor()
                                                    .execute(new QuoteFetchTask(expertEmail, expertWebToken, companyCode, customerCode, quoteID, false, completion, 2),
                                                            new ResponseHandler(1, completion));
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } else {
            quotedMessage = null;
        }
        return new MessageRow(message, quotedMessage, true);
    }

    /**
     * Marks the host activity before the picker leaves this screen; onActivityResult clears the
     * mark for OK and cancelled results.
     */
    @Override
    public final void openPhotoLibrary() {
        Object activity = Utilities.castOrNull(ExpertActivity.class, getHostActivity());
        if (activity != null) {
            ((ExpertActivity) activity).setAssistanceFlag(true);
        }
        super.openPhotoLibrary();
    }

    /**
     * Hidden on the expert side; text is sent by the watcher attached in onViewReady, not by a
     * button.
     */
    @Override
    public final void setupEmojiButton(ImageButton button) {
        button.setVisibility(View.GONE);
    }

    @Override
    public final void setupSendButton(ImageButton button) {
        button.setVisibility(View.GONE);
    }

    /**
     * The listener gets only a weak reference, so a click after the fragment is gone cannot reach
     * it through the button.
     */
    @Override
    public final void setupCameraButton(ImageButton button) {
        WeakReference<ExpertChatRoomFragment> weakSelfReference = new WeakReference<>(this);
        button.setOnClickListener(new ChatRoomClickListener(weakSelfReference, 25));
    }

    /**
     * The listener is given both a strong and a weak reference to the fragment.
     */
    @Override
    public final void setupAttachButton(ImageButton button) {
        WeakReference<ExpertChatRoomFragment> weakSelfReference = new WeakReference<>(this);
        button.setOnClickListener(new AttachmentButtonListener(this, weakSelfReference));
    }

    /**
     * Acts only when no quote context message is held. A message already in the loaded list gets
     * the default handling. Otherwise the message's client id is used as the quote key, and only a
     * temporary quote sets the loading state, stores the message as context and then runs the same
     * field checks as createRow before fetching.
     */
    @Override
    public final void onMessageSelected(ChatRoomMessage message) {
        if (quoteContextMessage == null) {
            // A one-element array serves as a mutable flag that the consumer can set from inside
            // withMessages.
            boolean[] found = {false};
            withMessages(new ChatRoomLookupConsumer(found, 2, message));
            if (found[0]) {
                super.onMessageSelected(message);
                return;
            }
            String quoteID = message.getClientId();
            if (containsTemporaryQuote(quoteID)) {
                quoteContextLoading = true;
                quoteContextMessage = message;
                if (containsTemporaryQuote(quoteID)) {
                    LogTagSupplier logTag = getLogTag();
                    if (TextUtils.isEmpty(quoteID)) {
                        Logger2.error(logTag, "Failed to fetch quote context: missing quoteID.");
                        return;
                    }
                    ExpertCoreManager coreManager = ExpertCoreManager.getInstance();
                    Expert expert = coreManager.getExpert();
                    if (expert == null) {
                        Logger2.errorFormat(logTag, "Failed to fetch quote context: missing expert. [quoteID = '%s']",
                                new Object[]{quoteID});
                        return;
                    }
                    String expertEmail = expert.userName;
                    if (TextUtils.isEmpty(expertEmail)) {
                        Logger2.errorFormat(logTag, "Failed to fetch quote context: missing expert email. [quoteID = '%s']",
                                new Object[]{quoteID});
                        return;
                    }
                    Company company = expert.company;
                    if (company == null) {
                        Logger2.errorFormat(logTag, "Failed to fetch quote context: missing company. [quoteID = '%s']",
                                new Object[]{quoteID});
                        return;
                    }
                    String companyCode = company.code;
                    if (TextUtils.isEmpty(companyCode)) {
                        Logger2.errorFormat(logTag, "Failed to fetch quote context: missing company code. [quoteID = '%s']",
                                new Object[]{quoteID});
                        return;
                    }
                    String expertWebToken = expert.webToken;
                    if (TextUtils.isEmpty(expertWebToken)) {
                        Logger2.errorFormat(logTag, "Failed to fetch quote context: missing expert webToken. [quoteID = '%s']",
                                new Object[]{quoteID});
                        return;
                    }
                    String customerCode = getCustomerCode();
                    if (TextUtils.isEmpty(customerCode)) {
                        Logger2.errorFormat(logTag, "Failed to fetch quote context: missing customer code. [quoteID = '%s']",
                                new Object[]{quoteID});
                        return;
                    }
                    // The context fetch is sent only when addVisibleId(quoteID) returns true.
                    if (addVisibleId(quoteID)) {
                        int logLevel = Logger2.level;
                        Logger2.debug(logTag, String.format(Locale.US, "Fetching quote context. [quoteID = '%s']", quoteID));
                        WeakReference<ExpertChatRoomFragment> weakSelfReference = new WeakReference<>(this);
                        ApiProvider apiProvider = (ApiProvider) coreManager.getNetworkManager();
                        Blocks.Completion completion = new Blocks.Completion<>(
                                new QuoteFetchCallback(3, logTag, quoteID, weakSelfReference),
                                new ChatLogFailureBlock(logTag, quoteID, 1),
                                new WeakCallbackBlock(weakSelfReference, quoteID, 0)
                        );
                        ((ExpertNetworkManager) apiProvider).getExecutor()
                                .execute(new QuoteFetchTask(expertEmail, expertWebToken, companyCode, customerCode, quoteID, true, completion, 2),
                                        new ResponseHandler(1, completion));
                    }
                }
            }
        }
    }

    /// Fragment Lifecycle

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {

        // OK and cancelled results clear the assistance flag that openImagePicker and
        // startCameraCapture set before leaving the fragment.
        super.onActivityResult(requestCode, resultCode, data);

        // Any other result code leaves the assistance flag as it was set.
        switch (resultCode) {
            case Activity.RESULT_OK:
            case Activity.RESULT_CANCELED: {

                Object activity = Utilities.castOrNull(ExpertActivity.class, getHostActivity());
                if (activity != null) {
                    ((ExpertActivity) activity).setAssistanceFlag(false);
                }

                break;
            }
        }

    }

    /**
     * Runs after super has built the view; with no binding, both the composer background and the
     * text watcher are skipped.
     */
    @Override
    public final void onViewReady(View view, Bundle savedInstanceState) {
        super.onViewReady(view, savedInstanceState);
        ChatComposerBinding binding = this.binding;
        if (binding != null) {
            binding.composerView.setBackgroundResource(R.drawable.shape_border_message_view);
            // The composer sends its text when a line ends it.
            binding.textField.addTextChangedListener(new com.dorvano.client.layout.fragments.common.ComposerTextWatcher(this, new WeakReference<>(this)));
        }
    }

    /**
     * The subtitle is refreshed before super.onStop, while the host activity is still reachable
     * through getHostActivity.
     */
    @Override
    public final void onStop() {
        syncActivityCustomer();
        super.onStop();
    }

    @Override
    public final void onStart() {
        // Called after super.onStart so the host activity is attached when the subtitle is set.
        super.onStart();
        syncActivityCustomer();
    }

    /**
     * Pairs with onPause: register both listeners, redraw the status, then announce the expert
     * to the customer only if the expert is connected.
     */
    @Override
    public final void onResume() {
        super.onResume();

        // listeners.
        UserStatus.addListener(onlineListenerLazy.get(this));
        ExpertCoreManager.getInstance().addObserver(messageListenerLazy.get(this));

        // UX sync.
        ChatComposerBinding binding = this.binding;
        if (binding != null) {
            updateOnlineStatus(this, binding);
        }

        // signals the customer that an expert is in the chat room.
        if (UserStatus.isExpertConnected()) {
            // enterChatRoom returns at once for a null or empty customer code, so this needs no
            // separate check.
            enterChatRoom(getCustomerCode());
        }

    }

    /**
     * Reverses onResume in reverse order: the room is left while the listeners are still
     * registered, then both listeners are removed before super.onPause.
     */
    @Override
    public final void onPause() {

        // signals the customer that an expert exited the chat room.
        if (UserStatus.isExpertConnected()) {
            exitChatRoom(getCustomerCode());
        }

        // listeners.
        UserStatus.removeListener(onlineListenerLazy.get(this));
        ExpertCoreManager.getInstance().removeObserver(messageListenerLazy.get(this));

        super.onPause();

    }

    /// Core Operations

    @Override
    public final void showImage(Bitmap image) {

        // Passing null to swapQuoteKey returns the pending quote key, which becomes the image's
        // quote id.
        String quoteID = swapQuoteKey(null);
        sendImageMessage(quoteID, image);

    }

    /**
     * Despite its name, this sends the composer text as a chat message. The text is trimmed first,
     * so "  hi  " is sent as "hi", while "   " becomes "" and is logged as missing text. The same
     * expert, company, email, token, customer code, sender and company code checks as
     * sendImageMessage follow, in the same order.
     */
    @Override
    public final void setComposerText(String text) {

        text = text.trim();

        final LogTagSupplier logTag = getLogTag();
        SendFailureLogger failureLogger = new SendFailureLogger(logTag, 1);

        if (TextUtils.isEmpty(text)) {
            failureLogger.accept("missing text");
            return; // TODO: mostrar error.
        }

        Expert expert = ExpertCoreManager.getInstance().getExpert();
        if (expert == null) {
            failureLogger.accept("missing expert");
            return; // TODO: mostrar error.
        }

        Company company = expert.company;
        if (company == null) {
            failureLogger.accept("missing company");
            return; // TODO: mostrar error.
        }

        String expertEmail = expert.userName;
        if (TextUtils.isEmpty(expertEmail)) {
            failureLogger.accept("missing expert email");
            return; // TODO: mostrar error.
        }

        String expertWebToken = expert.webToken;
        if (TextUtils.isEmpty(expertWebToken)) {
            failureLogger.accept("missing expert webToken");
            return; // TODO: mostrar error.
        }

        String customerCode = getCustomerCode();
        if (TextUtils.isEmpty(customerCode)) {
            failureLogger.accept("missing customer code");
            return; // TODO: mostrar error.
        }

        String sender = expert.getSender();
        if (TextUtils.isEmpty(sender)) {
            failureLogger.accept("missing sender");
            return; // TODO: mostrar error.
        }

        String companyCode = company.code;
        if (TextUtils.isEmpty(companyCode)) {
            failureLogger.accept("missing company code");
            return; // TODO: mostrar error.
        }

        ChatMessage2 message = ChatMessage2.createTextContent(text);
        // Takes the pending quote key the same way showImage does, so a text message and an image
        // use one shared quote state.
        message.setQuoteId(swapQuoteKey(null));
        message.setCompanyCode(customerCode);
        message.setParticipant(new StringPair(companyCode, customerCode));
        message.setSenderName(sender);
        // The message is added as temporary before the request, and both completion callbacks
        // receive this same message object for the success and failure results.
        addTemporaryMessage(message);

        ApiProvider apiProvider = (ApiProvider) ExpertCoreManager.getInstance().getNetworkManager();
        Blocks.Completion completion = new Blocks.Completion<>(
                new ChannelResultCallback(this, message, 2),
                new ChannelResultCallback(this, message, 3)
        );
        ((ExpertNetworkManager) apiProvider).sendChatRoomMessage(expertEmail, expertWebToken, message, completion);

    }

    /**
     * Despite its name, this sends a "writing" notification for the current customer. Only the
     * customer code is checked here, not the expert fields.
     */
    @Override
    public final void clearComposer() {
        final LogTagSupplier logTag = getLogTag();
        String customerCode = getCustomerCode();

        if (TextUtils.isEmpty(customerCode)) {

            Logger2.warning(
                    logTag,
                    "Failed to send chat room writing message notification: missing customer code."
            );

            return;

        }

        ApiProvider apiProvider = (ApiProvider) ExpertCoreManager.getInstance()
                .getNetworkManager();

        // Success is logged through LoggingBlock and failure through ChatLogFailureBlock, each
        // tagged with the customer code.
        Blocks.SimpleCompletion completion = new Blocks.SimpleCompletion(
                new LoggingBlock(
                        logTag,
                        customerCode,
                        1
                ),
                new ChatLogFailureBlock(
                        logTag,
                        customerCode,
                        2
                )
        );

        ExpertNetworkManager networkManager = (ExpertNetworkManager) apiProvider;
        if (TextUtils.isEmpty(customerCode)) {
            completion.executeWithError(ErrorFactory.newError(ErrorCode.MISSING_DATA, "Missing customer code.", null), true);
            return;
        }

        LogTagSupplier managerLogTag = networkManager.getLogTag();
        // Runs on the network manager's executor with its own log tag, not the fragment's.
        networkManager.getExecutor().execute(
                new ChatChannelActionBlock(customerCode, managerLogTag, completion, 10),
                new SessionCallback(completion, 1)
        );

    }

    /**
     * Sets the same host activity flag as openPhotoLibrary before the capture intent starts.
     */
    @Override
    public final void startCameraCapture(Context context, Intent activity, File output) {
        Object activity1 = Utilities.castOrNull(ExpertActivity.class, getHostActivity());
        if (activity1 != null) {
            ((ExpertActivity) activity1).setAssistanceFlag(true);
        }
        super.startCameraCapture(context, activity, output);
    }

    @Override
    public final void setNavigationVisible(boolean visible) {
        // The argument is overwritten, so the base class is always told false and the expert room
        // keeps navigation hidden whatever the caller asks.
        visible = false;
        super.setNavigationVisible(visible);
    }

    /**
     * Tells the server the expert is in this customer's room; an empty code returns before any
     * logging. methodKey is the same "customerCode = '…'" text used in the debug line and is given
     * to both callbacks as log context.
     */
    public final void enterChatRoom(String customerCode) {
        if (TextUtils.isEmpty(customerCode)) {
            return;
        }

        int logLevel = Logger2.level;
        final String logMessage = String.format(Locale.US, "Entering in chat room. [%s]", "customerCode = '" + customerCode + "'");
        final LogTagSupplier logTag = getLogTag();
        Logger2.debug(logTag, logMessage);

        final String methodKey = "customerCode = '" + customerCode + "'";
        final WeakReference<ExpertChatRoomFragment> weakSelfReference = new WeakReference<>(this);
        ApiProvider apiProvider = (ApiProvider) ExpertCoreManager.getInstance().getNetworkManager();

        // Both callbacks hold the fragment weakly and also receive the customer code or key.
        Blocks.Completion completion = new Blocks.Completion<>(
                new CallbackTask(logTag, methodKey, weakSelfReference, customerCode, 4),
                new QuoteFetchCallback(5, logTag, methodKey, weakSelfReference)
        );

        ((ExpertNetworkManager) apiProvider).enterChatRoom(completion, customerCode);

    }

    /**
     * Counterpart of enterChatRoom used by onPause; it uses a SimpleCompletion whose success block
     * gets the fragment weakly and whose failure block only logs.
     */
    public final void exitChatRoom(String customerCode) {
        if (TextUtils.isEmpty(customerCode)) {
            return;
        }

        int logLevel = Logger2.level;
        final String logMessage = String.format(Locale.US, "Exiting from chat room. [%s]", "customerCode = '" + customerCode + "'");
        final LogTagSupplier logTag = getLogTag();
        Logger2.debug(logTag, logMessage);

        final String logHeader = "customerCode = '" + customerCode + "'";
        final WeakReference<ExpertChatRoomFragment> weakSelfReference = new WeakReference<>(this);
        ApiProvider apiProvider = (ApiProvider) ExpertCoreManager.getInstance().getNetworkManager();

        Blocks.SimpleCompletion completion = new Blocks.SimpleCompletion(
                new ActionBlock(
                        7,
                        logTag,
                        logHeader,
                        weakSelfReference
                ),
                new ChatLogFailureBlock(
                        logTag,
                        logHeader,
                        0
                )
        );

        ((ExpertNetworkManager) apiProvider).exitChatRoom(customerCode, completion);

    }

    /**
     * The reference is copied under the lock and the session getter runs outside it, so the lock
     * is not held during that call.
     */
    @Nullable
    public final String getCustomerCode() {
        ChatSession session;
        synchronized (this) {
            session = this.session;
        }
        return session != null ? session.getCustomerCode() : null;
    }

    @Nullable
    public final String getCustomerName() {
        ChatSession session;
        synchronized (this) {
            session = this.session;
        }
        return session != null ? session.getCustomerName() : null;
    }

    /**
     * Downloads the chat history for the current customer. An empty customer code shows an
     * EmptyState. A missing expert, email, company, company code or web token returns without
     * logging or changing the list. Both completion slots use ChatMessagesCallback with the same
     * log tag and weak fragment reference.
     */
    public final void loadChatMessages() {
        String customerCode = getCustomerCode();
        if (TextUtils.isEmpty(customerCode)) {
            updateMessages(new EmptyState());
            return;
        }
        ExpertCoreManager coreManager = ExpertCoreManager.getInstance();
        Expert expert = coreManager.getExpert();
        if (expert == null) {
            return; // TODO: mostrar error.
        }
        String expertEmail = expert.userName;
        if (TextUtils.isEmpty(expertEmail)) {
            return; // TODO: mostrar error.
        }
        Company company = expert.company;
        if (company == null) {
            return; // TODO: mostrar error.
        }
        String expertCompanyCode = company.code;
        if (TextUtils.isEmpty(expertCompanyCode)) {
            return; // TODO: mostrar error.
        }
        String expertWebToken = expert.webToken;
        if (TextUtils.isEmpty(expertWebToken)) {
            return; // TODO: mostrar error.
        }
        LogTagSupplier logTag = getLogTag();
        Logger2.debug(logTag, "Downloading chat messages.");
        WeakReference<ExpertChatRoomFragment> weakSelfReference = new WeakReference<>(this);
        ApiProvider apiProvider = (ApiProvider) coreManager.getNetworkManager();
        Blocks.Completion completion = new Blocks.Completion<>(
                new ChatMessagesCallback(logTag, weakSelfReference),
                new ChatMessagesCallback(logTag, weakSelfReference)
        );
        // The task takes the expert email, web token, expert company code and customer code in
        // that order, and runs on the network manager's executor with a ResponseHandler tied to
        // the same completion.
        ChatPhotoBlock task = new ChatPhotoBlock(
                expertEmail,
                expertWebToken,
                expertCompanyCode,
                customerCode,
                completion,
                5
        );
        ResponseHandler listener = new ResponseHandler(1, completion);
        ((ExpertNetworkManager) apiProvider).getExecutor().execute(task, listener);
    }

}
