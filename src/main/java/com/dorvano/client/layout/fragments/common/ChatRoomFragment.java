/*
 * Keeps a chat room's state (confirmed messages, pending temporary messages, temporary quotes and
 * senders who are typing) in collections that each lock on themselves, and turns the messages into
 * dated rows for a RecyclerView adapter. Every change to messages or temporary items goes through
 * refreshRowsAsync, which queues rebuildRows on rowsQueue. rebuildRows sorts a snapshot, inserts a
 * date row at each change of day, stores the result in rows and posts updateAdapter to the UI
 * thread. The composer quote is chosen by key with swapQuoteKey and resolved by
 * refreshComposerQuote through the subclass's findMessageByKey. Subclasses supply the button
 * setup, row creation, quote text, image display and composer text. Camera and photo library
 * results return through onActivityResult and are processed on imagesQueue before showImage is
 * called.
 */
package com.dorvano.client.layout.fragments.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvano.client.R;
import com.dorvano.client.application.ButtonSide;
import com.dorvano.client.databinding.ChatComposerBinding;
import com.dorvano.client.databinding.ComposerQuoteBinding;
import com.dorvano.client.layout.activities.CustomerActivity;
import com.dorvano.client.layout.adapters.ChatRoomAdapter;
import com.dorvano.client.layout.adapters.viewholders.chat.room.ChatRoomCallbacks;
import com.dorvano.core.utilities.PermissionUtils;
import com.dorvano.data.ChatMessage2;
import com.dorvano.data.ChatRoomMessage;
import com.dorvano.data.Customer;
import com.dorvano.data.MessageType;
import com.dorvano.data.UriKey;
import com.dorvano.data.Workflow;
import com.dorvano.data.WorkflowExecution;
import com.dorvano.persistence.ImagePickerOptions;
import com.dorvano.persistence.ImageStore;
import com.dorvano.persistence.PersistenceStore;
import com.dorvano.persistence.PhotoGallery;
import com.dorvano.persistence.ResultCallback;
import com.dorvano.roots.AppContext;
import com.jackfelle.jfkit.core.operations.BlockOperation;
import com.jackfelle.jfkit.core.operations.Operation;
import com.jackfelle.jfkit.core.operations.OperationQueue;
import com.jackfelle.jfkit.data.Dates;
import com.jackfelle.jfkit.data.Geometry;
import com.jackfelle.jfkit.data.Images;
import com.jackfelle.jfkit.utilities.Timers;
import com.jackfelle.jfkit.utilities.Utilities;

import org.jetbrains.annotations.NotNull;

import app.functions.MessageConsumer;
import app.chat.expert.IndicatorFragment;
import rows.DateRow;
import rows.MessageRow;
import rows.RowItem;
import dialogs.DialogButton;
import dialogs.DialogPresenter;
import dialogs.Dialogs;
import dialogs.DialogShowTask;
import alerts.AlertConfig;
import app.alerts.ImageDialogBuilder;
import app.dispatch.LogTagSupplier;
import app.dispatch.Logger2;
import functions.MessageFilter;
import exif.ExifReader;
import startup.AppStartup;
import app.text.QuoteViewBinder;
import voice.TextFormatter;
import androidx.core.graphics.Insets;
import utils.BackgroundExecutor;
import util.BitmapLoader;
import helpers.ChatInputHandler;
import utils.FeatureFlags;
import utils.ResourceUtils;
import utils.ViewUtils;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public abstract class ChatRoomFragment extends IndicatorFragment implements ChatRoomCallbacks {

    /*

     Constants and statics

     */

    private static final String TAG = "ChatRoomFragment";

    /**
     * Type code for subclasses; this class never reads it.
     */
    protected static final int TYPE_TEXT = 1;

    /**
     * Type code for subclasses; this class never reads it.
     */
    protected static final int TYPE_IMAGE = 2;

    /**
     * Both sides of MAX_IMAGE_SIZE, the bound passed with every photo, whether from the camera or
     * the library.
     */
    private static final int IMAGE_MAX_DIMENSION = 2000;

    /**
     * Both sides of THUMBNAIL_SIZE.
     */
    private static final int THUMBNAIL_DIMENSION = 256;

    /**
     * java.text.DateFormat is not synchronized, and this instance is shared by every fragment of
     * this class, so it is used only under its own lock.
     */
    private static final DateFormat DATE_FORMAT = DateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault());

    /**
     * Ten seconds: how long a sender's entry added by startWriting lasts, and the value given to
     * the timer behind setWritingActive.
     */
    private static final long WRITING_TIMEOUT_MS = TimeUnit.SECONDS.toMillis(10L);

    /**
     * Passed with true to Images.a for camera and library images alike.
     */
    private static final Geometry.Size MAX_IMAGE_SIZE = new Geometry.Size(IMAGE_MAX_DIMENSION,
        IMAGE_MAX_DIMENSION);

    /**
     * Protected for subclasses; this class does not read it.
     */
    protected static final Geometry.Size THUMBNAIL_SIZE = new Geometry.Size(THUMBNAIL_DIMENSION,
        THUMBNAIL_DIMENSION);

    static {

        // Runs once when the class loads, so the shared formatter keeps the time zone that is the
        // default at that moment; a later change of the device's default zone does not reach it.
        DATE_FORMAT.setTimeZone(TimeZone.getDefault());
    }

    /*

     Properties

     */

    private final List<RowItem> rows = new ArrayList<>();

    /**
     * Every rebuildRows call queued by refreshRowsAsync runs on this queue; its name is
     * getTagName() followed by ".rows".
     */
    private final OperationQueue rowsQueue = OperationQueue.n(1,
        getTagName().concat(".rows"));

    /**
     * Created in onViewCreated and set to null in onDestroyView; every user checks for null, so
     * work that arrives after the view is gone is dropped.
     */
    protected ChatRoomAdapter adapter;

    /**
     * When true, the next updateAdapter scrolls to scrollToMessage instead of to the last row, and
     * then sets this back to false.
     */
    protected boolean autoScroll = false;

    /**
     * Assigned in onCreateView; this class never sets it back to null.
     */
    protected ChatComposerBinding binding;

    /**
     * Target that updateAdapter scrolls to while autoScroll is set; this class only reads it.
     */
    protected ChatRoomMessage scrollToMessage;

    /**
     * Held weakly, so the listener must be kept alive elsewhere; once it is collected, image
     * actions offer only the reply button, and only in table mode.
     */
    private WeakReference<ItemCallback> listenerRef;

    /**
     * Timer started by setWritingActive(true); null when none is running.
     */
    private CountDownTimer writingTimer;

    /**
     * Camera output file set by startCameraCapture and read when request code 1 returns; the
     * reference is kept, but the file is deleted after it is decoded.
     */
    private File pendingPhotoFile;

    /**
     * Weak reference to the manager built in setupRecyclerView; read through getLayoutManager.
     */
    private WeakReference<LinearLayoutManager> layoutManagerRef;

    /**
     * Ids added by addPendingId and removed by removePendingId or onNameCleared, always under the
     * set's own lock.
     */
    private final Set<String> pendingIds = new HashSet<>();

    /**
     * Quote shown above the composer; written only by refreshComposerQuote, and null means no
     * quote is shown.
     */
    private ChatRoomMessage composerQuote;

    /**
     * Guarded by the fragment's own monitor: synchronized(this) in swapQuoteKey and
     * synchronized(fragment) in refreshComposerQuote.
     */
    private String quoteKey;

    /**
     * Confirmed messages, guarded by the list's own lock; changed through addMessages or
     * updateMessages and read with withMessages.
     */
    private final List<ChatRoomMessage> messages = new ArrayList<>();

    /**
     * Temporary quotes keyed by client id.
     */
    private final Map<String, ChatRoomMessage> temporaryQuotes = new HashMap<>();

    /**
     * Protected queue for subclasses; nothing in this class adds to it.
     */
    protected final OperationQueue messagesQueue = OperationQueue.n(1,
        getTagName().concat(".messages"));

    /**
     * Local messages merged with the confirmed ones in rebuildRows; WRITING messages are never
     * stored here.
     */
    private final List<ChatRoomMessage> temporaryMessages = new ArrayList<>();

    /**
     * Ids added by addVisibleId and removed by removeWritingId, under the set's own lock.
     */
    private final Set<String> visibleIds = new HashSet<>();

    /**
     * Changed only by setWritingActive, which acts only when the value flips.
     */
    private boolean writingActive = false;

    /**
     * WRITING-type messages, one per typing sender, read by updateWritingIndicator.
     */
    private final List<ChatRoomMessage> writingMessages = new ArrayList<>();

    /**
     * The quoted message whose surrounding messages are being shown, and whether they are still
     * being fetched.
     */
    protected ChatRoomMessage quoteContextMessage;

    /**
     * This class only clears it, in onNameUpdated.
     */
    protected boolean quoteContextLoading = false;

    /**
     * Set to true after super.i0() and to false before super.j0().
     */
    private boolean sessionActive = false;

    /**
     * The camera decode chain and the library image step both run on this queue.
     */
    protected final OperationQueue imagesQueue = OperationQueue.n(1,
        getTagName().concat(".images"));

    /*

     View lifecycle

     */

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle state) {
        super.onViewCreated(view, state);

        // The adapter is stored in the field before setupRecyclerView runs, because that method
        // attaches whatever this.adapter holds; in the other order, the previous adapter or null
        // would be attached.
        ChatRoomAdapter adapter = new ChatRoomAdapter();
        adapter.setRoomFragment(this);
        this.adapter = adapter;
        ChatComposerBinding binding = this.binding;
        // binding is set by onCreateView, which runs before this method.
        if (binding != null) {
            RecyclerView messagesRecyclerView = binding.recyclerView;
            setupRecyclerView(messagesRecyclerView);
            // The adapter also keeps its RecyclerView, so the two refer to each other until
            // onDestroyView detaches the adapter.
            adapter.setRecyclerView(messagesRecyclerView);
        }
    }

    /**
     * Hands binding views to the abstract hooks: sendFileButton to attach, sendImageButton to
     * camera, translationSettingsButton to emoji and startAssistanceButton to send. Voice commands
     * are added only when FeatureFlags.voiceCommandsEnabled is set.
     */
    @Override
    public void onViewReady(@NotNull View view, @Nullable Bundle state) {
        super.onViewReady(view, state);

        Utilities.ifLet(binding,
            binding -> {
                setupAttachButton(binding.sendFileButton);
                setupCameraButton(binding.sendImageButton);
                setupEmojiButton(binding.translationSettingsButton);
                setupSendButton(binding.startAssistanceButton);
            }, null);
        if (FeatureFlags.voiceCommandsEnabled)
            setupVoiceCommands(view);
    }

    /**
     * TextFormatter is initialized with the root view before any command is added; the image
     * button's command gets ButtonSide.TOP and the assistance button's command gets no side.
     */
    public void setupVoiceCommands(@NotNull View view) {
        TextFormatter.initialize(view);
        ChatComposerBinding binding = this.binding;
        if (binding != null) {
            Context context = view.getContext();
            TextFormatter.addVoiceCommand(binding.sendImageButton,
                context.getString(R.string.voice_command_chat_send_image_chat_message),
                ButtonSide.TOP);
            TextFormatter.addVoiceCommand(binding.startAssistanceButton,
                context.getString(R.string.voice_command_chat_compose_text_chat_message),
                null);
        }
    }

    /**
     * Reapplies the rows, composer quote and typing label from the fields, so the views match the
     * current state when the screen returns.
     */
    @Override
    public void onResume() {
        super.onResume();

        ChatRoomAdapter adapter = this.adapter;
        if (adapter != null)
            updateAdapter(this, adapter);
        ChatComposerBinding binding = this.binding;
        if (binding != null)
            updateQuotePreview(this, binding);
        ChatComposerBinding binding1 = this.binding;
        if (binding1 != null)
            updateWritingIndicator(this, binding1);
    }

    /**
     * Clears the adapter field and detaches it from the RecyclerView before super runs; rebuilds
     * that finish later find adapter null and skip updateAdapter.
     */
    @Override
    public final void onDestroyView() {
        this.adapter = null;
        ChatComposerBinding binding = this.binding;
        if (binding != null)
            binding.recyclerView.setAdapter(null);
        super.onDestroyView();
    }

    /*

     Views

     */

    public abstract void setupAttachButton(@NotNull ImageButton button);

    public abstract void setupCameraButton(@NotNull ImageButton button);

    public abstract void setupEmojiButton(@NotNull ImageButton button);

    public abstract void setupSendButton(@NotNull ImageButton button);

    /**
     * The vertical layout with stackFromEnd keeps a short conversation at the bottom. The manager
     * is kept only weakly, and setHasFixedSize tells RecyclerView that adapter changes do not
     * alter its own size.
     */
    public void setupRecyclerView(@NotNull RecyclerView recyclerView) {
        recyclerView.getContext();
        LinearLayoutManager layoutManager = new LinearLayoutManager(recyclerView.getContext(), RecyclerView.VERTICAL, false);
        layoutManager.setStackFromEnd(true);
        this.layoutManagerRef = Utilities.weakWrapObject(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(
            new DefaultItemAnimator());
        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * Final, so every subclass uses the chat_room_fragment layout; the binding is kept for later
     * lookups of its views.
     */
    @Override
    @NotNull
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
        @Nullable Bundle state) {
        this.binding = (ChatComposerBinding) DataBindingUtil.inflate(inflater, R.layout.chat_room_fragment,
            container, false);
        return this.binding.getRoot();
    }

    /**
     * Takes the sender name of the message that Utilities.f returns for writingMessages. With no
     * message or an empty name, the label is hidden and its text cleared; otherwise
     * chat_writing_text is formatted with the name.
     */
    public static void updateWritingIndicator(ChatRoomFragment fragment, ChatComposerBinding binding) {
        ChatRoomMessage writingMessage = Utilities.f(fragment.writingMessages);
        String sender = writingMessage != null ? writingMessage.getSenderName() : null;
        TextView writingText = binding.writingLabel;
        if (TextUtils.isEmpty(sender)) {
            writingText.setVisibility(View.GONE);
            writingText.setText(null);
            return;
        }
        writingText.setVisibility(View.VISIBLE);
        writingText.setText(String.format(fragment.getString(R.string.chat_writing_text), sender));
    }

    /**
     * Both empty cases bind nulls as well as hiding the container, so no stale title, image or
     * text stays bound. The title is chat_message_composer_quote_title formatted with
     * getQuoteText. The last two bind arguments carry an image for IMAGE quotes, and otherwise a
     * line of text: the workflow's name, the execution's workflow name or the message text.
     */
    public static void updateQuotePreview(ChatRoomFragment fragment, ChatComposerBinding binding) {
        ChatRoomMessage quote = fragment.composerQuote;
        if (quote == null) {
            binding.quoteBinding.container.setVisibility(View.GONE);
            QuoteViewBinder.bind(binding.quoteBinding, null, null, null);
            return;
        }
        String quoteText = fragment.getQuoteText(quote);
        if (TextUtils.isEmpty(quoteText)) {
            binding.quoteBinding.container.setVisibility(View.GONE);
            QuoteViewBinder.bind(binding.quoteBinding, null, null, null);
            return;
        }
        String title = String.format(fragment.getString(R.string.chat_message_composer_quote_title), quoteText);
        switch (quote.getType()) {
        case IMAGE:
            QuoteViewBinder.bind(binding.quoteBinding, title, quote.getImage(), null);
            break;
        case WORKFLOW: {
            ComposerQuoteBinding quoteBinding = binding.quoteBinding;
            Workflow workflow = quote.getWorkflow();
            QuoteViewBinder.bind(quoteBinding, title, null, workflow != null ? workflow.workflowName : null);
            break;
        }
        case WORKFLOW_EXECUTION: {
            ComposerQuoteBinding quoteBinding = binding.quoteBinding;
            WorkflowExecution execution = quote.getWorkflowExecution();
            QuoteViewBinder.bind(quoteBinding, title, null, execution != null ? execution.workflow.workflowName : null);
            break;
        }
        default:
            QuoteViewBinder.bind(binding.quoteBinding, title, null, quote.getText());
            break;
        }
        binding.quoteBinding.container.setVisibility(View.VISIBLE);
    }

    /**
     * Copies rows under their lock, so the adapter gets its own list that a later rebuildRows can
     * replace without touching it.
     */
    public static void updateAdapter(ChatRoomFragment fragment, ChatRoomAdapter adapter) {
        List<RowItem> rows = new ArrayList<>();
        List<RowItem> fragmentRows = fragment.rows;
        synchronized (fragmentRows) {
            rows.addAll(fragmentRows);
        }
        adapter.updateRows(rows);
        if (!fragment.autoScroll) {
            // Keep the list scrolled to its last row.
            LinearLayoutManager layoutManager = fragment.getLayoutManager();
            if (layoutManager != null) {
                // With 12 rows and the last visible position at 9, lastPosition is 11 and the list
                // jumps there; an empty list gives -1 and nothing happens.
                int lastPosition = layoutManager.getItemCount() - 1;
                if (lastPosition >= 0 && layoutManager.findLastVisibleItemPosition() < lastPosition)
                    layoutManager.scrollToPosition(lastPosition);
            }
            return;
        }
        ChatRoomMessage message = fragment.scrollToMessage;
        // autoScroll without a target is reset, so the next update goes back to following the last
        // row.
        if (message == null) {
            fragment.autoScroll = false;
            return;
        }
        Runnable scroll = () -> {
            fragment.scrollToMessage(message);
            fragment.autoScroll = false;
        };
        WeakReference<ChatRoomFragment> selfRef = new WeakReference<>(fragment);
        // The scroll runs 500 ms later through BackgroundExecutor, and only if the fragment is
        // still reachable. autoScroll stays true until then, so updates in that window skip the
        // branch that follows the last row.
        BackgroundExecutor.runDelayed(() -> {
            if (selfRef.get() != null)
                scroll.run();
        }, 500L);
    }

    /*

     State

     */

    @Nullable
    public final ChatInputHandler getEventSource() {
        // Calls the two prepare methods for their effect and returns null on every call.
        AppContext.prepare();
        AppStartup.prepare();
        return null;
    }

    /**
     * The composer, send and focus callbacks all pass their insets to updateViewState and report
     * the event as handled.
     */
    @Override
    public final boolean onComposerState(@NotNull Insets insets) {
        updateViewState(insets);
        return true;
    }

    /**
     * Passes the result on unchanged to PermissionUtils; this fragment keeps no permission state.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
        @NonNull int[] grantResults) {
        PermissionUtils.onRequestPermissionsResult(requestCode, permissions,
            grantResults);
    }

    @Override
    public final boolean onSendState(@NotNull Insets insets) {
        updateViewState(insets);
        return true;
    }

    @Override
    public final boolean onFocusState(@NotNull Insets insets) {
        updateViewState(insets);
        return true;
    }

    /**
     * Dispatches on result code first. RESULT_OK is handled by request code: 1 is the camera
     * started by startCameraCapture and 2 is the library opened by openPhotoLibrary.
     * RESULT_CANCELED does nothing, and any other code shows the picture-not-loaded alert whatever
     * the request code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
        case Activity.RESULT_OK: {
            if (requestCode == 1) {
                CustomerActivity customerActivity = Utilities.castOrNull(CustomerActivity.class,
                    getActivity());
                // Both image paths call setSessionReady(false) on a hosting CustomerActivity;
                // castOrNull skips any other host.
                if (customerActivity != null)
                    customerActivity.setSessionReady(false);
                File file = this.pendingPhotoFile;
                // If the camera wrote no file, nothing is queued and no alert is shown.
                if (file != null && file.exists()) {
                    LogTagSupplier logTag = getLogTag();
                    // One-slot array that the decode and post operations share, because a lambda
                    // cannot assign a local; it stays null when decoding fails, and post turns
                    // that into the error alert.
                    Bitmap[] bitmap = new Bitmap[] {null};
                    BlockOperation decode = new BlockOperation(() -> loadCapturedImage(file, logTag, bitmap));
                    BlockOperation cleanup = new BlockOperation(() -> file.delete());
                    BlockOperation post = new BlockOperation(() -> {
                        Bitmap image = bitmap[0];
                        if (image != null)
                            showImage(image);
                        else
                            Dialogs.showAlert(getString(R.string.general_error),
                                getString(R.string.chat_message_alert_picture_not_loaded_text), null,
                                new DialogButton(getString(R.string.general_ok), null), null, 0,
                                Dialogs.DEFAULT_STYLE);
                    });
                    OperationQueue queue = this.imagesQueue;
                    List<Operation> operations = Arrays.<Operation>asList(decode, cleanup, post);
                    // The three operations are chained and then added to imagesQueue in the order
                    // decode, delete the file, post the result.
                    Operation.chainOperations(operations);
                    queue.addOperations(operations, false);
                }
            } else if (requestCode == 2) {
                CustomerActivity customerActivity = Utilities.castOrNull(CustomerActivity.class,
                    getActivity());
                if (customerActivity != null)
                    customerActivity.setSessionReady(false);
                Context context = getContext();
                if (context != null) {
                    // Camera, gallery and documents are all enabled for handleImagePicked; the
                    // bitmap it returns goes through postImage onto imagesQueue.
                    ImagePickerOptions options = new ImagePickerOptions();
                    options.enableCamera();
                    options.enableGallery();
                    options.enableDocuments();

                    PhotoGallery.getInstance().handleImagePicked(context, resultCode, data, options,
                        new ResultCallback(bitmap -> postImage(bitmap)));
                }
            }
            break;
        }
        case Activity.RESULT_CANCELED:
            break;
        default:
            Dialogs.showAlert(getString(R.string.general_error),
                getString(R.string.chat_message_alert_picture_not_loaded_text), null,
                new DialogButton(getString(R.string.general_ok), null), null, 0, Dialogs.DEFAULT_STYLE);
            break;
        }
    }

    /*

     Operations

     */

    public final void updateViewState(@Nullable Insets insets) {
        // Adapter insets become the per-side maximum of the old and new values, so a smaller inset
        // later never shrinks them; only applyComposerPadding resets them to NONE. The binding
        // gets the new insets as given.
        ChatRoomAdapter adapter = this.adapter;
        if (adapter != null)
            adapter.setInsets(
                Insets.max(adapter.getInsets(), insets));

        Utilities.ifLet(this.binding, binding -> binding.setInsets(insets), null);
    }

    /**
     * Resets adapter insets to NONE and pads the composer equally on all four sides. The dimension
     * is rounded, so 12.4 gives 12 px, and a missing dimension gives 0.
     */
    @Override
    public final void applyComposerPadding() {
        ChatRoomAdapter adapter = this.adapter;
        if (adapter != null)
            adapter.setInsets(Insets.NONE);

        ChatComposerBinding binding = this.binding;
        if (binding != null) {
            View container = binding.composerView;
            Float paddingValue = ResourceUtils.getDimension(container.getContext(),
                R.dimen.chat_room_composer_content_padding);
            int padding = paddingValue == null ? 0 : Math.round(paddingValue);
            container.setPadding(padding, padding, padding, padding);

            // The status container and the writing label both get start and end margins from
            // getHorizontalMargin, each read through its own view's context.
            Class<ViewGroup.MarginLayoutParams> marginClass = ViewGroup.MarginLayoutParams.class;
            LinearLayout message = binding.customerStatusContainer;
            ViewUtils.updateLayoutParams(message, marginClass,
                marginLayout -> {
                    int horizontalMargin = getHorizontalMargin(message.getContext());
                    marginLayout.setMarginStart(horizontalMargin);
                    marginLayout.setMarginEnd(horizontalMargin);
                });
            TextView writingText = binding.writingLabel;
            ViewUtils.updateLayoutParams(writingText, marginClass,
                marginLayout -> {
                    int horizontalMargin = getHorizontalMargin(writingText.getContext());
                    marginLayout.setMarginStart(horizontalMargin);
                    marginLayout.setMarginEnd(horizontalMargin);
                });
        }
    }

    /**
     * Returns the dimension rounded to the nearest pixel, so 15.5 becomes 16, or 0 when
     * ResourceUtils gives null.
     */
    public static int getHorizontalMargin(Context context) {
        Float space = ResourceUtils.getDimension(context,
            R.dimen.chat_room_content_overlay_horizontal_margin);
        return space == null ? 0 : Math.round(space);
    }

    /**
     * WRITING messages belong to startWriting and are rejected here. Messages are added without a
     * duplicate check, so adding the same one twice gives two rows, and a rebuild is always
     * queued.
     */
    public final void addTemporaryMessage(ChatMessage2 message) {
        if (message.getType() == MessageType.WRITING)
            throw new IllegalArgumentException("Wrong message type.");

        List<ChatRoomMessage> temporaryMessages = this.temporaryMessages;
        synchronized (temporaryMessages) {
            temporaryMessages.add(message);
        }

        Logger2.debug(this, "Temporary messages updated.");
        refreshRowsAsync();
    }

    /**
     * Keyed by client id, so a newer version replaces the stored one. A rebuild is queued only
     * when the stored value is not equal to the new one, so repeating the same update does not
     * rebuild the rows.
     */
    public final void updateTemporaryQuote(ChatRoomMessage message) {
        if (message.getType() == MessageType.WRITING)
            throw new IllegalArgumentException("Wrong message type.");

        boolean changed;
        Map<String, ChatRoomMessage> temporaryQuotes = this.temporaryQuotes;
        synchronized (temporaryQuotes) {
            String key = message.getClientId();
            if (Objects.equals(temporaryQuotes.get(key), message)) {
                changed = false;
            } else {
                temporaryQuotes.put(key, message);
                changed = true;
            }
        }

        if (changed) {
            Logger2.debug(this, "Temporary quotes updated.");
            refreshRowsAsync();
        }
    }

    /**
     * Matches by client id rather than equals, so a different instance with the same id counts;
     * showMessageActions offers no actions for such pending messages.
     */
    public final boolean containsTemporaryMessage(ChatRoomMessage message) {
        boolean[] result = new boolean[] {false};
        List<ChatRoomMessage> temporaryMessages = this.temporaryMessages;
        synchronized (temporaryMessages) {
            if (temporaryMessages.stream()
                .anyMatch(m -> Objects.equals(m.getClientId(), message.getClientId())))
                result[0] = true;
        }
        return result[0];
    }

    /**
     * List.remove matches by equals and removes only the first equal entry; a rebuild is queued
     * only when an equal entry was present.
     */
    public final void removeTemporaryMessage(ChatRoomMessage message) {
        boolean changed;
        List<ChatRoomMessage> temporaryMessages = this.temporaryMessages;
        synchronized (temporaryMessages) {
            changed = temporaryMessages.contains(message);
            temporaryMessages.remove(message);
        }

        if (changed) {
            Logger2.debug(this, "Temporary messages updated.");
            refreshRowsAsync();
        }
    }

    /**
     * Reads the key under the map's lock, so it does not race with updateTemporaryQuote or
     * removeTemporaryQuotes.
     */
    public final boolean containsTemporaryQuote(String key) {
        boolean[] result = new boolean[] {false};
        Map<String, ChatRoomMessage> temporaryQuotes = this.temporaryQuotes;
        synchronized (temporaryQuotes) {
            result[0] = temporaryQuotes.containsKey(key);
        }
        return result[0];
    }

    /**
     * Removes each key that is present, and queues one rebuild for the whole batch if at least one
     * entry went; an empty set or keys that are all absent queue nothing.
     */
    public final void removeTemporaryQuotes(HashSet<String> keys) {
        boolean[] changed = new boolean[] {false};
        Map<String, ChatRoomMessage> temporaryQuotes = this.temporaryQuotes;
        synchronized (temporaryQuotes) {
            for (String key : keys) {
                if (temporaryQuotes.remove(key) != null)
                    changed[0] = true;
            }
        }

        if (changed[0]) {
            Logger2.debug(this, "Temporary quotes updated.");
            refreshRowsAsync();
        }
    }

    /**
     * An empty list returns before any lock is taken. A single message is added only if no equal
     * one is stored, so a message delivered twice does not show twice. Several messages are
     * appended as they are, without that check, and because addAll on a non-empty list reports a
     * change, a rebuild always follows.
     */
    public final void addMessages(List<ChatRoomMessage> messages) {
        int count = messages.size();
        if (count == 0)
            return;

        if (count == 1) {
            ChatRoomMessage message = messages.get(0);
            updateMessages(value -> {
            List<ChatRoomMessage> list = (List<ChatRoomMessage>) value;
                boolean changed = false;
                if (!list.contains(message)) {
                    changed = list.add(message);
                }
                return changed;
            });
        } else {
            updateMessages(value -> ((List<ChatRoomMessage>) value).addAll(messages));
        }
    }

    /**
     * The block gets the live list under its lock and returns whether it changed it; only true
     * queues a rebuild.
     */
    public final void updateMessages(MessageFilter block) {
        if (applyToList(this.messages, block)) {
            Logger2.debug(this, "Messages updated.");
            refreshRowsAsync();
        }
    }

    /**
     * The list stays locked for the whole block, so other threads using the same list wait until
     * it returns; the block's result is unboxed from Boolean.
     */
    public static boolean applyToList(List<ChatRoomMessage> list, MessageFilter block) {
        synchronized (list) {
            return (Boolean) block.apply(list);
        }
    }

    /**
     * Gives the live list to the consumer under its lock; unlike updateMessages, changes made here
     * queue no rebuild.
     */
    public final void withMessages(MessageConsumer block) {
        List<ChatRoomMessage> messages = this.messages;
        synchronized (messages) {
            block.accept(messages);
        }
    }

    /**
     * Gives the live quote map to the consumer under the map's lock; no rebuild is queued.
     */
    public final void withQuotes(MessageConsumer block) {
        Map<String, ChatRoomMessage> quotes = this.temporaryQuotes;
        synchronized (quotes) {
            block.accept(quotes);
        }
    }

    /**
     * Adds the message if no equal entry exists, then schedules cancelWriting for its client id 10
     * s later. Every call schedules its own removal, so for a sender seen at t=0 and again at t=6
     * s the first timer still removes the entry at t=10 s.
     */
    public final void startWriting(ChatRoomMessage writingMessage) {
        if (writingMessage.getType() != MessageType.WRITING)
            throw new IllegalArgumentException("Wrong message type.");

        updateWritingMessages(value -> {
            List<ChatRoomMessage> list = (List<ChatRoomMessage>) value;
            boolean changed = false;
            if (!list.contains(writingMessage))
                changed = list.add(writingMessage);
            return changed;
        });

        WeakReference<ChatRoomFragment> selfRef = new WeakReference<>(this);
        BackgroundExecutor.runDelayed(() -> {
            ChatRoomFragment self = selfRef.get();
            if (self != null) {
                self.cancelWriting(writingMessage.getClientId());
            }
        }, WRITING_TIMEOUT_MS);
    }

    /**
     * Removes every entry with the given client id, not just the first; a null id matches entries
     * whose client id is null.
     */
    public final void cancelWriting(String fromId) {
        updateWritingMessages(value -> {
            List<ChatRoomMessage> list = (List<ChatRoomMessage>) value;
            boolean changed = false;
            Iterator<ChatRoomMessage> iterator = list.iterator();
            while (iterator.hasNext()) {
                ChatRoomMessage message = iterator.next();
                if (Objects.equals(message.getClientId(), fromId)) {
                    iterator.remove();
                    changed = true;
                }
            }
            return changed;
        });
    }

    /**
     * The fetch of a quote's context has ended.
     */
    public final void onNameUpdated(String quoteId) {
        // removeWritingId removes the id from visibleIds, not from writingMessages.
        this.quoteContextLoading = false;
        removeWritingId(quoteId);
    }

    /**
     * The fetch of a quoted message has ended.
     */
    public final void onNameCleared(String quoteId) {
        // Removes the id from pendingIds only, so a later addPendingId for the same id returns
        // true again.
        removePendingId(quoteId);
    }

    /**
     * A message picked in the room (a quote tapped) is brought into view.
     */
    public void onMessageSelected(ChatRoomMessage message) {
        scrollToMessage(message);
    }

    /**
     * True while the room is on screen (between start and stop).
     */
    public final boolean isSessionActive() {
        return this.sessionActive;
    }

    @Override
    public void i0() {
        super.i0();
        // Set after super.i0() has run.
        this.sessionActive = true;
    }

    @Override
    public void j0() {
        // Cleared before super.j0() runs.
        this.sessionActive = false;
        super.j0();
    }

    /**
     * Edits visibleIds under that set's lock; an absent id is ignored.
     */
    public final void removeWritingId(String uniqueId) {
        Set<String> visibleIds = this.visibleIds;
        synchronized (visibleIds) {
            visibleIds.remove(uniqueId);
        }
    }

    /**
     * The block runs on the caller's thread under the list lock; the label refresh is posted to
     * the UI thread only when the block reports a change.
     */
    public final void updateWritingMessages(MessageFilter block) {
        if (applyToList(this.writingMessages, block)) {
            Logger2.debug(this, "Writing messages updated.");
            runOnUiThread(() -> {
                ChatComposerBinding binding = this.binding;
                if (binding != null)
                    updateWritingIndicator(this, binding);
            });
        }
    }

    public static void rebuildRows(ChatRoomFragment fragment) {
        // The two snapshots are taken under separate locks, and no lock is held while sorting and
        // formatting, so threads that add messages are not blocked by a rebuild.
        List<ChatRoomMessage> messages = new ArrayList<>();
        List<ChatRoomMessage> existingMessages = fragment.messages;
        synchronized (existingMessages) {
            messages.addAll(existingMessages);
        }
        List<ChatRoomMessage> temporaryMessages = fragment.temporaryMessages;
        synchronized (temporaryMessages) {
            messages.addAll(temporaryMessages);
        }

        List<RowItem> rows;
        if (messages.isEmpty()) {
            rows = Collections.emptyList();
        } else {
            // The loop below compares each message only with the date of the last header it added,
            // so any return to an earlier day after the sort yields a second header for that day.
            messages.sort(new CustomerContinuation());
            Calendar sortCalendar = Calendar.getInstance();
            Calendar itemCalendar = Calendar.getInstance();
            List<RowItem> items = new ArrayList<>();
            Date lastMessageDate = null;
            for (ChatRoomMessage message : messages) {
                Date date = message.getDate();

                // Append date item, if necessary.
                boolean sameDay = false;
                // Same day means the same era, year and day of year in the default calendar. A
                // message at 23:50 followed by one at 00:10 the next day gives two headers;
                // lastMessageDate moves only when a header is added.
                if (lastMessageDate != null) {
                    sortCalendar.setTime(lastMessageDate);
                    itemCalendar.setTime(date);
                    if (sortCalendar.get(Calendar.ERA) == itemCalendar.get(Calendar.ERA)
                        && sortCalendar.get(Calendar.YEAR) == itemCalendar.get(Calendar.YEAR)
                        && sortCalendar.get(Calendar.DAY_OF_YEAR) == itemCalendar.get(Calendar.DAY_OF_YEAR)) {
                        sameDay = true;
                    }
                }
                if (!sameDay) {
                    String text;
                    // The header is today, yesterday (the current date minus one calendar day), or
                    // the long date from DATE_FORMAT under its lock. Both checks use the clock at
                    // rebuild time, so labels made before midnight stay as they are until the next
                    // rebuild.
                    if (DateUtils.isToday(date.getTime())) {
                        text = AppContext.getContext().getString(R.string.general_today);
                    } else {
                        Calendar dateCalendar = Calendar.getInstance();
                        dateCalendar.setTime(date);
                        Calendar calendar = Calendar.getInstance();
                        calendar.add(Calendar.DATE, -1);
                        if (dateCalendar.get(Calendar.ERA) == calendar.get(Calendar.ERA)
                            && dateCalendar.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)
                            && dateCalendar.get(Calendar.DAY_OF_YEAR) == calendar.get(Calendar.DAY_OF_YEAR)) {
                            text = AppContext.getContext().getString(R.string.general_yesterday);
                        } else
                            synchronized (DATE_FORMAT) {
                                text = Dates.stringFromDate(date, DATE_FORMAT);
                            }
                    }
                    items.add(new DateRow(text));
                    lastMessageDate = date;
                }

                // Append message item.
                MessageRow row = fragment.createRow(message);
                items.add(row);
            }
            rows = items;
        }

        // Rows are replaced in place under their lock, so updateAdapter never copies a
        // half-written list; the adapter refresh is posted to the UI thread and skipped if the
        // view was destroyed.
        synchronized (fragment.rows) {
            Utilities.replaceContents(fragment.rows, rows);
        }

        Logger2.debug(fragment, "Adapter rows updated.");
        fragment.runOnUiThread(() -> {
            ChatRoomAdapter adapter = fragment.adapter;
            if (adapter != null)
                updateAdapter(fragment, adapter);
        });
    }

    /**
     * Indexes that are negative or past the item count (for example, a message not found) are
     * ignored. Positions after the last visible one scroll smoothly, positions before the first visible one jump, and
     * anything between leaves the list where it is.
     */
    @Override
    public void scrollToMessage(ChatRoomMessage message) {
        ChatRoomAdapter adapter = this.adapter;
        if (adapter != null) {
            Utilities.ifLet(getLayoutManager(),
                layout -> {
                    int position = adapter.findRowIndex(message.getClientId());
                    if (position >= 0 && position < adapter.getItemCount()) {
                        if (position > layout.findLastVisibleItemPosition())
                            scrollToPosition(layout, position, true);
                        else if (position < layout.findFirstVisibleItemPosition())
                            scrollToPosition(layout, position, false);
                    }
                }, null);
        }
    }

    /**
     * A smooth scroll goes through the RecyclerView and needs the binding, while a jump uses the
     * layout manager directly; the method returns false only for a smooth request with no binding.
     */
    public final boolean scrollToPosition(LinearLayoutManager layout, int position, boolean smooth) {
        if (smooth) {
            ChatComposerBinding binding = this.binding;
            if (binding != null) {
                binding.recyclerView.smoothScrollToPosition(position);
                return true;
            }
        } else {
            layout.scrollToPosition(position);
            return true;
        }
        return false;
    }

    /*

     Properties

     */

    @Nullable
    public final LinearLayoutManager getLayoutManager() {
        // Null before setupRecyclerView runs or once the manager has been collected.
        return Utilities.unwrapObject(this.layoutManagerRef);
    }

    /**
     * Returns true only when the id was not already present; it stays until removePendingId or
     * onNameCleared removes it.
     */
    public final boolean addPendingId(String uniqueId) {
        Set<String> pendingIds = this.pendingIds;
        synchronized (pendingIds) {
            return pendingIds.add(uniqueId);
        }
    }

    public final void removePendingId(String uniqueId) {
        Set<String> pendingIds = this.pendingIds;
        synchronized (pendingIds) {
            pendingIds.remove(uniqueId);
        }
    }

    /**
     * Null when no listener was set or the weakly held one has been collected.
     */
    @Nullable
    public final ItemCallback getListener2() {
        return Utilities.unwrapObject(this.listenerRef);
    }

    public final void setListener(ItemCallback listener) {
        this.listenerRef = Utilities.weakWrapObject(listener);
    }

    /**
     * Every data change ends here. The queued task holds the fragment only weakly, so a rebuild
     * still waiting when the fragment is collected is skipped.
     */
    public final void refreshRowsAsync() {
        WeakReference<ChatRoomFragment> selfRef = new WeakReference<>(this);
        this.rowsQueue.addOperation(() -> {
            ChatRoomFragment self = selfRef.get();
            if (self != null) {
                rebuildRows(self);
            }
        });
    }

    /**
     * Returns the previous key. Passing the current key returns at once with no refresh; otherwise
     * the key is stored under the fragment's monitor and refreshComposerQuote is posted to the UI
     * thread. Passing null clears the quote.
     */
    @Nullable
    public final String swapQuoteKey(String key) {
        String old;
        synchronized (this) {
            old = this.quoteKey;
            if (Objects.equals(old, key))
                return old;
            this.quoteKey = key;
        }

        runOnUiThread(() -> refreshComposerQuote(this));
        return old;
    }

    /**
     * Resolves the key through findMessageByKey and applies the result only if the current key
     * equals the found message's client id. Example: key "a" finds a message with id "a", so it is
     * shown. If lookup fails, the result is null while the key is "a", and the old quote stays. A
     * null key gives null on both sides, so the quote is cleared. The view is updated only while
     * it is available.
     */
    public static void refreshComposerQuote(ChatRoomFragment fragment) {
        String key;
        synchronized (fragment) {
            key = fragment.quoteKey;
        }
        String newComposerQuoteKey = null;
        ChatRoomMessage newComposerQuote;
        if (key == null) {
            newComposerQuote = null;
        } else {
            String currentKey;
            synchronized (fragment) {
                currentKey = fragment.quoteKey;
            }
            newComposerQuote = fragment.findMessageByKey(currentKey);
        }
        if (newComposerQuote != null)
            newComposerQuoteKey = newComposerQuote.getClientId();
        String actualKey;
        synchronized (fragment) {
            actualKey = fragment.quoteKey;
        }
        // Apply the quote only if the key did not change meanwhile.
        if (Objects.equals(actualKey, newComposerQuoteKey)
            && !Objects.equals(fragment.composerQuote, newComposerQuote)) {
            fragment.composerQuote = newComposerQuote;
            if (fragment.isViewAvailable()) {
                ChatComposerBinding binding = fragment.binding;
                if (binding != null)
                    updateQuotePreview(fragment, binding);
            }
        }
    }

    /**
     * Does nothing when there is no composer quote.
     */
    public static void scrollToComposerQuote(ChatRoomFragment fragment) {
        ChatRoomMessage quote = fragment.composerQuote;
        if (quote != null)
            fragment.scrollToMessage(quote);
    }

    /**
     * Called from refreshComposerQuote only when the key is not null.
     */
    public abstract ChatRoomMessage findMessageByKey(@NotNull String key);

    /**
     * Request code 1 sends the result to the decode path in onActivityResult, which reads the
     * photo from pendingPhotoFile rather than from the result intent.
     */
    public void startCameraCapture(Context context, Intent cameraIntent, File targetFile) {
        this.pendingPhotoFile = targetFile;
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, ImageStore.getFileUri(context, targetFile));
        startActivityForResult(cameraIntent, 1);
    }

    /**
     * Null when the fragment has no context.
     */
    public final Integer getComposerColor() {
        Context context = getContext();
        return context != null ? ResourceUtils.getColor(context,
            R.color.chat_room_composer_background)
            : null;
    }

    /**
     * Acts only when the value flips, so a second call with true does not restart the running
     * timer. Turning it on cancels any old timer, keeps and starts the one returned by Timers.b
     * with a callback that turns it off, and refreshes the label. Turning it off cancels the
     * timer.
     */
    public final void setWritingActive(boolean active) {
        if (this.writingActive != active) {
            this.writingActive = active;
            if (active) {
                CountDownTimer timer = this.writingTimer;
                if (timer != null)
                    cancelWritingTimer(this, timer);
                WeakReference<ChatRoomFragment> selfRef = new WeakReference<>(this);
                (this.writingTimer = Timers.b(WRITING_TIMEOUT_MS, () -> {
                    ChatRoomFragment self = selfRef.get();
                    if (self != null)
                        self.setWritingActive(false);
                })).start();
                runOnUiThread(() -> {
                    ChatComposerBinding binding = this.binding;
                    if (binding != null)
                        updateWritingIndicator(this, binding);
                });
                return;
            }
            CountDownTimer timer = this.writingTimer;
            if (timer != null)
                cancelWritingTimer(this, timer);
        }
    }

    /**
     * Cancels the timer and clears the field, so setWritingActive finds no stale timer next time.
     */
    public static void cancelWritingTimer(ChatRoomFragment fragment, CountDownTimer timer) {
        timer.cancel();
        fragment.writingTimer = null;
    }

    /*

     Message handling

     */

    public final boolean addVisibleId(String uniqueId) {
        Set<String> visibleIds = this.visibleIds;
        synchronized (visibleIds) {
            return visibleIds.add(uniqueId);
        }
    }

    /**
     * Returns true only when a dialog was shown. Pending temporary messages and any type other
     * than text, link or image return false.
     */
    @Override
    public boolean showMessageActions(ChatRoomMessage message, boolean tableMode) {
        switch (message.getType()) {
        case TEXT:
        case LEGACY_TEXT:
        case LEGACY_LINK:
            if (!containsTemporaryMessage(message)) {
                UriKey uri = message.getRange();
                // A text message gets a dialog only if it carries a link range or the room is in
                // table mode.
                if (uri != null || tableMode) {
                    String sender = message.getSenderName();
                    // An empty sender name is replaced by the default customer's user name, or by
                    // null when there is no default customer.
                    if (sender.isEmpty()) {
                        Customer selectedCustomer = PersistenceStore.getDefaultCustomer();
                        sender = selectedCustomer != null ? selectedCustomer.getUserName() : null;
                    }
                    AlertConfig builder = new AlertConfig();
                    builder.title = sender;
                    builder.message = message.getText();
                    builder.negativeButton = new DialogButton(getString(R.string.general_cancel), null);
                    // Reply is offered only in table mode; it sets the message's client id as the
                    // quote key through swapQuoteKey, holding the fragment only weakly.
                    if (tableMode) {
                        WeakReference<ChatRoomFragment> selfRef = new WeakReference<>(this);
                        builder.positiveButton = new DialogButton(
                            getString(R.string.general_reply),
                            () -> {
                                ChatRoomFragment self = selfRef.get();
                                if (self != null)
                                    self.swapQuoteKey(message.getClientId());
                            });
                    }
                    // The open button starts an ACTION_VIEW intent for the range's uri.
                    if (uri != null)
                        builder.neutralButton = new DialogButton(
                            getString(R.string.push_notification_button_open_url),
                            () -> startActivity(new Intent(Intent.ACTION_VIEW, uri.uri)));
                    // Text dialogs use normal priority, while the image dialog below uses high
                    // priority.
                    Dialogs.present(new DialogPresenter(builder, 1),
                        Dialogs.normalPriority);
                    return true;
                }
            }
            break;
        case IMAGE: {
            if (!containsTemporaryMessage(message)) {
                ItemCallback listener = getListener2();
                // An image gets a dialog only with a listener or in table mode. The open button
                // calls onItemAdded and the edit-and-send button calls onItemUpdated.
                if (listener != null || tableMode) {
                    ArrayList<DialogButton> buttons = new ArrayList<>();
                    if (tableMode) {
                        WeakReference<ChatRoomFragment> selfRef = new WeakReference<>(this);
                        buttons.add(new DialogButton(
                            getString(R.string.general_reply),
                            () -> {
                                ChatRoomFragment self = selfRef.get();
                                if (self != null) {
                                    self.swapQuoteKey(message.getClientId());
                                }
                            }));
                    }
                    if (listener != null) {
                        buttons.add(new DialogButton(
                            getString(R.string.chat_dialog_image_open),
                            () -> listener.onItemAdded(message)));
                        buttons.add(new DialogButton(
                            getString(R.string.chat_dialog_image_edit_and_send),
                            () -> listener.onItemUpdated(message)));
                    }
                    ImageDialogBuilder builder = new ImageDialogBuilder();
                    builder.title = getString(R.string.chat_dialog_edit_image_title);
                    builder.cancelButton = new DialogButton(getString(R.string.general_cancel), null);
                    builder.buttons = buttons;
                    Dialogs.present(new DialogShowTask(builder, 1),
                        Dialogs.highPriority);
                    return true;
                }
            }
            break;
        }
        default:
            break;
        }
        return false;
    }

    /**
     * An empty result hides the composer quote preview.
     */
    public abstract String getQuoteText(@NotNull ChatRoomMessage message);

    /*

     Dispatch

     */

    public abstract MessageRow createRow(@NotNull ChatRoomMessage message);

    public abstract void showImage(Bitmap bitmap);

    public abstract void setComposerText(String text);

    public abstract void clearComposer();

    /**
     * Request code 2 sends the result to the picker path in onActivityResult.
     */
    public void openPhotoLibrary() {
        Logger2.verbose(this, "Opening photo library.");
        Intent getImageIntent = new Intent(Intent.ACTION_GET_CONTENT);
        getImageIntent.setType("image/*");
        startActivityForResult(getImageIntent, 2);
    }

    /**
     * Queued on imagesQueue, the same queue as the camera chain, so the library image is processed
     * there and not in the picker callback.
     */
    public final void postImage(Bitmap bitmap) {
        this.imagesQueue.addOperation(() -> applyPhotoBitmap(this, bitmap));
    }

    /**
     * Passes the Images.a result for MAX_IMAGE_SIZE to showImage; unlike the camera path, there is
     * no EXIF step here.
     */
    public static void applyPhotoBitmap(ChatRoomFragment fragment, Bitmap bitmap) {
        fragment.showImage(Images.a(bitmap, MAX_IMAGE_SIZE, true));
    }

    /**
     * Writes the result into bitmaps[0] and returns nothing. A load failure is logged through
     * BitmapLoader's callback and leaves the slot null.
     */
    public static void loadCapturedImage(@NotNull File file, LogTagSupplier logTag,
        Bitmap[] bitmaps) {
        Bitmap bitmap = BitmapLoader.load(file, error -> Logger2.error(logTag, String.valueOf(error)));
        if (bitmap == null)
            return;

        Bitmap scaled = Images.a(bitmap, MAX_IMAGE_SIZE, true);
        int rotation = 0;
        try {
            ExifReader reader = new ExifReader(file.getPath());
            // A value of 0 is logged as a missing attribute and leaves rotation at 0.
            int orientation = reader.getInt(0, "Orientation");
            if (orientation == 0)
                Logger2.warn(TAG,
                    "Failed to get orientation attribute for temporary image.");
            // EXIF orientation values mapped to clockwise rotation degrees.
            switch (orientation) {
            // Any other value keeps rotation 0; for example, 6 gives 90.
            case 3:
                rotation = 180;
                break;
            case 6:
                rotation = 90;
                break;
            case 8:
                rotation = 270;
                break;
            }
        } catch (IOException error) {
            Logger2.error(logTag,
                "Failed to read EXIF interface for temporary image.");
        }
        // The slot gets the Images.b result for the chosen rotation, and the post operation reads
        // it.
        bitmaps[0] = Images.b(scaled,
            rotation, true);
    }
}
