/*
 * Shows and sends chat messages for one channel, the ChatChannel that newInstance stores in the
 * arguments and getChannel reads back. i0 adds this fragment as a ChatChannelsStore observer and
 * loads saved messages into ExpertMessageAdapter, the same load repeats on every store change, and
 * j0 removes the observer. Text messages join the adapter list at once as NOT_SENT and are saved
 * asynchronously. Camera results run as operations on pictureQueue that share arrays for the
 * bitmap and its orientation, while sendPicture queues a thumbnail message on messageQueue. g0 and
 * c0 add and remove the channel listener and set and clear the activity subtitle.
 */
package com.dorvano.client.layout.fragments.expert;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.ApiProvider;
import app.chat.expert.IndicatorFragment;
import com.dorvano.assistance.ActionBlock;
import com.dorvano.assistance.drawings.shapes.flat.WeakActionBlock;
import com.dorvano.assistance.speech.ResponseHandler;
import com.dorvano.client.R;
import com.dorvano.client.application.PictureResultBlock;
import com.dorvano.client.layout.activities.DeferredTask;
import com.dorvano.client.layout.activities.ExpertActivity;
import com.dorvano.client.layout.fragments.customer.CustomerActionBlock;
import com.dorvano.client.layout.fragments.expert.adapters.ExpertAdapterListener;
import com.dorvano.client.layout.fragments.expert.adapters.ExpertMessageAdapter;
import com.dorvano.core.managers.AppLifecycleManager;
import com.dorvano.core.managers.ChannelAction;
import com.dorvano.core.managers.ChatChannelCallback;
import com.dorvano.core.managers.ExpertCoreManager;
import com.dorvano.core.managers.SessionCallback;
import com.dorvano.core.utilities.PermissionUtils;
import com.dorvano.core.utilities.UserStatus;
import com.dorvano.data.ChatMessage;
import com.dorvano.data.ChatChannel;
import com.dorvano.data.Expert;
import com.dorvano.data.MessageAuthor;
import com.dorvano.data.MessageStatus;
import com.dorvano.data.MessageType;
import com.dorvano.persistence.ChatChannelsObserver;
import com.dorvano.persistence.ChatChannelsStore;
import com.dorvano.persistence.ImageStore;
import com.dorvano.persistence.ImagePickerOptions;
import com.dorvano.persistence.PersistenceStore;
import com.dorvano.persistence.PhotoGallery;
import com.dorvano.persistence.ResultCallback;
import com.jackfelle.jfkit.core.operations.BlockOperation;
import com.jackfelle.jfkit.core.operations.Operation;
import com.jackfelle.jfkit.core.operations.OperationQueue;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.data.Geometry;
import com.jackfelle.jfkit.data.Hook;
import com.jackfelle.jfkit.data.Images;
import com.jackfelle.jfkit.utilities.Executor;
import com.jackfelle.jfkit.utilities.ParameterizedLazy;
import com.jackfelle.jfkit.utilities.Utilities;

import dialogs.DialogBuilder;
import dialogs.DialogButton;
import com.dorvano.network.errors.ErrorCode;
import com.dorvano.network.errors.ErrorFactory;
import androidx.exifinterface.media.ExifInterface;
import app.dispatch.LogTagSupplier;
import app.chat.requests.ExpertNetworkManager;
import app.dispatch.Logger2;


import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ExpertChatChannelFragment extends IndicatorFragment implements ChatChannelsObserver, ExpertAdapterListener {

    /**
     * Request codes handed to i with the camera intent and matched again in onActivityResult; the
     * gallery code and a third literal code, 101, are matched there too.
     */
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_GALLERY = 2;

    protected static final int MESSAGE_LIMIT = 2000;

    /**
     * Width and height in pixels of the Geometry.Size handed to Images.a when sendPicture builds a
     * thumbnail.
     */
    private static final int THUMBNAIL_SIZE = 256;

    /**
     * EXIF DateTime layout with colons in the date part and a 24-hour clock; Locale.US keeps the
     * digits ASCII whatever the device locale.
     */
    private final SimpleDateFormat exifDateFormat = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US);

    private RecyclerView messageList;

    private ViewGroup peerWritingContainer;
    private TextView peerWritingLabel;
    private EditText inputField;
    private ImageButton sendButton;

    /**
     * Becomes true the first time onViewCreated runs and is never reset, so the peer writing
     * indicator is hidden only for the first view this instance creates; later views keep the
     * layout's own visibility.
     */
    private boolean peerWritingShown;

    /**
     * Camera output file, set by onPictureFileCreated just before the intent is handed to i and
     * read back when the REQUEST_CAMERA result arrives; a missing file makes that result do
     * nothing.
     */
    private File pendingPictureFile;

    /**
     * Listeners are created once per fragment and attached again to every new view in
     * onViewCreated; the integer given to SwitchingClickListener tells apart the send, picture and
     * upload buttons.
     */
    private final View.OnFocusChangeListener focusListener = new FocusListener(0, this);
    private final TextWatcher inputWatcher = new ActionCompletion(this);
    private final View.OnClickListener sendClickListener = new SwitchingClickListener(this, 0);
    private final View.OnClickListener pictureClickListener = new SwitchingClickListener(this, 1);
    private final View.OnClickListener uploadClickListener = new SwitchingClickListener(this, 2);

    private final ExpertMessageAdapter messageAdapter = new ExpertMessageAdapter();

    /**
     * Two separate queues, each created with 1: camera picture steps go to pictureQueue, and the
     * message built from a thumbnail goes to messageQueue.
     */
    private final OperationQueue messageQueue = OperationQueue.n(1, "ExpertChatChannelFragment.messages");
    private final OperationQueue pictureQueue = OperationQueue.n(1, "ExpertChatChannelFragment.pictures");

    /**
     * Each lazy is read with this fragment as its parameter, and the same lazy feeds both the add
     * and the remove call, UserStatus in i0 and j0 and ExpertCoreManager in g0 and c0.
     */
    private final ParameterizedLazy<ExpertStateObserver, ExpertChatChannelFragment> channelLazy = ParameterizedLazy.newInstance(new CustomerActionBlock(23));
    private final ParameterizedLazy<ExpertInvitationObserver, ExpertChatChannelFragment> channelListenerLazy = ParameterizedLazy.newInstance(new CustomerActionBlock(24));

    /**
     * The channel travels as a Parcelable under "channel" in the arguments bundle; getChannel
     * reads that same key, so the two must stay in step.
     */
    public static ExpertChatChannelFragment newInstance(ChatChannel channel) {
        ExpertChatChannelFragment fragment = new ExpertChatChannelFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable("channel", channel);
        fragment.K0(arguments);
        return fragment;
    }

    /**
     * Replaces the adapter's whole list with the loaded messages rather than merging them.
     */
    public static void onMessagesLoaded(ExpertChatChannelFragment fragment, List list) {
        fragment.messageAdapter.setMessages(list);
    }

    /**
     * Scrolls only when the input field itself gains focus; losing focus, or focus on another
     * view, does nothing.
     */
    public static void onInputFocusChanged(ExpertChatChannelFragment fragment, View view, boolean hasFocus) {
        if (view == fragment.inputField && hasFocus) {
            fragment.messageAdapter.scrollToLatest();
        }
    }

    /**
     * Fills the out arrays shared with the other picture operations: bitmaps[0] gets the decoded
     * file, and orientations[0] the rotation in degrees read from EXIF. The file's DateTime tag is
     * overwritten with the current time first. If the file cannot be opened, both arrays keep the
     * values they came in with.
     */
    public static void loadTemporaryImage(ExpertChatChannelFragment fragment, File file, LogTagSupplier logTag, Bitmap[] bitmaps, int[] orientations) {
        ExifInterface exif = null;
        FileInputStream stream;
        try {
            stream = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            Logger2.logError(logTag, "Failed to open input stream for temporary image.");
            stream = null;
        }
        if (stream != null) {
            // decodeStream gives null for data it cannot decode, and that null is passed on in
            // bitmaps[0] unchanged.
            bitmaps[0] = BitmapFactory.decodeStream(stream);
            try {
                stream.close();
            } catch (IOException e) {
                Logger2.logWarning(logTag, "Failed to close input stream for temporary image.");
            }
            try {
                exif = new ExifInterface(file.getPath());
                exif.setAttribute("DateTime", fragment.exifDateFormat.format(new Date()));
                exif.saveAttributes();
            } catch (IOException e) {
                Logger2.logError(logTag, "Failed to read EXIF interface for temporary image.");
            }
            // exif stays non-null whenever the constructor succeeded, even if setting or saving
            // DateTime then threw, so orientation is still read in that case.
            if (exif != null) {
                int orientation = exif.getAttributeInt("Orientation", 0);
                int degrees;
                // 0 is the default given to getAttributeInt, so it stands for a missing tag and is
                // logged. EXIF values 3, 6 and 8 mean 180, 90 and 270 degrees; every other value,
                // such as 1 for upright or the mirrored ones, gives 0. For example a photo tagged
                // 6 yields orientations[0] = 90.
                if (orientation != 0) {
                    if (orientation == 3) {
                        degrees = 180;
                    } else if (orientation == 6) {
                        degrees = 90;
                    } else if (orientation == 8) {
                        degrees = 270;
                    } else {
                        degrees = 0;
                    }
                } else {
                    Logger2.logWarning(fragment, "Failed to get orientation attribute for temporary image.");
                    degrees = 0;
                }
                orientations[0] = degrees;
            }
        }
    }

    /**
     * Does nothing unless the file was created. Otherwise the file URI goes in the "output" extra
     * so the camera writes there, the file is remembered in pendingPictureFile, and the intent is
     * handed to i with REQUEST_CAMERA.
     */
    public static void onPictureFileCreated(ExpertChatChannelFragment fragment, androidx.fragment.app.FragmentActivity activity, Intent intent, File file, boolean created) {
        if (created) {
            intent.putExtra("output", ImageStore.getFileUri(activity, file));
            fragment.pendingPictureFile = file;
            fragment.i(intent, REQUEST_CAMERA);
        }
    }

    public static void sendInputText(ExpertChatChannelFragment fragment) {
        // Newlines are removed rather than replaced, so "hi\nthere" becomes "hithere"; the field
        // is cleared before sending, and sendTextMessage trims and drops empty text.
        String text = fragment.inputField.getText().toString().replace("\n", "");
        fragment.inputField.setText("");
        fragment.sendTextMessage(text);
    }

    public static EditText getInputField(ExpertChatChannelFragment fragment) {
        return fragment.inputField;
    }

    /**
     * Null when the fragment has no arguments bundle or the bundle holds no "channel" entry.
     */
    public final ChatChannel getChannel() {
        Bundle arguments = r();
        return arguments != null ? (ChatChannel) arguments.getParcelable("channel") : null;
    }

    public final void showChannelError(int messageId, String channelId) {
        if (M()) {
            ChatChannel channel = getChannel();
            // Alerts only for this fragment's channel. A null channelId matches only a channel
            // without an identifier.
            if (channel != null && TextUtils.equals(channel.getIdentifier(), channelId)) {
                Context context = t();
                if (context != null) {
                    WeakReference<ExpertChatChannelFragment> target = new WeakReference<>(this);
                    // The OK button's block holds only a weak reference, so the open alert does
                    // not keep this fragment reachable.
                    DialogButton okButton = new DialogButton(A(R.string.general_ok), new WeakActionBlock(target, 5));
                    DialogBuilder.showAlert(context, A(messageId), null, null, okButton, null, null, 0, null);
                }
            }
        }
    }

    /**
     * Needs a channel with a non-empty identifier, otherwise nothing happens. The thumbnail is
     * built into a Hook so PictureMessageTask can read it later; an OutOfMemoryError while
     * building it is caught and leaves the hook empty.
     */
    public final void sendPicture(Bitmap bitmap) {
        ChatChannel channel = getChannel();
        if (channel != null) {
            String channelId = channel.getIdentifier();
            if (!TextUtils.isEmpty(channelId)) {
                Hook hook = new Hook<>();
                try {
                    hook.set(Images.a(bitmap, new Geometry.Size(THUMBNAIL_SIZE, THUMBNAIL_SIZE), false));
                } catch (OutOfMemoryError e) {
                    Logger2.logError(this, "Failed to create picture thumbnail.");
                }
                // Without a thumbnail no message is created; the full bitmap is handed to a
                // SwitchingBlock on the picture queue instead.
                if (hook.get() == null) {
                    pictureQueue.addOperation(new SwitchingBlock(this, 2, bitmap));
                    return;
                }
                ExpertMessageAdapter adapter = messageAdapter;
                ChatMessage message = new ChatMessage();
                message.setAuthor(adapter.getUser());
                // For example "com.dorvano.client.123456" for a creation time of 123456 ms. Two
                // messages created in the same millisecond get the same identifier.
                String messageId = String.format(Locale.getDefault(), "%s.%d", "com.dorvano.client", message.getDate().getTime());
                message.setIdentifier(messageId);
                message.setChannelId(channelId);
                message.setStatus(MessageStatus.NOT_SENT);
                message.setType(MessageType.IMAGE);
                // The message is not added to the adapter here; the adapter, the message, its
                // identifier, the bitmap and the thumbnail hook all go to PictureMessageTask on
                // the message queue.
                messageQueue.addOperation(new PictureMessageTask(this, bitmap, messageId, message, hook, adapter, 0));
            }
        }
    }

    public final void sendTextMessage(String text) {
        // Whitespace-only text trims to empty and is dropped, as is text for a channel without an
        // identifier.
        String trimmedText = text.trim();
        if (!TextUtils.isEmpty(trimmedText)) {
            ChatChannel channel = getChannel();
            if (channel != null) {
                String channelId = channel.getIdentifier();
                if (!TextUtils.isEmpty(channelId)) {
                    ExpertMessageAdapter adapter = messageAdapter;
                    ChatMessage message = new ChatMessage();
                    message.setAuthor(adapter.getUser());
                    // Same client identifier scheme as sendPicture, so same-millisecond clashes
                    // apply here too.
                    message.setIdentifier(String.format(Locale.getDefault(), "%s.%d", "com.dorvano.client", message.getDate().getTime()));
                    message.setChannelId(channelId);
                    message.setStatus(MessageStatus.NOT_SENT);
                    message.setText(trimmedText);
                    message.setType(MessageType.TEXT);
                    // A new list with the message appended is handed to the adapter, leaving the
                    // list returned by getMessages untouched; the message shows at once as
                    // NOT_SENT and is then saved asynchronously with no callback.
                    ArrayList messages = new ArrayList<>(adapter.getMessages());
                    messages.add(message);
                    adapter.setMessages(messages);
                    ChatChannelsStore.saveMessageAsync(message, null);
                }
            }
        }
    }

    public final void processPicture(int orientation, Bitmap bitmap) {
        // The one-element array lets the three operations pass the bitmap along, since each later
        // step sees whatever an earlier one stored in bitmaps[0]. They are added together:
        // preparation, then rotation by orientation, then the SwitchingBlock given this fragment.
        Bitmap[] bitmaps = {bitmap};
        LogTagSupplier logTag = getLogTag();
        BlockOperation prepareOperation = new BlockOperation(new SwitchingBlock(bitmaps, 1, logTag));
        BlockOperation rotateOperation = new BlockOperation(new BitmapRotationBlock(bitmaps, orientation, logTag));
        BlockOperation finishOperation = new BlockOperation(new SwitchingBlock(this, 4, bitmaps));
        pictureQueue.addOperations(Arrays.asList(new Operation[]{prepareOperation, rotateOperation, finishOperation}), false);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK is handled per request code; RESULT_CANCELED is ignored without a message, and
        // any other result code shows the picture-not-loaded alert.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CAMERA) {
                if (pendingPictureFile != null && pendingPictureFile.exists()) {
                    // The arrays start as {null} and {0}. DeferredTask is given both and
                    // PictureResultBlock reads them; the list puts the read step before the load
                    // step and the result block last. If nothing stores into them, the result
                    // block sees a null bitmap and orientation 0.
                    Bitmap[] bitmaps = new Bitmap[] { null };
                    int[] orientations = new int[] { 0 };
                    LogTagSupplier logTagSupplier = getLogTag();
                    Operation loadOperation = new BlockOperation(new SwitchingBlock(pendingPictureFile, 3, logTagSupplier));
                    Operation readOperation = new BlockOperation(new DeferredTask(this, pendingPictureFile, logTagSupplier, bitmaps, orientations));
                    Operation completeOperation = new BlockOperation(new PictureResultBlock(6, this, bitmaps, orientations));
                    pictureQueue.addOperations(Arrays.asList(readOperation, loadOperation, completeOperation), false);
                }
            }
            else if (requestCode == REQUEST_GALLERY) {
                if (t() != null) {
                    ImagePickerOptions options = new ImagePickerOptions();
                    options.setDefaultSource();
                    options.setDefaultQuality();
                    options.setDefaultSize();
                    // The picked image comes back through ResultCallback to
                    // ChannelInfoBlocks(this, 1), with default source, quality and size options.
                    PhotoGallery.getInstance().handleImagePicked(t(), resultCode, data, options, new ResultCallback((Blocks.CompletionBlock) new ChannelInfoBlocks(this, 1)));
                }
            }
            else if (requestCode == 101) {
                Context context = p();
                Uri uri = data.getData();
                String wholeID = DocumentsContract.getDocumentId(uri);
                // A document id such as "image:42" keeps its second colon-separated part, "42",
                // which is looked up as a MediaStore _ID; an id without a colon is used whole. No
                // matching row gives an empty path.
                String id = wholeID.contains(":") ? wholeID.split(":")[1] : wholeID;
                String[] columns = { MediaStore.Images.Media.DATA };
                String sel = MediaStore.Images.Media._ID + "=?";
                Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, sel, new String[] { id }, null);
                int columnIndex = cursor.getColumnIndex(columns[0]);
                String filePath = cursor.moveToFirst() ? cursor.getString(columnIndex) : "";
                cursor.close();
                new File(filePath);
            }
        }
        else if (resultCode != Activity.RESULT_CANCELED) {
            Context context = t();
            if (context != null) {
                String title = context.getString(R.string.general_error);
                String text = context.getString(R.string.chat_message_alert_picture_not_loaded_text);
                String ok = context.getString(R.string.general_ok);
                DialogBuilder.showAlert(context, title, text, null, new DialogButton(ok, null), null, null, 0, null);
            }
        }
    }

    @Override
    public final void S(Bundle savedInstanceState) {
        super.S(savedInstanceState);
        // Lets this fragment take part in the options menu, so onCreateOptionsMenu inflates
        // assistant_info.
        setHasOptionsMenu(true);
    }

    @Override
    public final String getFragmentTag() {
        return "ExpertChatChannelFragment";
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.assistant_info, menu);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.expert_chat_channel_fragment, container, false);
    }

    @Override
    public final void W() {
        // The adapter stops calling back this fragment before super.W runs; onViewCreated sets the
        // listener again for the next view.
        messageAdapter.setListener(null);
        super.W();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Every item returns true, handled or not. For the info button, a missing channel
        // identifier completes at once with a MISSING_DATA error; otherwise the request runs on
        // the network manager's executor, and ChannelInfoBlocks 3 and 4 make up its completion.
        if (item.getItemId() == R.id.info_top_right_button) {
            ChatChannel channel = getChannel();
            if (channel != null) {
                ApiProvider provider = (ApiProvider) ExpertCoreManager.getInstance().getNetworkManager();
                Blocks.Completion completion = new Blocks.Completion(new ChannelInfoBlocks(this, 3), new ChannelInfoBlocks(this, 4));
                ExpertNetworkManager client = (ExpertNetworkManager) provider;
                String channelId = channel.getIdentifier();
                if (TextUtils.isEmpty(channelId)) {
                    completion.executeWithError(ErrorFactory.create(ErrorCode.MISSING_DATA, "Missing channelID.", null), true);
                    return true;
                }
                LogTagSupplier logTagSupplier = client.getLogTag();
                Logger2.logInfo(logTagSupplier, "Fetching chat channel info. [channelID = '" + channelId + "']");
                client.getExecutor().execute(new ChatChannelCallback(channelId, logTagSupplier, completion, 12), new ResponseHandler(1, completion));
            }
        }
        return true;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setNavigationVisible(false);

        // Prepare the local author.
        MessageAuthor user = new MessageAuthor();
        // With no default expert the author keeps only what its constructor gives and is not
        // marked local.
        Expert expert = PersistenceStore.getDefaultExpert();
        if (expert != null) {
            user.setIdentifier(expert.uniqueID);
            user.setName(expert.userName);
            user.setPictureUrl(expert.pictureUrl);
            user.setLocal(true);
        }
        messageAdapter.setUser(user);
        messageAdapter.setListener(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(view.getContext());
        // Stacking from the end keeps a short list against the bottom of the view.
        layoutManager.setStackFromEnd(true);

        // Unlike the other views, the list is used without a null check, so the layout must
        // contain list_view.
        messageList = view.findViewById(R.id.list_view);
        messageList.setAdapter(messageAdapter);
        messageList.setHasFixedSize(false);
        messageList.setItemAnimator(new DefaultItemAnimator());
        messageList.setLayoutManager(layoutManager);

        EditText inputField = view.findViewById(R.id.text_view);
        if (inputField != null) {
            inputField.addTextChangedListener(inputWatcher);
            inputField.setOnFocusChangeListener(focusListener);
            this.inputField = inputField;
        }

        sendButton = view.findViewById(R.id.send_button);
        if (sendButton != null) {
            sendButton.setOnClickListener(sendClickListener);
        }

        ImageButton uploadButton = view.findViewById(R.id.upload_button);
        if (uploadButton != null) {
            uploadButton.setOnClickListener(uploadClickListener);
        }

        ImageButton pictureButton = view.findViewById(R.id.picture_button);
        if (pictureButton != null) {
            pictureButton.setOnClickListener(pictureClickListener);
        }

        peerWritingContainer = view.findViewById(R.id.peer_writing_container);
        peerWritingLabel = view.findViewById(R.id.peer_writing_label);

        // Hide the peer writing indicator once.
        if (!peerWritingShown) {
            // The flag is set even when M() is false, so the hide is tried only once in that case
            // as well.
            peerWritingShown = true;
            if (M()) {
                if (peerWritingContainer != null) {
                    peerWritingContainer.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public final void c0() {
        // Undoes what g0 does: removes the observer added there and clears the subtitle set there.
        ExpertCoreManager.getInstance().removeObserver(channelListenerLazy.get(this));
        Object activity = Utilities.castOrNull(ExpertActivity.class, p());
        if (activity != null) {
            ((ExpertActivity) activity).setSubtitle(null);
        }
        super.c0();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results) {
        PermissionUtils.onRequestPermissionsResult(requestCode, permissions, results);
    }

    @Override
    public final void g0() {
        super.g0();
        ExpertCoreManager.getInstance().addObserver(channelListenerLazy.get(this));
        // ensure still joined to the channel.
        ChatChannel channel = getChannel();
        String channelId = null;
        if (channel != null) {
            channelId = channel.getIdentifier();
            Object activity = Utilities.castOrNull(ExpertActivity.class, p());
            if (activity != null) {
                ((ExpertActivity) activity).setSubtitle(channel.getName());
            }
        }
        // A channel found by findChatChannel gives no alert. A channel with a null identifier
        // passes null to showChannelError, which matches that same channel and alerts. With no
        // channel at all showChannelError finds nothing to match and stays silent.
        if (channelId == null || ExpertCoreManager.getInstance().findChatChannel(channelId) == null) {
            showChannelError(R.string.channel_enter_failed, channelId);
        }
    }

    @Override
    public final void i0() {
        super.i0();
        // Registers the status listener and the store observer before loading, and j0 removes
        // both; the initial load uses the same arguments, 1000 included, as onChatChannelsChanged.
        UserStatus.addListener(channelLazy.get(this));
        ChatChannelsStore.addObserver(this);
        // Load saved messages.
        ChatChannel channel = getChannel();
        if (channel != null) {
            String channelId = channel.getIdentifier();
            ChatChannelsStore.loadMessagesAsync(1000, new ChannelInfoBlocks(this, 2), channelId, true, false);
        }
        // Refresh the channel info when connected.
        if (UserStatus.isExpertConnected()) {
            loadChannelInfo();
        }
    }

    @Override
    public final void j0() {
        super.j0();
        UserStatus.removeListener(channelLazy.get(this));
        ChatChannelsStore.removeObserver(this);
        // After unregistering, the current channel messages are still fetched, with ActionBlock(5,
        // this) and ChannelInfoBlocks(this, 0) as completion.
        ExpertCoreManager.getInstance().fetchCurrentChannelMessages(new Blocks.SimpleCompletion(new ActionBlock(5, this), new ChannelInfoBlocks(this, 0)));
    }

    // ----------------------------------------
    // ChatChannelsObserver
    // ----------------------------------------

    @Override
    public final void onChatChannelsChanged() {
        // Load saved messages.
        ChatChannel channel = getChannel();
        if (channel != null) {
            String channelId = channel.getIdentifier();
            ChatChannelsStore.loadMessagesAsync(1000, new ChannelInfoBlocks(this, 2), channelId, true, false);
        }
    }

    // ----------------------------------------
    // Channel Messaging
    // ----------------------------------------

    public final void loadChannelInfo() {
        // Does nothing without a channel. The completion's second block gets a weak reference to
        // this fragment, so a pending request does not keep it reachable; the same executor runs
        // ChannelAction and is also passed into it.
        ChatChannel channel = getChannel();
        if (channel == null) {
            return;
        }
        LogTagSupplier logTag = getLogTag();
        WeakReference<ExpertChatChannelFragment> target = new WeakReference<>(this);
        AppLifecycleManager manager = ExpertCoreManager.getInstance();
        Blocks.SimpleCompletion completion = new Blocks.SimpleCompletion(new ActionBlock(4, logTag), new androidx.camera.extensions.d_2(11, logTag, target, channel));
        Executor executor = manager.getExecutor();
        executor.execute(new ChannelAction(0, channel, completion, executor), new SessionCallback(completion, 1));
    }

}
