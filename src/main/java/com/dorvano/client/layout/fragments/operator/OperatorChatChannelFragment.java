/*
 * Shows one chat channel to the operator and lets them send text and pictures into it, while
 * following the channel's lifecycle. The channel travels in the fragment arguments under
 * "channel", set by getInstance and read back by getChannel. onStart registers the observers,
 * loads the latest stored messages into the adapter and enters the channel if the operator is
 * connected; onResume checks that the core manager knows the channel and otherwise alerts and
 * pops. Text goes straight to the adapter and the store. Pictures pass through the serial picture
 * queue (load, resize, rotate) and then the message queue (save image) before they reach the
 * adapter on the UI thread.
 */
package com.dorvano.client.layout.fragments.operator;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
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
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.exifinterface.media.ExifInterface;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvano.client.R;
import com.dorvano.client.application.AppGlobals;
import com.dorvano.client.application.AppPermissions;
import com.dorvano.client.layout.FragmentStackController;
import com.dorvano.client.layout.OnActyFragmentsListener;
import com.dorvano.client.layout.activities.OperatorActivity;
import com.dorvano.client.layout.fragments.Fragment;
import com.dorvano.client.layout.fragments.operator.adapters.OperatorAssistantChatFragmentAdapter;
import com.dorvano.client.layout.helpers.FileUtils;
import com.dorvano.client.layout.helpers.Utils;
import com.dorvano.core.managers.OperatorCoreManager;
import com.dorvano.data.ChatChannel;
import com.dorvano.data.ChatO2OMessage;
import com.dorvano.data.old.OldOperator;
import com.dorvano.logs.Logger;
import com.dorvano.persistence.ChatChannelsObserver;
import com.dorvano.persistence.ChatChannelsStore;
import com.dorvano.persistence.ImagesStore;
import com.dorvano.persistence.PersistenceManager;
import com.dorvano.persistence.PhotoGalleryManager;
import com.jackfelle.jfkit.core.operations.BlockOperation;
import com.jackfelle.jfkit.core.operations.Operation;
import com.jackfelle.jfkit.core.operations.OperationQueue;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.data.Geometry;
import com.jackfelle.jfkit.data.Hook;
import com.jackfelle.jfkit.data.Image;
import com.jackfelle.jfkit.data.Images;
import com.jackfelle.jfkit.data.Strings;
import com.jackfelle.jfkit.layout.Dialogs;
import com.jackfelle.jfkit.utilities.ParameterizedLazy;
import com.jackfelle.jfkit.utilities.Utilities;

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

/**
 * Implements ChatChannelsObserver so store changes reload the list, and the adapter listener so
 * picture taps can be forwarded to the activity.
 */
public class OperatorChatChannelFragment extends Fragment
implements ChatChannelsObserver, OperatorAssistantChatFragmentAdapter.Listener {
    /**
     * Bounding size in pixels for both width and height, used by sendPicture's resize and by the
     * gallery import parameters.
     */
    protected static final int PICTURE_MAX_SIZE = 2000;
    
    /**
     * Prefix for File.createTempFile; with the ".jpeg" suffix the file name is "Picture", a
     * generated middle part, then ".jpeg".
     */
    private static final String CAPTURE_PICTURE_TEMPORARY_FILENAME = "Picture";
    /**
     * Request codes that onActivityResult uses to tell camera results from library results; it
     * also handles the literal code 101 separately.
     */
    private static final int REQUEST_CODE_CAPTURE_PICTURE = 1;
    private static final int REQUEST_CODE_CHOOSE_PICTURE = 2;
    /**
     * The thumbnail is fit into a 256 by 256 square before the full image is saved.
     */
    private static final int THUMBNAIL_MAX_SIZE = 256;
    
    /**
     * Created once in the constructor, so it outlives view recreation; onPrepareLayout attaches
     * the listener and onDestroyView clears it.
     */
    private OperatorAssistantChatFragmentAdapter _adapter;
    /**
     * Set by startPhotoCapture just before the camera launches, and read by sendCapturedPicture
     * once the result comes back.
     */
    private File _capturedPictureFile;
    /**
     * Built on first use with this fragment as its parameter; onStart and onStop both go through
     * the getter, so adding and removing the observer target the object held here.
     */
    private ParameterizedLazy<AppGlobalsObserver, OperatorChatChannelFragment> _appGlobalsObserver;
    private ParameterizedLazy<OperatorCoreManagerObserver, OperatorChatChannelFragment>
    _operatorCoreManagerObserver;
    /**
     * Runs the step that saves an image to the images store before the message is shown in the
     * list.
     */
    private OperationQueue _messageQueue;
    /**
     * Runs the multi-step picture pipelines; each pipeline enqueues its steps in order and expects
     * them to run one after another, since later steps read what earlier ones put in shared
     * arrays.
     */
    private OperationQueue _pictureQueue;
    private ViewGroup _peerWritingContainer;
    private TextView _peerWritingLabel;
    private EditText _textField;
    private ImageButton _sendButton;
    /**
     * EXIF date pattern with colons in the date part; it uses Locale.US so the digits stay ASCII
     * whatever the device locale.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US);
    /**
     * Starts false; onPrepareLayout sets it to true for each new view.
     */
    private boolean _peerWritingLabelHidden;
    private RecyclerView recyclerView;

    /**
     * The adapter, both queues and both lazy observer holders are created here, before any view
     * exists, so they are shared by every view this fragment creates.
     */
    public OperatorChatChannelFragment() {
        super();

        _adapter = new OperatorAssistantChatFragmentAdapter();

        String logTag = getClass().getSimpleName();
        _messageQueue = OperationQueue.newSerialQueue(logTag + ".messages");
        _pictureQueue = OperationQueue.newSerialQueue(logTag + ".pictures");

        _appGlobalsObserver = ParameterizedLazy.newInstance(AppGlobalsObserver::new);
        _operatorCoreManagerObserver = ParameterizedLazy.newInstance(OperatorCoreManagerObserver::new);
    }

    /**
     * onStart and onStop both call this, so adding and removing the AppGlobals observer pass the
     * same held instance.
     */
    public AppGlobalsObserver getAppGlobalsObserver() {
        return _appGlobalsObserver.get(this);
    }

    /**
     * onResume adds and onPause removes the value returned here.
     */
    public OperatorCoreManagerObserver getOperatorCoreManagerObserver() {
        return _operatorCoreManagerObserver.get(this);
    }
    protected OperationQueue getMessageQueue() { return _messageQueue; }
    protected OperationQueue getPictureQueue() { return _pictureQueue; }
    
    /**
     * Hands the choosing of a file to Utils.showFileChooser with this fragment as the host.
     */
    private void uploadButtonClicked(View sender) {
        Utils.showFileChooser(this);
    }

    /**
     * Shows a two-item chooser; index 0 opens the camera and any other index opens the photo
     * library. Nothing is shown without a context.
     */
    private void pictureButtonClicked(View sender){
        Context context = getContext();
        if(context == null) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        String[] source = { getString(R.string.chat_action_open_camera), getString(R.string.chat_action_photo_library)};
        builder.setTitle(R.string.chat_action_title);
        builder.setItems(source, (DialogInterface dialog, int which) -> {
            if (which == 0) {
                Toast.makeText(getContext(), "Opening camera",Toast.LENGTH_LONG).show();
                openCamera();
            } else {
                Toast.makeText(getContext(), "Opening photo library",Toast.LENGTH_LONG).show();
                openPhotoLibrary();
            }
        });

        AlertDialog dialog = builder.create();

        dialog.show();
    }

    /**
     * Stores the flag only when it changes. It touches the container only while resumed; otherwise
     * the stored flag waits until onPrepareLayout applies it to a new view.
     */
    public void setPeerWritingLabelHidden(boolean hidden) {
        if (_peerWritingLabelHidden == hidden) {
            return;
        }
        _peerWritingLabelHidden = hidden;

        if (isResumed()) {
            if (_peerWritingContainer != null) {
                _peerWritingContainer.setVisibility(hidden ? View.GONE : View.VISIBLE);
            }
        }
    }

    protected OperatorAssistantChatFragmentAdapter getAdapter() {
        return _adapter;
    }

    protected File getCapturedPictureFile() {
        return _capturedPictureFile;
    }

    protected void setCapturedPictureFile(File capturedPictureFile) {
        _capturedPictureFile = capturedPictureFile;
    }

    /**
     * Factory that stores the channel as a parcelable under the "channel" key, the same key
     * getChannel reads.
     */
    public static OperatorChatChannelFragment getInstance(ChatChannel channel) {
        OperatorChatChannelFragment fragment = new OperatorChatChannelFragment();

        Bundle args = new Bundle();

        args.putParcelable("channel", channel);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call onCreateOptionsMenu is not invoked, and the info button never appears.
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroyView() {
        // Detaches the fragment from the adapter, which outlives the view, before the view is torn
        // down.
        getAdapter().setListener(null);

        super.onDestroyView();
    }
    View.OnClickListener pictureButtonClickListener = view -> pictureButtonClicked(view);
    View.OnClickListener uploadButtonClickListener = view -> uploadButtonClicked(view);

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.expert_chat_channel_fragment, container, false);
    }

    /**
     * Wires a freshly inflated view: builds the current author, attaches the shared adapter, hooks
     * up the input controls and hides the peer-writing row.
     */
    @Override
    protected void onPrepareLayout(View view, Bundle savedInstanceState) {
        super.onPrepareLayout(view, savedInstanceState);

        // Hides the bottom navigation while the channel is shown.
        setVisibilityBottomNavigation(false);

        // When no operator is stored, the author keeps its default empty fields and is still
        // passed to the adapter.
        ChatO2OMessage.Author currentAuthor = new ChatO2OMessage.Author();
        OldOperator currentOperator = PersistenceManager.getSharedInstance().loadCurrentOperator();

        if (currentOperator != null) {
            currentAuthor.setFirstName(currentOperator.getFirstName());
            currentAuthor.setIdentifier(currentOperator.getUserName());
            currentAuthor.setLastName(currentOperator.getLastName());
            currentAuthor.setOperator(true);
        }

        OperatorAssistantChatFragmentAdapter adapter = getAdapter();
        adapter.setCurrentAuthor(currentAuthor);
        adapter.setListener(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        // Stacking from the end makes the list start at its bottom, where the newest messages are.
        layoutManager.setStackFromEnd(true);
        recyclerView = view.findViewById(R.id.list_view);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(false);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(layoutManager);

        _textField =  (EditText) view.findViewById(R.id.text_view);
        // Each control is optional in the layout; a missing one just leaves that action unwired.
        if(_textField != null){
            _textField.addTextChangedListener(textFieldWatcher);
            _textField.setOnFocusChangeListener(textFieldFocusChangeListener);
        }
        _sendButton = (ImageButton) view.findViewById(R.id.send_button);
        if(_sendButton != null){
            _sendButton.setOnClickListener(sendButtonOnClickListener);
        }
        ImageButton uploadButton = (ImageButton) view.findViewById((R.id.upload_button));
        if(uploadButton != null){
            uploadButton.setOnClickListener(uploadButtonClickListener);
        }
        ImageButton pictureButton = (ImageButton) view.findViewById((R.id.picture_button));
        if(pictureButton != null){
            pictureButton.setOnClickListener(pictureButtonClickListener);
        }
        _peerWritingContainer =
                (ViewGroup) view.findViewById(R.id.peer_writing_container);
        _peerWritingLabel = view.findViewById(R.id.peer_writing_label);
        // On a recreated view the flag may already be true, which makes this call a no-op, and it
        // never touches views before resume anyway. The explicit visibility set below therefore
        // always applies the flag to the new container.
        setPeerWritingLabelHidden(true);
        if (_peerWritingContainer != null) {
            _peerWritingContainer.setVisibility(_peerWritingLabelHidden ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Scrolls the list to the newest message whenever the text field gains focus.
     */
    private View.OnFocusChangeListener textFieldFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean b) {
            if (view == _textField && b) {
                getAdapter().scrollToBottom();
            }
        }
    };

    private TextWatcher textFieldWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence text, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence text, int start, int before, int count) {

        }

        // Treats any newline in the field, such as one typed with the Enter key, as a send
        // request.
        @Override
        public void afterTextChanged(Editable editable) {
            final String text = editable.toString();
            if (text.contains("\n")) {
                // Send message.
                OperationQueue.getMainQueue().addOperation(() -> {
                    String originalTextWithoutNewline = _textField.getText().toString();
                    originalTextWithoutNewline = originalTextWithoutNewline.replace("\n","");
                    _textField.setText("");

                    sendMessage(originalTextWithoutNewline);
                });
            }
        }
    };

    /**
     * Removes every newline, empties the field and passes the text on; sendMessage then trims it
     * and drops it if empty.
     */
    private View.OnClickListener sendButtonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String textWithoutNewline = _textField.getText().toString();
            textWithoutNewline = textWithoutNewline.replace("\n","");
            _textField.setText("");

            sendMessage(textWithoutNewline);
        }
    };

    /**
     * Registers the core manager observer, shows the channel name as the title, and checks that
     * the core manager knows the channel.
     */
    @Override
    public void onResume() {
        super.onResume();

        OperatorCoreManager.getSharedInstance().addObserver(getOperatorCoreManagerObserver());

        String channelID = null;
        ChatChannel channel = getChannel();
        if (channel != null) {
            channelID = channel.getIdentifier();

            OperatorActivity activity =
                    Utilities.filterByType(getActivity(), OperatorActivity.class);
            if (activity != null) {
                activity.setActionBarTitleWithoutIconCustom(channel.getName());
            }
        }

        // With no channel, channelID stays null and the helper returns at once because getChannel
        // is null. In practice the alert only appears when the channel exists but
        // getChatChannelForID returns null for its ID.
        boolean shouldPresentDialogAndPopFragment = true;
        if (channelID != null) {
            OperatorCoreManager coreManager = OperatorCoreManager.getSharedInstance();
            shouldPresentDialogAndPopFragment = (coreManager.getChatChannelForID(channelID) == null);
        }

        if (shouldPresentDialogAndPopFragment) {
            presentDialogAndPopFragmentIfNeeded(channelID, R.string.channel_enter_failed);
        }
    }

    /**
     * Mirrors onResume, so channel events are only handled while resumed.
     */
    @Override
    public void onPause() {
        OperatorCoreManager.getSharedInstance().removeObserver(getOperatorCoreManagerObserver());

        super.onPause();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.assistant_info, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Returns true for every item, so the selection is reported as handled even when it is not the
     * info button.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.info_top_right_button) {
            openInfo();
        }

        return true;
    }

    /**
     * Fetches fresh channel info over the network and, back on the UI thread, pushes an info
     * fragment built from the fetched channel; a failure is only logged.
     */
    private void openInfo() {
        ChatChannel channel = getChannel();
        List<String> identifiers = new ArrayList<>();

        if (channel == null) {
            return;
        }

        OperatorCoreManager.getSharedInstance().getNetworkInterface().fetchChatChannelInfo(channel,
                new Blocks.Completion<ChatChannel>(c -> runOnUiThread(() -> {
            OperatorActivity activity =
                    Utilities.filterByType(getActivity(), OperatorActivity.class);
            if (activity != null) {
                activity.getFragmentStackController().pushFragment(
                        OperatorChatChannelInfoFragment.getInstance(c));
            }
        }), error -> Logger.logError(getLogTag(), "Failed to fetch chat channel info.", error)));
    }

    /**
     * Registers the observers before loading and entering. If the operator is not connected yet,
     * AppGlobalsObserver calls enterChatChannel once the connection comes up.
     */
    @Override
    public void onStart() {
        super.onStart();

        AppGlobals.addObserver(getAppGlobalsObserver());
        ChatChannelsStore.addObserver(this);

        loadMessages();

        if (AppGlobals.isOperatorConnected()) {
            enterChatChannel();
        }
    }

    /**
     * Undoes onStart's registrations and asks the core manager to leave the chat channel;
     * exitChatChannel takes no channel argument, and the outcome is only logged.
     */
    @Override
    public void onStop() {
        super.onStop();

        AppGlobals.removeObserver(getAppGlobalsObserver());
        ChatChannelsStore.removeObserver(this);

        OperatorCoreManager coreManager = OperatorCoreManager.getSharedInstance();
        coreManager.exitChatChannel(new Blocks.SimpleCompletion(
                () -> Logger.logInfo(getLogTag(), "Exited from chat channel."),
                (error) -> Logger.logError(getLogTag(), "Failed to exit from chat channel.", error)));
    }

    /**
     * Replaces the adapter's whole list with up to the last 1000 stored messages of this channel;
     * nothing happens when there is no channel argument.
     */
    private void loadMessages() {
        ChatChannel channel = getChannel();
        if (channel != null) {
            ChatChannelsStore.loadLastMessages(channel.getIdentifier(), 1000, (messages) -> {
                getAdapter().setMessages(messages);
            });
        }
    }

    /**
     * Returns null when the fragment was created without arguments, and every caller checks for
     * that.
     */
    private ChatChannel getChannel() {
        Bundle arguments = getArguments();

        return (arguments != null ? arguments.getParcelable("channel") : null);
    }

    /**
     * Maps the EXIF orientation tag to clockwise degrees, for example ORIENTATION_ROTATE_270 to
     * 270. A missing tag reads as the default 0 and is logged. Flip and transpose values match no
     * case and also give 0.
     */
    private int getPictureOrientation(ExifInterface exifInterface) {
        final String tag = ExifInterface.TAG_ORIENTATION;
        final int defaultValue = 0;
        int value = defaultValue;
        int orientation = 0;

        value = exifInterface.getAttributeInt(tag, defaultValue);

        switch(value) {
            case 0: {
                Logger.logWarning(this, "Failed to get orientation attribute for temporary image.");
                orientation = 0;
                break;
            }

            case ExifInterface.ORIENTATION_NORMAL: {
                orientation = 0;
                break;
            }

            case ExifInterface.ORIENTATION_ROTATE_90: {
                orientation = 90;
                break;
            }

            case ExifInterface.ORIENTATION_ROTATE_180: {
                orientation = 180;
                break;
            }

            case ExifInterface.ORIENTATION_ROTATE_270: {
                orientation = 270;
                break;
            }
        }

        return orientation;
    }

    /**
     * Queues three steps on the serial picture queue in this order: decode the temporary file,
     * delete it, then pass the bitmap and orientation to sendPicture. Delete runs after load so
     * the file is read first, and it runs even if loading failed.
     */
    private void sendCapturedPicture() {
        File capturedPictureFile = getCapturedPictureFile();
        if ((capturedPictureFile == null) || !capturedPictureFile.exists()) {
            return;
        }

        // One-element arrays act as mutable cells the lambdas share, since captured locals must be
        // effectively final.
        Bitmap[] retainedObjects = { null };
        int[] outputOrientation = { 0 };
        String logTag = getLogTag();

        Operation deleteOperation = new BlockOperation(() -> {
            if (!capturedPictureFile.delete()) {
                Logger.logWarning(logTag, "Failed to delete temporary image.");
            }
        });

        Operation loadOperation = new BlockOperation(() -> {
            FileInputStream inputStream = null;

            try {
                inputStream = new FileInputStream(capturedPictureFile);
            } catch (FileNotFoundException exception) {
                Logger.logError(logTag, "Failed to open input stream for temporary image.", exception);
            }

            if (inputStream == null) {
                return;
            }

            // If decoding fails the cell stays null, and the send step does nothing.
            Bitmap image = BitmapFactory.decodeStream(inputStream);
            retainedObjects[0] = image;

            try {
                inputStream.close();
            } catch(IOException exception) {
                Logger.logWarning(logTag, "Failed to close input stream for temporary image.", exception);
            }

            ExifInterface exifInterface = null;

            // Writes the current time into the file's EXIF date and saves it, then reads the
            // orientation. If only saveAttributes throws, exifInterface is already assigned and
            // the orientation is still read; if the constructor throws, the orientation stays 0.
            try {
                exifInterface = new ExifInterface(capturedPictureFile.getPath());
                exifInterface.setAttribute(ExifInterface.TAG_DATETIME, simpleDateFormat.format(new Date()));
                exifInterface.saveAttributes();
            } catch (IOException exception) {
                Logger.logError(logTag, "Failed to read EXIF interface for temporary image.", exception);
            }

            if (exifInterface != null) {
                int orientation = getPictureOrientation(exifInterface);

                outputOrientation[0] = orientation;
            }
        });

        Operation sendOperation = new BlockOperation(() -> {
            Bitmap image = retainedObjects[0];
            if (image != null) {
                sendPicture(image, outputOrientation[0]);
            }
        });

        OperationQueue queue = getPictureQueue();
        queue.addOperations(Arrays.asList(loadOperation, deleteOperation, sendOperation));
    }

    /**
     * Turns a bitmap into an image message. It makes a thumbnail here, saves the full image on the
     * message queue, then appends the message on the UI thread and stores it. It can be called
     * from the picture queue's thread through sendPicture.
     */
    protected void sendMessage(Bitmap image) {
        ChatChannel channel = getChannel();
        if (channel == null) {
            return;
        }

        String channelID = channel.getIdentifier();
        if (Strings.isNullOrEmptyString(channelID)) {
            return;
        }

        // The hook holds the thumbnail so the message's Image can supply it later through
        // thumbnailImageHook::get.
        Hook<Bitmap> thumbnailImageHook = new Hook<>();
        try {
            Geometry.Size thumbnailSize = new Geometry.Size(THUMBNAIL_MAX_SIZE, THUMBNAIL_MAX_SIZE);
            Bitmap thumbnailImage = Images.resizeImage(image, thumbnailSize);
            thumbnailImageHook.set(thumbnailImage);
        } catch(OutOfMemoryError error) {
            Logger.logError(getLogTag(), "Failed to create picture thumbnail.", error);
        }

        // When the thumbnail cannot be made, this call requests garbage collection and retries the
        // whole method on the picture queue. The retry repeats until a thumbnail is produced, and
        // no message is built in the meantime.
        if (thumbnailImageHook.get() == null) {
            getPictureQueue().addOperation(() -> {
                Logger.logInfo(this, "Calling garbage collector.");
                System.gc();

                sendMessage(image);
            });
            return;
        }

        OperatorAssistantChatFragmentAdapter adapter = getAdapter();

        ChatO2OMessage message = new ChatO2OMessage();
        message.setAuthor(adapter.getCurrentAuthor());
        // The identifier is the fixed prefix plus the message date in milliseconds. A getTime() of
        // 1234 gives "com.dorvano.client.1234".
        String messageID = String.format(Locale.getDefault(),
                "%s.%d", "com.dorvano.client", message.getDate().getTime());
        // Image and text messages both start as NOT_SENT with the channel ID as room ID.
        message.setIdentifier(messageID);
        message.setRoomID(channelID);
        message.setState(ChatO2OMessage.State.NOT_SENT);
        message.setType(ChatO2OMessage.Type.IMAGE);

        String logTag = getLogTag();
        // The full image is saved under messageID in the "chatO2O" group before the message is
        // listed. Without a context the message is dropped silently.
        getMessageQueue().addOperation(() -> {
            Context context = getContext();
            if (context == null) {
                return;
            }

            try {
                ImagesStore.saveImage(context, image, messageID, "chatO2O");
            } catch (com.jackfelle.jfkit.data.Error error) {
                Logger.logError(logTag, "Failed to save chat message image.", error);

                runOnUiThread(() -> {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(R.string.general_error);
                    builder.setMessage(R.string.chat_message_alert_picture_not_saved_text);
                    builder.setNegativeButton(R.string.general_cancel, null);
                    // Retry calls sendMessage(image) again, which builds a new message with a new
                    // date-based ID.
                    builder.setPositiveButton(R.string.general_retry, (dialog, which) -> {
                        sendMessage(image);
                    });
                    builder.create().show();
                });

                return;
            }

            // The full image is read back from the images store only when the Image asks for it,
            // and load errors give null. The thumbnail comes from the hook.
            message.setImage(new Image(() -> {
                try {
                    return ImagesStore.loadImage(context, messageID, "chatO2O");
                } catch (com.jackfelle.jfkit.data.Error error) {
                    Logger.logError(logTag, "Failed to load chat message image.", error);
                }

                return null;
            }, thumbnailImageHook::get));

            // Copies the adapter's list, appends and sets it back, then saves the message without
            // a completion callback.
            runOnUiThread(() -> {
                List<ChatO2OMessage> messages = new ArrayList<>(adapter.getMessages());
                messages.add(message);

                adapter.setMessages(messages);

                ChatChannelsStore.saveMessageAsync(message.toChatMessage(), null);
            });
        });
    }

    /**
     * Trims the text and ignores blank input, so "  hi " sends "hi" and "   " sends nothing. It
     * then appends a TEXT message to the adapter at once and saves it in the background.
     */
    private void sendMessage(String text) {
        text = text.trim();
        if (TextUtils.isEmpty(text)) {
            return;
        }

        ChatChannel channel = getChannel();
        if (channel == null) {
            return;
        }

        String channelID = channel.getIdentifier();
        if (Strings.isNullOrEmptyString(channelID)) {
            return;
        }

        OperatorAssistantChatFragmentAdapter adapter = getAdapter();

        ChatO2OMessage message = new ChatO2OMessage();
        message.setAuthor(adapter.getCurrentAuthor());
        String messageID = String.format(Locale.getDefault(),
                "%s.%d", "com.dorvano.client", message.getDate().getTime());
        message.setIdentifier(messageID);
        message.setRoomID(channelID);
        message.setState(ChatO2OMessage.State.NOT_SENT);
        message.setText(text);
        message.setType(ChatO2OMessage.Type.TEXT);

        List<ChatO2OMessage> messages = new ArrayList<>(adapter.getMessages());
        messages.add(message);
        adapter.setMessages(messages);

        ChatChannelsStore.saveMessageAsync(message.toChatMessage(), null);
    }

    /**
     * Queues resize, rotate and send on the serial picture queue, sharing the bitmap through a
     * one-element array. If resizing runs out of memory, the original stays in buffer[0] and
     * rotation still runs on it.
     */
    public void sendPicture(final Bitmap image, final int orientation) {
        Bitmap[] buffer = { image };
        String logTag = getLogTag();

        Operation resizeOperation = new BlockOperation(() -> {
            try {
                Bitmap resizedImage = buffer[0];
                Geometry.Size maximumSize = new Geometry.Size(PICTURE_MAX_SIZE, PICTURE_MAX_SIZE);
                resizedImage = Images.resizeImage(resizedImage, maximumSize);

                // Recycling happens only when a different object is returned, so the bitmap held
                // in buffer[0] stays usable.
                if (resizedImage != buffer[0]) {
                    buffer[0].recycle();
                    buffer[0] = resizedImage;
                }
            } catch (OutOfMemoryError error) {
                Logger.logError(logTag, "Failed to resize picture.", error);
            }
        });
        Operation rotateOperation = new BlockOperation(() -> {
            if (buffer[0] == null) {
                return;
            }

            try {
                Bitmap rotatedImage = buffer[0];
                // Rotates by the degree value from getPictureOrientation; 0 is passed through as
                // is.
                rotatedImage = Images.rotateImage(rotatedImage, orientation);

                if (rotatedImage != buffer[0]) {
                    buffer[0].recycle();
                    buffer[0] = rotatedImage;
                }
            } catch (OutOfMemoryError error) {
                Logger.logError(logTag, "Failed to rotate picture.", error);
            }
        });
        Operation sendOperation = new BlockOperation(() -> {
            if (buffer[0] != null) {
                sendMessage(buffer[0]);
            }
        });

        OperationQueue queue = getPictureQueue();
        queue.addOperations(Arrays.asList(resizeOperation, rotateOperation, sendOperation));
    }

    public void sendMessage(File file) {

    }

    /**
     * Forwards a tap on a picture message to the activity listener, if one is set.
     */
    @Override
    public void presentPictureFragmentForMessage(OperatorAssistantChatFragmentAdapter sender,
                                                 ChatO2OMessage message) {
        OnActyFragmentsListener listener = getListener();
        if (listener != null) {
            listener.presentPictureFragmentForMessage(this, message);
        }
    }

    /**
     * Any store change reloads the whole list from the store.
     */
    @Override
    public void onChatChannelsChanged() {
        loadMessages();
    }

    @Override
    public void didFinishUpdatingMessagesWhileFetchingForInfiniteScrolling() {

    }

    @Override
    public void didAbortUpdatingMessagesWhileFetchingForInfiniteScrolling() {

    }

    /**
     * Dispatches successful results by request code. A cancelled result does nothing, and any
     * other non-OK result shows a "picture not loaded" alert.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_CAPTURE_PICTURE) {
                // Uses the temporary file remembered by startPhotoCapture.
                sendCapturedPicture();
            } else if (requestCode == REQUEST_CODE_CHOOSE_PICTURE) {
                PhotoGalleryManager photoGalleryManager = PhotoGalleryManager.sharedInstance();

                if(getContext() == null){
                    return;
                }

                // Gallery images are capped and resized during import, then go straight to
                // sendMessage(Bitmap), so they skip sendPicture's resize and rotate steps.
                PhotoGalleryManager.ImportParameters importParameters = new PhotoGalleryManager.ImportParameters();
                importParameters.setMaxHeight(PICTURE_MAX_SIZE);
                importParameters.setMaxWidth(PICTURE_MAX_SIZE);
                importParameters.setShouldResizeIfNeeded(true);


                photoGalleryManager.onActivityResult(getContext(), resultCode, data, importParameters,
                        new PhotoGalleryManager.MemoryImportCompletion((granted, result, error) -> {
                            if(granted && result != null) {
                                sendMessage(result.getPhoto());
                            } else {
                                Logger.logError(getLogTag(), "Failed to import picture from gallery.", error);
                            }
                        }));
            } else if (requestCode == 101) {
                // Code 101 turns the returned content URI into a file path through FileUtils and
                // passes that file on.
                String filePath = FileUtils.getPath(getActivity(), data.getData());
                File selectedFile = new File(filePath);

                sendMessage(selectedFile);
            }
        } else if(resultCode != Activity.RESULT_CANCELED) {
            Context context = getContext();
            if(context != null) {
                Dialogs.Button okButton = new Dialogs.Button(context.getString(R.string.general_ok));
                Dialogs.presentAlert(context, R.string.general_error,
                        R.string.chat_message_alert_picture_not_loaded_text, okButton);
            }
        }
    }

    /**
     * Checks, in order, for an activity, an app that can handle image capture (otherwise it
     * returns silently), and a temporary file (otherwise it alerts). Only then does it ask for the
     * camera permission, and capture starts only if that permission is granted.
     */
    private void openCamera() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        // Have an intent to open the camera to photograph;
        Intent requestIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (requestIntent.resolveActivity(activity.getPackageManager()) == null) {
            return;
        }

        File pictureFile = null;
        try {
            pictureFile = buildCapturePictureTemporaryFile();
        } catch (IOException exception) {
            String logMessage = String.format(Locale.US,
                    "Failed to get capture picture temporary file before intent due to error '%s'.",
                    com.jackfelle.jfkit.data.Error.getDebugMessageForError(exception));
            Logger.logError(getLogTag(), logMessage);
        }
        if (pictureFile == null) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
            dialogBuilder.setTitle(R.string.general_error);
            dialogBuilder.setMessage(R.string.device_camera_open_failure_alert_text);
            dialogBuilder.setPositiveButton(R.string.general_ok, null);
            dialogBuilder.create().show();

            return;
        }

        final File pictureFileFinal = pictureFile;
        AppPermissions.requestPermissionIfNotGrantedYet(activity, null,
                Manifest.permission.CAMERA, (granted) -> {
                    if (granted) {
                        startPhotoCapture(activity, requestIntent, pictureFileFinal);
                    }
                });
    }

    /**
     * Forwards permission results to AppPermissions, which handled the request made in openCamera.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        AppPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Creates an empty temporary JPEG in the app's external pictures directory, and returns null
     * without a context. If that directory is null, File.createTempFile falls back to the system
     * temp directory.
     */
    @Nullable
    private File buildCapturePictureTemporaryFile() throws IOException {
        File file;
        Context context = getContext();

        if (context == null) {
            return null;
        }

        file = File.createTempFile(CAPTURE_PICTURE_TEMPORARY_FILENAME,
                ".jpeg", context.getExternalFilesDir(Environment.DIRECTORY_PICTURES));

        return file;
    }

    /**
     * Gives the camera a FileProvider URI to write into, and remembers the file before launching
     * so onActivityResult can find it.
     */
    private void startPhotoCapture(
            Context context, Intent intent, File pictureFile) {
        Uri pictureUri = FileProvider.getUriForFile(context,
                AppGlobals.CAPTURE_PICTURE_FILEPROVIDER_AUTHORITY, pictureFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, pictureUri);

        setCapturedPictureFile(pictureFile);

        startActivityForResult(intent, REQUEST_CODE_CAPTURE_PICTURE);
    }

    /**
     * Opens any app that offers content of an image MIME type; the result comes back under
     * REQUEST_CODE_CHOOSE_PICTURE.
     */
    private void openPhotoLibrary() {
        Intent pickPhotoIntent = new Intent(Intent.ACTION_GET_CONTENT);
        pickPhotoIntent.setType("image/*");

        startActivityForResult(pickPhotoIntent, REQUEST_CODE_CHOOSE_PICTURE);
    }

    /**
     * Shows an alert whose OK button pops the fragment. It acts only while resumed, and only when
     * processedChannelID equals this fragment's channel ID, so events about other channels are
     * ignored.
     */
    private void presentDialogAndPopFragmentIfNeeded(String processedChannelID, int messageResID) {
        if (!isResumed()) {
            return;
        }

        ChatChannel channel = getChannel();
        if ((channel == null) || !Utilities.areObjectsEqual(channel.getIdentifier(), processedChannelID)) {
            return;
        }

        Context context = getContext();
        if (context == null) {
            return;
        }

        // The button keeps only a weak reference, so the pending dialog does not hold the
        // fragment, and if it is gone OK does nothing.
        WeakReference<OperatorChatChannelFragment> selfReference = new WeakReference<>(this);
        Dialogs.Button okButton = new Dialogs.Button(getString(R.string.general_ok), () -> {
            OperatorChatChannelFragment self = selfReference.get();
            if (self != null) {
                self.popFragment();
            }
        });

        Dialogs.presentAlert(context, getString(messageResID), null, okButton);
    }

    /**
     * Registers this fragment as the activity's current active fragment as soon as it is attached.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        OperatorActivity activity = (OperatorActivity) getActivity();
        if (activity != null) {
            activity.setCurrentActiveFragment(this);
        }
    }
    /**
     * Enters the chat channel shown by this fragment; if that fails, alerts the user and pops the fragment.
     */
    private void enterChatChannel() {
        ChatChannel channel = getChannel();
        if (channel == null) {
            return;
        }

        String logTag = getLogTag();
        // The failure callback holds the fragment weakly and switches to the UI thread before
        // showing the enter-failed alert.
        WeakReference<OperatorChatChannelFragment> reference = new WeakReference<>(this);

        OperatorCoreManager coreManager = OperatorCoreManager.getSharedInstance();
        coreManager.enterChatChannel(channel, new Blocks.SimpleCompletion(
                () -> Logger.logInfo(logTag, "Entered chat channel."),
                (error) -> {
            Logger.logError(logTag, "Failed to enter chat channel.", error);

            OperatorChatChannelFragment self = reference.get();
            if (self != null) {
                self.runOnUiThread(() -> self.presentDialogAndPopFragmentIfNeeded(
                        channel.getIdentifier(), R.string.channel_enter_failed));
            }
        }));
    }

    /**
     * Returns null when the fragment is detached or the host is not an OperatorActivity.
     */
    private FragmentStackController getController() {
        FragmentActivity activity = getActivity();

        return ((activity instanceof OperatorActivity) ? ((OperatorActivity) activity).getFragmentStackController() : null);
    }

    /**
     * Pops whatever fragment is on top of the controller's stack; without a controller nothing
     * happens.
     */
    private void popFragment() {
        FragmentStackController controller = getController();
        if (controller != null) {
            controller.popTopFragment();
        }
    }

    // MARK: - AppGlobalsObserver

    private static class AppGlobalsObserver extends AppGlobals.BaseObserver<OperatorChatChannelFragment> {
        public AppGlobalsObserver(OperatorChatChannelFragment fragment) {
            super(fragment);
        }

        /**
         * Only a change to connected acts; it passes enterChatChannel to execute. This covers the
         * case onStart skips when the operator is offline.
         */
        @Override
        public void onOperatorConnectedChanged(boolean connected) {
            if (connected) {
                execute((fragment) -> fragment.enterChatChannel());
            }
        }
    }

    // MARK: - OperatorCoreManagerObserver

    private static class OperatorCoreManagerObserver
    extends OperatorCoreManager.BaseObserver<OperatorChatChannelFragment> {
        public OperatorCoreManagerObserver(OperatorChatChannelFragment fragment) {
            super(fragment);
        }

        /**
         * Asks presentDialogAndPopFragmentIfNeeded on the UI thread to show the deletion notice;
         * that helper ignores other channels' IDs.
         */
        @Override
        public void onChatChannelDeleted(OperatorCoreManager sender, String channelID) {
            execute((fragment) -> {
                fragment.runOnUiThread(() -> {
                    fragment.presentDialogAndPopFragmentIfNeeded(
                            channelID, R.string.channel_delete_notification);
                });
            });
        }

        /**
         * Pops without any alert, and only when the exited channel is the one shown here.
         */
        @Override
        public void onChatChannelExited(OperatorCoreManager sender, String channelID) {
            execute((fragment) -> {
                fragment.runOnUiThread(() -> {
                    ChatChannel channel = fragment.getChannel();
                    boolean shouldClose = ((channel != null) && Utilities.areObjectsEqual(
                            channel.getIdentifier(), channelID));
                    if (shouldClose) {
                        fragment.popFragment();
                    }
                });
            });
        }

        /**
         * Same route as deletion, but with the kick notice text.
         */
        @Override
        public void onChatChannelKicked(OperatorCoreManager sender, String channelID) {
            execute((fragment) -> {
                fragment.runOnUiThread(() -> {
                    fragment.presentDialogAndPopFragmentIfNeeded(
                            channelID, R.string.channel_kick_notification);
                });
            });
        }

        /**
         * Does nothing; the list changes only through loadMessages and the local send methods.
         */
        @Override
        public void onChatChannelMessageReceived(OperatorCoreManager sender, ChatO2OMessage message) {
        }
    }
}
