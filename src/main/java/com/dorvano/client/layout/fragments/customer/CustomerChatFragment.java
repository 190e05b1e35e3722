/*
 * Shows one chat conversation in a RecyclerView and sends text, picture and file messages from it.
 * Reloads read the newest messages from ChatRoomsStore on a serial message queue and post them to
 * the UI thread. There the adapter receives the persisted messages with the temporary messages
 * appended after them. Scrolling to the top widens the batch size and reloads, and the adapter's
 * callbacks then clear or end the fetch-in-progress state. Outgoing messages are built on the
 * serial picture queue or the background queue and handed to the hosting listener through
 * onChatSendMessage; store-change notifications only take effect between onStart and onStop.
 */
package com.dorvano.client.layout.fragments.customer;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.exifinterface.media.ExifInterface;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvano.client.R;
import com.dorvano.client.application.AppGlobals;
import com.dorvano.client.application.AppPermissions;
import com.dorvano.client.application.WearML;
import com.dorvano.client.core.CustomerIncomingChatMessageHandler;
import com.dorvano.client.layout.OnActyFragmentsListener;
import com.dorvano.client.layout.activities.CustomerActivity;
import com.dorvano.client.layout.adapters.ChatRecyclerViewAdapter;
import com.dorvano.client.layout.dialogs.DialogManager;
import com.dorvano.client.layout.dialogs.contents.DialogErrorContent;
import com.dorvano.client.layout.fragments.Fragment;
import com.dorvano.client.layout.helpers.FileUtils;
import com.dorvano.client.layout.helpers.Utils;
import com.dorvano.core.managers.CustomerCoreManager;
import com.dorvano.data.ChatRoomMessage;
import com.dorvano.data.MessageStatus;
import com.dorvano.data.StringPair;
import com.dorvano.data.ChatRoomMutableMessage;
import com.dorvano.data.ChatRoomUploadMessageAttachmentResult;
import com.dorvano.data.Customer;
import com.dorvano.data.old.OldChatMessage;
import com.dorvano.data.old.OldCompany;
import com.dorvano.logs.Logger;
import com.dorvano.persistence.ChatRoomsStore;
import com.dorvano.persistence.ImagesStore;
import com.dorvano.persistence.PersistenceManager;
import com.dorvano.persistence.PhotoGalleryManager;
import com.dorvano.roots.AppRoot;
import com.dorvano.utilities.DateFormatFactory;
import com.dorvano.utilities.Files;
import com.jackfelle.jfkit.core.operations.AsynchronousBlockOperation;
import com.jackfelle.jfkit.core.operations.BlockOperation;
import com.jackfelle.jfkit.core.operations.Operation;
import com.jackfelle.jfkit.core.operations.OperationQueue;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.data.Geometry;
import com.jackfelle.jfkit.data.Hook;
import com.jackfelle.jfkit.data.Images;
import com.jackfelle.jfkit.data.Strings;
import com.jackfelle.jfkit.layout.Dialogs;
import com.jackfelle.jfkit.utilities.Utilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Acts as the adapter's listener so it learns how an infinite-scroll update ended. Acts as a
 * ChatRoomsStore observer so store changes schedule a reload.
 */
@SuppressWarnings("unused")
public class CustomerChatFragment extends Fragment implements ChatRecyclerViewAdapter.Listener, ChatRoomsStore.Observer {
    /**
     * Step by which an upward scroll at the first item widens the loaded window. The starting
     * window and resetMessages both use twice this value, that is 100 messages.
     */
    private static final int BATCH_SIZE = 50;

    /**
     * Request codes matched in onActivityResult. The file chooser's result arrives under a
     * separate literal code there.
     */
    protected static final int REQUEST_CODE_CAPTURE_PICTURE = 1;
    protected static final int REQUEST_CODE_CHOOSE_PICTURE = 2;

    /**
     * Argument keys in the fragment's Bundle, read back by getReceiver and getReceiverDisplayName;
     * either getter returns null when no arguments were set.
     */
    public static final String CUSTOMER_CODE = "sticky_code";
    public static final String CUSTOMER_NAME = "client_name";

    /**
     * Prefix handed to File.createTempFile, which adds a unique part and the ".jpeg" suffix.
     */
    private static final String CAPTURE_PICTURE_TEMPORARY_FILENAME = "Picture";
    /**
     * Upper bound, in pixels, for each side of a sent picture. It is used by sendPicture's resize
     * step and by the gallery import parameters.
     */
    private static final int PICTURE_MAX_SIZE = 2000;
    /**
     * Bound for the thumbnail stored inside an image chat message; the full picture is saved
     * separately by ImagesStore.
     */
    protected static final int THUMBNAIL_MAX_SIZE = 256;

    /**
     * Serial queue for message reloads and for saving full-size chat images. It serialises
     * reloads, so two never fetch at the same time.
     */
    private final OperationQueue _messageQueue;
    protected OperationQueue getMessageQueue() {
        return _messageQueue;
    }

    /**
     * Serial queue for the decode, resize, rotate and send steps of pictures. sendCapturedPicture
     * and sendPicture queue their steps as ordered lists and rely on them running in that order.
     */
    private final OperationQueue _pictureQueue;
    protected OperationQueue getPictureQueue() {
        return _pictureQueue;
    }

    private final ChatRecyclerViewAdapter _adapter;
    protected ChatRecyclerViewAdapter getAdapter() {
        return _adapter;
    }

    /**
     * Number of most recent messages each reload asks ChatRoomsStore for. It grows while scrolling
     * up and goes back to 100 on resetMessages.
     */
    private int _batchSize;
    protected int getBatchSize() {
        return _batchSize;
    }

    protected void setBatchSize(int batchSize) {
        this._batchSize = batchSize;
    }

    /**
     * File the camera app writes into. It is set by startPhotoCapture before the camera starts and
     * read back by sendCapturedPicture when the result comes in.
     */
    private File _capturedPictureFile;
    protected File getCapturedPictureFile() {
        return _capturedPictureFile;
    }

    protected void setCapturedPictureFile(File capturedPictureFile) {
        this._capturedPictureFile = capturedPictureFile;
    }

    /**
     * True from the moment an upward-scroll fetch starts until the adapter reports back. While
     * true, further scroll events don't start another fetch.
     */
    private boolean _fetchingForInfiniteScrolling;
    protected boolean isFetchingForInfiniteScrolling() {
        return _fetchingForInfiniteScrolling;
    }

    protected void setFetchingForInfiniteScrolling(boolean fetchingForInfiniteScrolling) {
        this._fetchingForInfiniteScrolling = fetchingForInfiniteScrolling;
    }

    /**
     * Set once the adapter reports an aborted infinite-scroll update, which stops scroll fetching.
     * A store update or resetMessages clears it again.
     */
    private boolean _loadedAllMessages;
    protected boolean hasLoadedAllMessages() {
        return _loadedAllMessages;
    }

    protected void setLoadedAllMessages(boolean loadedAllMessages) {
        this._loadedAllMessages = loadedAllMessages;
    }

    /**
     * Returns the adapter's current list, which holds both persisted and temporary messages.
     */
    public List<OldChatMessage> getMessages() {
        return getAdapter().getMessages();
    }

    /**
     * Every list given to the adapter goes through prepareAdapterMessages, so temporary messages
     * stay at the end.
     */
    public void setMessages(List<OldChatMessage> messages) {
        getAdapter().setMessages(prepareAdapterMessages(messages));
    }

    /**
     * The flag is passed to the adapter, whose didFinish or didAbort callbacks later reset the
     * fetching state.
     */
    protected void setMessages(List<OldChatMessage> messages, boolean fetchingForInfiniteScrolling) {
        getAdapter().setMessages(prepareAdapterMessages(messages), fetchingForInfiniteScrolling);
    }

    /**
     * Reload request flag shared between the UI thread and the message queue, hence the
     * synchronized accessors.
     */
    private boolean _needsReloadRecyclerData;
    protected synchronized boolean needsReloadRecyclerData() {
        return _needsReloadRecyclerData;
    }

    /**
     * Only a false-to-true change schedules a reload. Repeated true calls while one is pending add
     * nothing, so bursts of store updates coalesce into one reload.
     */
    protected synchronized void setNeedsReloadRecyclerData(boolean needsReloadRecyclerData) {
        if (_needsReloadRecyclerData == needsReloadRecyclerData)
            return;

        _needsReloadRecyclerData = needsReloadRecyclerData;

        if (!needsReloadRecyclerData)
            return;

        WeakReference<CustomerChatFragment> weakThis = new WeakReference<>(this);

        // Deferred to the main queue so the reload starts after the current call returns. The weak
        // reference lets a discarded fragment skip it.
        OperationQueue.getMainQueue().addOperation(() -> {
            CustomerChatFragment thiz = weakThis.get();
            if (thiz == null)
                return;

            thiz.reloadMessages();
        });
    }

    private String _peer;
    public String getPeer() {
        return _peer;
    }

    /**
     * Stores the name of the peer who is typing; null clears it. Only the label text is refreshed
     * here: visibility changes only through setPeerWritingLabelHidden or onResume.
     */
    public void setPeer(String peer) {
        if (Utilities.areObjectsEqual(this._peer, peer))
            return;

        this._peer = peer;

        // While the fragment is not resumed only the value is kept; onResume refreshes the label
        // from it.
        if (!isResumed())
            return;

        WeakReference<CustomerChatFragment> weakThis = new WeakReference<>(this);

        runOnUiThread(() -> {
            CustomerChatFragment thiz = weakThis.get();
            if (thiz == null)
                return;

            thiz.updatePeerWritingLabel();
        });
    }

    public String getReceiver() {
        Bundle arguments = getArguments();

        return ((arguments != null) ? arguments.getString(CUSTOMER_CODE) : null);
    }

    protected String getReceiverDisplayName() {
        Bundle arguments = getArguments();

        return ((arguments != null) ? arguments.getString(CUSTOMER_NAME) : null);
    }

    /**
     * Placeholders for files being imported and uploaded, owned by sendFileMessage. They are read
     * and changed only inside runOnUiThread blocks.
     */
    private final List<OldChatMessage> _temporaryMessages;
    protected List<OldChatMessage> getTemporaryMessages() {
        return _temporaryMessages;
    }

    private boolean _writing;
    public boolean isWriting() {
        return _writing;
    }

    /**
     * The listener hears only real changes, so each keystroke that keeps the field non-empty sends
     * nothing.
     */
    protected void setWriting(boolean isWriting) {
        if (this._writing == isWriting)
            return;

        this._writing = isWriting;

        notifyListenerWritingChanged(isWriting);
    }

    /**
     * Unlocalized formatter in the EXIF date pattern. sendCapturedPicture uses it to stamp
     * TAG_DATETIME into the captured file.
     */
    private final DateFormat _dateFormat;
    protected DateFormat getDateFormat() {
        return _dateFormat;
    }

    /**
     * View references here are weak, so their getters can return null once the view hierarchy is
     * gone; each caller checks for null.
     */
    private WeakReference<ViewGroup> _peerWritingContainer;
    protected ViewGroup getPeerWritingContainer() {
        return Utilities.unwrapObject(_peerWritingContainer);
    }
    protected void setPeerWritingContainer(ViewGroup container) {
        this._peerWritingContainer = Utilities.weakWrapObject(container);
    }

    private WeakReference<TextView> _peerWritingLabel;
    protected TextView getPeerWritingLabel() {
        return Utilities.unwrapObject(_peerWritingLabel);
    }

    protected void setPeerWritingLabel(TextView Label) {
        this._peerWritingLabel = Utilities.weakWrapObject(Label);
    }

    /**
     * Starts as true (set in the constructor), so the peer label is hidden until a caller shows
     * it.
     */
    private boolean _peerWritingLabelHidden;
    public boolean isPeerWritingLabelHidden() {
        return _peerWritingLabelHidden;
    }

    /**
     * Visibility is only applied while resumed; otherwise onResume applies the stored value later.
     */
    public void setPeerWritingLabelHidden(boolean hidden) {
        if (this._peerWritingLabelHidden == hidden)
            return;

        this._peerWritingLabelHidden = hidden;

        if (isResumed()) {
            updatePeerWritingLabelVisibility();
        }
    }

    private WeakReference<RecyclerView> _recyclerView;
    protected RecyclerView getRecyclerView() {
        return Utilities.unwrapObject(_recyclerView);
    }
    protected void setRecyclerView(RecyclerView recyclerView) {
        this._recyclerView = Utilities.weakWrapObject(recyclerView);
    }

    private WeakReference<LinearLayoutManager> _recyclerViewLayoutManager;
    protected LinearLayoutManager getRecyclerViewLayoutManager() {
        return Utilities.unwrapObject(_recyclerViewLayoutManager);
    }
    protected void setRecyclerViewLayoutManager(LinearLayoutManager recyclerViewLayoutManager) {
        this._recyclerViewLayoutManager = Utilities.weakWrapObject(recyclerViewLayoutManager);
    }

    private WeakReference<ImageButton> _sendButton;
    protected ImageButton getSendButton() {
        return Utilities.unwrapObject(_sendButton);
    }

    protected void setSendButton(ImageButton sendButton) {
        this._sendButton = Utilities.weakWrapObject(sendButton);
    }

    /**
     * Kept as a strong reference so onStop can remove the same listener instance that onStart
     * added.
     */
    private RecyclerView.OnScrollListener _scrollListener;
    protected RecyclerView.OnScrollListener getScrollListener() {
        return _scrollListener;
    }
    protected void setScrollListener(RecyclerView.OnScrollListener scrollListener) {
        this._scrollListener = scrollListener;
    }

    private WeakReference<EditText> _textField;
    protected EditText getTextField() {
        return Utilities.unwrapObject(_textField);
    }

    protected void setTextField(EditText textField) {
        this._textField = Utilities.weakWrapObject(textField);
    }

    /**
     * Builds the adapter and both serial queues up front, so they exist before any view. Queue
     * names use the runtime simple class name, so a subclass gets queues under its own name.
     */
    public CustomerChatFragment() {
        ChatRecyclerViewAdapter adapter = new ChatRecyclerViewAdapter();
        adapter.setListener(this);

        String simpleClassName = getClass().getSimpleName();

        this._adapter = adapter;
        // Initial window of 2 × 50 = 100 messages.
        this._batchSize = (BATCH_SIZE * 2);
        this._dateFormat = DateFormatFactory.newUnlocalizedDateFormatWithPattern("yyyy:MM:dd HH:mm:ss");
        this._messageQueue = OperationQueue.newSerialQueue(simpleClassName + ".messages");
        this._peerWritingLabelHidden = true;
        this._pictureQueue = OperationQueue.newSerialQueue(simpleClassName + ".pictures");
        this._temporaryMessages = new ArrayList<>();
    }

    /**
     * Returns null, after logging, when the file can't be created; openCamera then shows the
     * camera error alert. If getExternalFilesDir returns null, createTempFile falls back to the
     * system temporary directory.
     */
    private File buildCapturePictureTemporaryFile(Context context) {
        try {
            return File.createTempFile(
                    CAPTURE_PICTURE_TEMPORARY_FILENAME,
                    ".jpeg",
                    context.getExternalFilesDir(Environment.DIRECTORY_PICTURES));
        } catch (IOException e) {
            Logger.logError(getLogTag(), "Failed to build capture picture temporary file.", e);

            return null;
        }
    }

    /**
     * Copies instead of changing the given list. For example, 3 persisted messages and 1 pending
     * upload give a 4-item list with the upload last. A null input yields only the temporary
     * messages.
     */
    private List<OldChatMessage> prepareAdapterMessages(List<OldChatMessage> peristedMessages) {
        List<OldChatMessage> adapterMessages = new ArrayList<>();

        if (peristedMessages != null)
            adapterMessages.addAll(peristedMessages);

        adapterMessages.addAll(getTemporaryMessages());

        return adapterMessages;
    }

    /**
     * Asks the adapter to refresh one message, without a new fetch from the store.
     */
    public void reloadMessage(OldChatMessage message) {
        getAdapter().reloadMessage(message);
    }

    private void reloadMessages() {
        reloadMessages(false);
    }

    /**
     * The request flag is checked and cleared in one synchronized block on the queue thread. When
     * onResume triggers two reloads, the first clears the flag and the second returns at once.
     */
    protected void reloadMessages(boolean fetchingForInfiniteScrolling) {
        WeakReference<CustomerChatFragment> weakThis = new WeakReference<>(this);

        getMessageQueue().addOperation(() -> {
            CustomerChatFragment thiz = weakThis.get();
            if (thiz == null)
                return;

            synchronized (thiz) {
                if (!thiz.needsReloadRecyclerData())
                    return;

                thiz.setNeedsReloadRecyclerData(false);
            }

            // The batch size is read after the flag is cleared, so a scroll that raised it before
            // this point is included in this fetch.
            int limit = thiz.getBatchSize();

            List<OldChatMessage> messages = ChatRoomsStore.loadLastMessages(limit);

            // The store is read on the message queue; the adapter is changed only on the UI
            // thread.
            thiz.runOnUiThread(() -> thiz.setMessages(messages, fetchingForInfiniteScrolling));
        });
    }

    /**
     * Puts the window back to 100 messages and empties the list, keeping temporary messages. It
     * then reloads only when resumed; otherwise onResume reloads.
     */
    public void resetMessages() {
        setBatchSize(BATCH_SIZE * 2);
        setLoadedAllMessages(false);
        setMessages(null);

        if (isResumed()) {
            setNeedsReloadRecyclerData(true);
        }
    }

    /**
     * Runs after the camera returns. It does nothing when no capture file was recorded or the
     * camera did not write it.
     */
    private void sendCapturedPicture() {
        File file = getCapturedPictureFile();
        if ((file == null) || !file.exists())
            return;

        DateFormat dateFormat = getDateFormat();

        String logTag = getLogTag();

        // One-element arrays carry results between the three lambdas, since captured locals must
        // be effectively final.
        Bitmap[] operationPicture = { null };
        int[] operationOrientation = { 0 };

        // Decodes the JPEG fully in memory and stamps the current time as EXIF DateTime. It then
        // reads the orientation from the EXIF data. If the EXIF read or save fails, the picture is
        // kept with orientation 0.
        BlockOperation decodeOperation = new BlockOperation(() -> {
            FileInputStream inputStream;
            try {
                inputStream = new FileInputStream(file);
            } catch (FileNotFoundException e) {
                Logger.logError(logTag, "Failed to open input stream for temporary image.", e);

                return;
            }

            Bitmap picture = BitmapFactory.decodeStream(inputStream);

            if (picture == null)
                Logger.logError(logTag, "Failed to decode input stream for temporary image.");

            try {
                inputStream.close();
            } catch (IOException e) {
                Logger.logWarning(logTag, "Failed to close input stream for temporary image.", e);
            }

            // The picture is stored before the null check, so sendOperation can tell a failed
            // decode (null) from a success.
            operationPicture[0] = picture;

            if (picture == null)
                return;

            ExifInterface exifInterface;
            try {
                exifInterface = new ExifInterface(file.getPath());
                exifInterface.setAttribute(ExifInterface.TAG_DATETIME, dateFormat.format(new Date()));
                exifInterface.saveAttributes();
            } catch (IOException e) {
                Logger.logError(logTag, "Failed to read EXIF interface for temporary image.", e);

                return;
            }

            operationOrientation[0] = getPictureOrientation(exifInterface);
        });

        // Runs after decoding whether or not it succeeded, so the temporary capture file is
        // removed in both cases.
        BlockOperation deleteOperation = new BlockOperation(() -> {
            if (!file.delete())
                Logger.logWarning(logTag, "Failed to delete temporary image.");
        });

        // Hands the decoded bitmap and its orientation in degrees to sendPicture, which queues
        // further steps on the same picture queue.
        BlockOperation sendOperation = new BlockOperation(() -> {
            if (operationPicture[0] != null) {
                sendPicture(operationPicture[0], operationOrientation[0]);
            }
        });

        getPictureQueue().addOperations(Arrays.asList(decodeOperation, deleteOperation, sendOperation));
    }

    /**
     * Builds an image message around a thumbnail of the given picture. It saves the full picture
     * under the message ID, appends the message to the list and notifies the listener.
     */
    protected void sendImageMessage(Bitmap picture) {
        Bitmap thumbnail;

        String logTag = getLogTag();

        try {
            // When a thumbnail allocation runs out of memory, another attempt is queued on the
            // picture queue after a garbage collection request. The method then returns, and the
            // retry runs the whole method again.
            thumbnail = Images.resizeImage(picture, new Geometry.Size(THUMBNAIL_MAX_SIZE, THUMBNAIL_MAX_SIZE));
        } catch (OutOfMemoryError e) {
            Logger.logError(logTag, "Failed to create picture thumbnail.", e);

            getPictureQueue().addOperation(() -> {
                Logger.logInfo(this, "Calling garbage collector.");

                System.gc();

                sendImageMessage(picture);
            });

            return;
        }

        PersistenceManager persistenceManager = PersistenceManager.getSharedInstance();

        // In operator mode the operator's company code is the sender, or the current customer's
        // numeric ID when that code is null. The recipient comes from the fragment arguments.
        // Otherwise the default company sends to the current customer.
        boolean operator = persistenceManager.isOperatorModeActive();

        Date date = new Date();

        // Time-based ID; it also names the saved full-size image, which keeps the image and the
        // message linked.
        String messageId = newTemporaryMessageID(date);

        String sender;
        String recipient;

        if (operator) {
            String company = persistenceManager.loadCurrentOperator().getCompany().getCode();
            if (company == null) {
                company = persistenceManager.loadCurrentCustomer().getNumericID();
            }

            sender = company;
            recipient = getReceiver();
        } else {
            String company = persistenceManager.getDefaultCompany().getCode();

            sender = company;
            recipient = persistenceManager.loadCurrentCustomer().getNumericID();
        }

        // A null recipient, for example an operator fragment without the customer code argument,
        // drops the message before anything is saved.
        if (recipient == null) {
            Logger.logError(logTag, "Failed to create chat message: missing user code.");

            return;
        }

        OldChatMessage message = OldChatMessage.newChatMessageWithRecipient(messageId, thumbnail, sender, date, sender, recipient);
        message.setFromOper(operator);

        // Saving runs on the serial message queue. It returns early when the fragment is detached,
        // and then the message is neither shown nor sent.
        getMessageQueue().addOperation(() -> {
            Context context = getContext();
            if (context == null)
                return;

            try {
                ImagesStore.saveImage(context, picture, messageId, "chat");
            } catch (com.jackfelle.jfkit.data.Error e) {
                Logger.logError(logTag, "Failed to save chat message image.", e);

                runOnUiThread(() -> {
                    DialogErrorContent content = new DialogErrorContent(e);
                    content.setNegativeButton(new Dialogs.Button(getString(R.string.general_cancel), null));
                    // Retry calls sendImageMessage again, which builds a new thumbnail and a new
                    // ID from the current time.
                    content.setPositiveButton(new Dialogs.Button(getString(R.string.general_retry), () -> {
                        sendImageMessage(picture);
                    }));

                    DialogManager.presentError(content);
                });

                return;
            }

            // The list is copied and extended on the UI thread. The listener call below runs on
            // the queue thread right after posting this, not after it has run.
            runOnUiThread(() -> {
                List<OldChatMessage> messages = new ArrayList<>(getMessages());
                messages.add(message);

                setMessages(messages);
            });

            OnActyFragmentsListener listener = getListener();
            if (listener != null) {
                listener.onChatSendMessage(message);
            }
        });
    }

    /**
     * Queues resize, rotate and send as three ordered steps on the picture queue. The orientation
     * is in degrees, as produced by getPictureOrientation.
     */
    public void sendPicture(Bitmap picture, final int orientation) {
        Bitmap[] operationPicture = { picture };

        String logTag = getLogTag();

        // Fits the picture within 2000 × 2000. The source bitmap is recycled only when a new
        // bitmap came back. On OutOfMemoryError the original stays in place and the next steps
        // still run.
        BlockOperation resizeOperation = new BlockOperation(() -> {
            try {
                Bitmap resizedPicture = Images.resizeImage(
                        operationPicture[0],
                        new Geometry.Size(PICTURE_MAX_SIZE, PICTURE_MAX_SIZE));

                if (resizedPicture != operationPicture[0]) {
                    operationPicture[0].recycle();

                    operationPicture[0] = resizedPicture;
                }
            } catch (OutOfMemoryError e) {
                Logger.logError(logTag, "Failed to resize picture.", e);
            }
        });

        // Same replace-and-recycle rule as the resize. A failed rotation leaves the picture
        // unrotated rather than dropping it.
        BlockOperation rotateOperation = new BlockOperation(() -> {
            if (operationPicture[0] == null)
                return;

            try {
                Bitmap rotatedPicture = Images.rotateImage(operationPicture[0], orientation);

                if (rotatedPicture != operationPicture[0]) {
                    operationPicture[0].recycle();

                    operationPicture[0] = rotatedPicture;
                }
            } catch (OutOfMemoryError e) {
                Logger.logError(logTag, "Failed to rotate picture.", e);
            }
        });

        // The null case can only come from a null picture passed in, since the failed steps above
        // keep the previous bitmap.
        BlockOperation sendOperation = new BlockOperation(() -> {
            if (operationPicture[0] == null) {
                Logger.logError(logTag, "Failed to prepare picture.");

                return;
            }

            sendImageMessage(operationPicture[0]);
        });

        getPictureQueue().addOperations(Arrays.asList(resizeOperation, rotateOperation, sendOperation));
    }

    /**
     * Text is trimmed first, so input made of spaces is logged and dropped. Sender and recipient
     * are fixed to the default company and the current customer, whatever the operator mode.
     */
    protected void sendTextMessage(String aMessage) {
        String message = aMessage.trim();
        if (Strings.isEmptyString(message)) {
            Logger.logError(getLogTag(), "Failed to send text message: missing text.");

            return;
        }

        PersistenceManager persistenceManager = PersistenceManager.getSharedInstance();

        String sender = persistenceManager.getDefaultCompany().getCode();

        Date date = new Date();

        String messageID = newTemporaryMessageID(date);

        OldChatMessage chatMessage;
        try {
            String recipient = persistenceManager.loadCurrentCustomer().getNumericID();

            chatMessage = OldChatMessage.newChatMessageWithRecipient(messageID, message, sender, date, sender, recipient);
        } catch (UnsupportedEncodingException e) {
            Logger.logError(getLogTag(), "Failed to create chat message.", e);

            return;
        }

        // The listener is notified on the caller's thread right after the UI update is posted, not
        // after it has run.
        runOnUiThread(() -> {
            List<OldChatMessage> messages = new ArrayList<>(getMessages());
            messages.add(chatMessage);

            setMessages(messages);
        });

        OnActyFragmentsListener listener = getListener();
        if (listener != null) {
            listener.onChatSendMessage(chatMessage);
        }
    }

    /**
     * Name must be non-null, since it is trimmed before the empty check. Each missing value below
     * (listener, customer, code, web token, company, company code) logs and returns before
     * anything is queued.
     */
    public void sendFileMessage(String name, Uri contentURI) {
        if (Strings.isEmptyString(name.trim())) {
            Logger.logError(getLogTag(), "Failed to send file message: missing name.");

            return;
        }

        OnActyFragmentsListener listener = getListener();
        if (listener == null) {
            Logger.logError(getLogTag(), "Failed to send file message: missing listener.");

            return;
        }

        Customer customer = CustomerCoreManager.getInstance().getActiveCustomer();
        if (customer == null) {
            Logger.logError(getLogTag(), "Failed to send file message: missing customer.");

            return;
        }

        String customerCode = customer.getCode();
        if (Strings.isEmptyString(customerCode)) {
            Logger.logError(getLogTag(), "Failed to send file message: missing customer code.");

            return;
        }

        String customerWebToken = customer.getWebToken();
        if (Strings.isNullOrEmptyString(customerWebToken)) {
            Logger.logError(getLogTag(), "Failed to send file message: missing customer webToken.");

            return;
        }

        OldCompany company = OldCompany.optOldCompanyFromCompany(PersistenceManager.getSharedInstance().getDefaultCompany());
        if (company == null) {
            Logger.logError(getLogTag(), "Failed to send file message: missing company.");

            return;
        }

        String companyCode = company.getCode();
        if (Strings.isNullOrEmptyString(companyCode)) {
            Logger.logError(getLogTag(), "Failed to send file message: missing company code.");

            return;
        }

        // One timestamp is shared by the placeholder ID, the upload request and the final message,
        // so all three carry the same date.
        Date date = new Date();

        // Hooks pass results between the chained operations: the placeholder, the imported copy
        // and the server's upload result. A step whose input Hook is empty skips its work.
        Hook<OldChatMessage> importingMessage = new Hook<>();
        Hook<File> importedFile = new Hook<>();
        Hook<ChatRoomUploadMessageAttachmentResult> uploadResult = new Hook<>();

        WeakReference<CustomerChatFragment> weakThis = new WeakReference<>(this);

        // Creates a placeholder message whose text is the file name. It is added to the temporary
        // messages on the UI thread, so it shows at the end of the list while the import and
        // upload run.
        BlockOperation createMessageOperation = new BlockOperation(() -> {
            CustomerChatFragment thiz = weakThis.get();
            if (thiz == null)
                return;

            ChatRoomMutableMessage mutableMessage = ChatRoomMutableMessage.newTextMessage(name);
            mutableMessage.setDate(date);
            mutableMessage.setRecipient(companyCode);
            mutableMessage.setParticipant(new StringPair(companyCode, customerCode));
            mutableMessage.setChatMsgId(newTemporaryMessageID(date));

            OldChatMessage message = OldChatMessage.newOldChatMessageFromChatRoomMessage(mutableMessage, false);
            importingMessage.set(message);

            thiz.runOnUiThread(() -> {
                thiz.getTemporaryMessages().add(message);
                thiz.getAdapter().setMessages(thiz.prepareAdapterMessages(thiz.getMessages()));
            });
        });

        // Copies the content URI into a temporary file named after the original. On failure any
        // partly written copy is deleted and importedFile stays empty, which makes the upload
        // finish without a request.
        Blocks.Block importBlock = () -> {
            OldChatMessage message = importingMessage.get();
            if (message == null)
                return;

            File file = Files.newTemporaryFile(name);
            if (file == null)
                return;

            boolean importSucceeded = Files.importFile(AppRoot.getSharedContext(), contentURI, file, e -> {
                Logger.logError(
                        Files.class,
                        String.format(Locale.US, "Failed to import file. [contentURI = '%s']", contentURI),
                        e);
            });

            if (importSucceeded) {
                importedFile.set(file);
            } else if (file.exists()) {
                file.delete();
            }
        };

        BlockOperation importOperation = new BlockOperation(importBlock);

        // The upload lambda can't refer to uploadOperation while that variable is being
        // initialised. It therefore reads the operation from this Hook, which is filled right
        // after construction.
        Hook<AsynchronousBlockOperation> uploadOperationReference = new Hook<>();

        AsynchronousBlockOperation uploadOperation = new AsynchronousBlockOperation(() -> {
            File file = importedFile.get();
            // An asynchronous operation must be finished explicitly; without this call the chain
            // would wait on an upload that never starts.
            if (file == null) {
                AsynchronousBlockOperation operation = uploadOperationReference.get();

                AsynchronousBlockOperation.finishOperation(operation);

                return;
            }

            Blocks.SuccessBlock<ChatRoomUploadMessageAttachmentResult> successBlock = uploadResult::set;
            Blocks.FailureBlock failureBlock = error -> {
                Logger.logError(
                        Files.class,
                        String.format(Locale.US, "Failed to upload imported file. [file = '%s']", file.getPath()),
                        error);
            };
            // Runs after success or failure and ends the asynchronous operation, so the later
            // steps go on either way.
            Blocks.Block finishBlock = () -> {
                AsynchronousBlockOperation operation = uploadOperationReference.get();

                AsynchronousBlockOperation.finishOperation(operation);
            };

            Blocks.Completion<ChatRoomUploadMessageAttachmentResult> completion = new Blocks.Completion<>(
                    successBlock,
                    failureBlock,
                    finishBlock);

            CustomerCoreManager.getInstance().getNetworkInterface().uploadChatRoomAttachment(
                    customerCode,
                    customerWebToken,
                    Uri.fromFile(file),
                    name,
                    date,
                    companyCode,
                    completion);
        });

        // Clears the Hook when the operation completes, so it stops holding the operation.
        uploadOperation.setCompletion(() -> {
            uploadOperationReference.set(null);
        });

        uploadOperationReference.set(uploadOperation);

        // Takes the placeholder off the list once the upload has ended. It does not look at the
        // upload result, so this happens for failed uploads too.
        Blocks.Block removeMessageBlock = () -> {
            OldChatMessage message = importingMessage.get();
            if (message == null)
                return;

            CustomerChatFragment thiz = weakThis.get();
            if (thiz == null)
                return;

            thiz.runOnUiThread(() -> {
                thiz.getTemporaryMessages().remove(message);
                thiz.getAdapter().setMessages(thiz.prepareAdapterMessages(thiz.getMessages()));
            });
        };

        BlockOperation removeMessageOperation = new BlockOperation(removeMessageBlock);

        // Only a successful upload gets here with a result. It becomes a message in SERVER state
        // carrying the server's text and message ID, and goes to the listener.
        Blocks.Block sendResultBlock = () -> {
            ChatRoomUploadMessageAttachmentResult result = uploadResult.get();

            if (result == null)
                return;

            ChatRoomMutableMessage mutableMessage = ChatRoomMutableMessage.newTextMessage(result.getText());
            mutableMessage.setDate(date);
            mutableMessage.setRecipient(companyCode);
            mutableMessage.setParticipant(new StringPair(companyCode, customerCode));
            mutableMessage.setState(MessageStatus.SERVER);
            mutableMessage.setChatMsgId(result.getChatMessageID());

            ChatRoomMessage chatRoomMessage = mutableMessage;

            OldChatMessage chatMessage = OldChatMessage.newOldChatMessageFromChatRoomMessage(chatRoomMessage, false);

            listener.onChatSendMessage(chatMessage);
        };

        BlockOperation sendResultOperation = new BlockOperation(sendResultBlock);

        // Removes the imported copy, whatever the outcome of the upload.
        Blocks.Block deleteFileBlock = () -> {
            File file = importedFile.get();
            if ((file == null) || !file.exists())
                return;

            file.delete();
        };

        BlockOperation deleteFileOperation = new BlockOperation(deleteFileBlock);

        // The steps pass data only through the Hooks, so each one depends on the previous step
        // having finished. The chained list is queued on the background queue.
        List<Operation> chainedOperations = Operation.chainOperations(Arrays.asList(
                createMessageOperation,
                importOperation,
                uploadOperation,
                removeMessageOperation,
                sendResultOperation,
                deleteFileOperation));

        OperationQueue.getBackgroundQueue().addOperations(chainedOperations);
    }

    /**
     * An absent peer gives an empty text; otherwise the peer name is formatted into the
     * chat_writing_text string.
     */
    protected void updatePeerWritingLabel() {
        TextView label = getPeerWritingLabel();
        if (label == null)
            return;

        String peer = getPeer();

        String text;
        if (peer == null) {
            text = "";
        } else {
            text = String.format(Locale.getDefault(), getString(R.string.chat_writing_text), peer);
        }

        label.setText(text);
    }

    protected void updatePeerWritingLabelVisibility() {
        ViewGroup container = getPeerWritingContainer();
        if (container != null) {
            int visibility;

            // Hidden when the flag is set or when no peer name is present, so an empty peer never
            // shows an empty container.
            if (isPeerWritingLabelHidden() || Strings.isNullOrEmptyString(getPeer())) {
                visibility = View.GONE;
            } else {
                visibility = View.VISIBLE;
            }

            container.setVisibility(visibility);
        }
    }

    /**
     * Offers camera and photo library in a sheet. Each button runs openCamera or openPhotoLibrary,
     * both of which end in onActivityResult.
     */
    private void pictureButtonClicked(View sender) {
        String title = getString(R.string.chat_action_title);

        Dialogs.Button cancelButton = new Dialogs.Button(getString(R.string.general_cancel));
        Dialogs.Button cameraButton = new Dialogs.Button(getString(R.string.chat_action_open_camera), this::openCamera);
        Dialogs.Button libraryButton = new Dialogs.Button(getString(R.string.chat_action_photo_library), this::openPhotoLibrary);

        List<Dialogs.Button> buttons = Arrays.asList(cameraButton, libraryButton);

        DialogManager.presentSheet(title, cancelButton, null, buttons);
    }

    /**
     * Marks the activity as fetching a chat file before opening the chooser; onActivityResult
     * clears the mark when a result comes back as OK.
     */
    private void uploadButtonClicked(View sender) {
        CustomerActivity customerActivity = Utilities.filterByType(getActivity(), CustomerActivity.class);

        if (customerActivity != null) {
            customerActivity.setFetchingChatFile(true);
        }

        Utils.showFileChooser(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled picker or camera closes silently. Any other result code other than OK shows
        // a "picture not loaded" alert. Neither case sends anything.
        if (resultCode != Activity.RESULT_OK) {
            if (resultCode != Activity.RESULT_CANCELED) {
                DialogManager.presentAlert(
                        this.getString(R.string.general_error),
                        this.getString(R.string.chat_message_alert_picture_not_loaded_text),
                        null,
                        new Dialogs.Button(this.getString(R.string.general_ok)),
                        null,
                        Dialogs.TIMEOUT_DISABLED,
                        DialogManager.DEFAULT_ERROR_PRIORITY);
            }

            return;
        }

        if (requestCode == REQUEST_CODE_CAPTURE_PICTURE) {
            CustomerActivity customerActivity = Utilities.filterByType(getActivity(), CustomerActivity.class);

            if (customerActivity != null) {
                customerActivity.setFetchingChatFile(false);
            }

            // The camera has written into the file chosen in startPhotoCapture, and
            // sendCapturedPicture reads it from there.
            sendCapturedPicture();
        }
        else if (requestCode == REQUEST_CODE_CHOOSE_PICTURE) {
            CustomerActivity customerActivity = Utilities.filterByType(getActivity(), CustomerActivity.class);

            if (customerActivity != null) {
                customerActivity.setFetchingChatFile(false);
            }

            Context context = getContext();
            if (context == null)
                return;

            // Gallery pictures are bounded to 2000 × 2000 during import. The result goes straight
            // to sendImageMessage, skipping sendPicture's EXIF rotation.
            PhotoGalleryManager.ImportParameters parameters = new PhotoGalleryManager.ImportParameters();
            parameters.setMaxHeight(PICTURE_MAX_SIZE);
            parameters.setMaxWidth(PICTURE_MAX_SIZE);
            parameters.setShouldResizeIfNeeded(true);

            PhotoGalleryManager.sharedInstance().onActivityResult(context, resultCode, data, parameters, new PhotoGalleryManager.MemoryImportCompletion((success, output, error) -> {
                if (success && (output != null)) {
                    sendImageMessage(output.getPhoto());
                } else {
                    Logger.logError(getLogTag(), "Failed to import photo from gallery.", error);
                }
            }));
        }
        else if (requestCode == 101) {
            // Result of the file chooser.
            CustomerActivity customerActivity = Utilities.filterByType(getActivity(), CustomerActivity.class);

            if (customerActivity != null) {
                customerActivity.setFetchingChatFile(false);
            }

            Context context = getContext();
            if (context == null)
                return;

            // A chooser result without a URI is ignored. So is a URI whose file name can't be
            // resolved or comes back empty.
            Uri contentURI = data.getData();
            if (contentURI == null)
                return;

            String name = FileUtils.getFileName(context, contentURI);

            if (!Strings.isNullOrEmptyString(name)) {
                sendFileMessage(name, contentURI);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chat, container, false);
    }

    /**
     * Requests a reload and also starts one directly. Only one of the two does work, because
     * reloadMessages clears the request flag first.
     */
    @Override
    public void onResume() {
        super.onResume();

        setNeedsReloadRecyclerData(true);

        reloadMessages();

        updatePeerWritingLabel();
        // Applies the visibility that setPeerWritingLabelHidden skipped while the fragment was not
        // resumed.
        updatePeerWritingLabelVisibility();

        // In customer mode, tells the incoming chat message handler to finish its pending
        // asynchronous work once the chat is on screen.
        if (!PersistenceManager.getSharedInstance().isOperatorModeActive()) {
            CustomerIncomingChatMessageHandler.getSharedInstance().finishPendingAsyncOperation();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Observing between onStart and onStop matches the removal in onStop, so store changes
        // reach only a started fragment.
        ChatRoomsStore.addObserver(this);

        WeakReference<CustomerChatFragment> weakThis = new WeakReference<>(this);

        RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, final int dx, final int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // We check for `dy >= 0` because we only want to fetch more messages when we are scrolling to the _top_.

                if (dy >= 0)
                    return;

                CustomerChatFragment thiz = weakThis.get();
                if (thiz == null)
                    return;

                // One fetch at a time, and none after the adapter reported that no more messages
                // could be added.
                if (thiz.isFetchingForInfiniteScrolling() || thiz.hasLoadedAllMessages())
                    return;

                LinearLayoutManager layoutManager = thiz.getRecyclerViewLayoutManager();
                if (layoutManager == null)
                    return;

                // A fetch starts only when the very first item is visible.
                int firstIndex = layoutManager.findFirstVisibleItemPosition();

                if (firstIndex != 0)
                    return;

                // Example: with 100 items loaded, the next reload asks the store for 100 + 50 =
                // 150 messages.
                int batchSize = (layoutManager.getItemCount() + BATCH_SIZE);

                thiz.setBatchSize(batchSize);

                // The flag is set first so that the reload below passes its check; its own
                // main-queue reload then finds the flag already cleared.
                thiz.setNeedsReloadRecyclerData(true);
                thiz.setFetchingForInfiniteScrolling(true);

                thiz.reloadMessages(true);
            }
        };

        setScrollListener(scrollListener);

        // Attached only if the recycler view has already been captured by onPrepareLayout.
        RecyclerView recyclerView = getRecyclerView();
        if (recyclerView != null) {
            recyclerView.addOnScrollListener(scrollListener);
        }
    }

    @Override
    public void onStop() {
        RecyclerView.OnScrollListener scrollListener = getScrollListener();
        if (scrollListener != null) {
            RecyclerView recyclerView = getRecyclerView();
            if (recyclerView != null) {
                recyclerView.removeOnScrollListener(scrollListener);
            }
        }

        // Unregistered after the scroll listener is removed, so a stopped fragment neither fetches
        // nor reacts to store changes.
        ChatRoomsStore.removeObserver(this);

        super.onStop();
    }

    @Override
    protected void onPrepareLayout(View view, Bundle savedInstanceState) {
        super.onPrepareLayout(view, savedInstanceState);

        setPeerWritingContainer((ViewGroup)view.findViewById(R.id.peer_writing_container));
        setPeerWritingLabel((TextView)view.findViewById(R.id.peer_writing_label));

        Context context = view.getContext();

        RecyclerView recyclerView = view.findViewById(R.id.list_view);
        if (recyclerView != null) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            // Stacking from the end keeps the newest messages at the bottom in view.
            layoutManager.setStackFromEnd(true);

            recyclerView.setAdapter(getAdapter());
            recyclerView.setHasFixedSize(false);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setLayoutManager(layoutManager);

            setRecyclerView(recyclerView);
            setRecyclerViewLayoutManager(layoutManager);
        }

        WeakReference<CustomerChatFragment> weakThis = new WeakReference<>(this);

        EditText textField = view.findViewById(R.id.text_view);
        if (textField != null) {
            // Treats a newline typed into the field as "send". It also keeps the send button and
            // the writing state in step with the field's length.
            textField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) { }

                @Override
                public void afterTextChanged(Editable s) {
                    CustomerChatFragment thiz = weakThis.get();
                    if (thiz == null)
                        return;

                    boolean writing = (s.length() != 0);

                    ImageButton sendButton = thiz.getSendButton();
                    if (sendButton != null) {
                        sendButton.setVisibility(writing ? View.VISIBLE : View.GONE);
                    }

                    // Writing is true whenever the field holds any character, including a lone
                    // newline.
                    thiz.setWriting(writing);

                    String unsanitizedMessage = s.toString();

                    // Text without a newline is only a draft; nothing is sent.
                    if (!unsanitizedMessage.contains("\n"))
                        return;

                    // Clearing the field runs this watcher again with empty text. That hides the
                    // send button and sets writing to false before the message is sent below.
                    EditText editText = thiz.getTextField();
                    if (editText != null) {
                        editText.setText("");
                    }

                    // Every newline is removed, not just the last, so "a\nb" is sent as "ab".
                    String message = unsanitizedMessage.replace("\n", "");
                    if (!Strings.isEmptyString(message)) {
                        thiz.sendTextMessage(message);
                    }
                }
            });

            textField.setOnFocusChangeListener((view1, hasFocus) -> {
                if (!hasFocus)
                    return;

                CustomerChatFragment thiz = weakThis.get();
                if (thiz == null)
                    return;

                // Focusing the field scrolls the list to the bottom, so the newest messages sit
                // right above the keyboard.
                thiz.getAdapter().scrollToBottom();
            });

            setTextField(textField);
        }

        ImageButton uploadButton = view.findViewById(R.id.upload_button);
        if (uploadButton != null) {
            uploadButton.setOnClickListener(sender -> {
                CustomerChatFragment thiz = weakThis.get();
                if (thiz == null)
                    return;

                thiz.uploadButtonClicked(sender);
            });
        }

        ImageButton pictureButton = view.findViewById(R.id.picture_button);
        if (pictureButton != null) {
            pictureButton.setOnClickListener(sender -> {
                CustomerChatFragment thiz = weakThis.get();
                if (thiz == null)
                    return;

                thiz.pictureButtonClicked(sender);
            });
        }

        ImageButton sendButton = view.findViewById(R.id.send_button);
        if (sendButton != null) {
            sendButton.setOnClickListener(sender -> {
                CustomerChatFragment thiz = weakThis.get();
                if (thiz == null)
                    return;

                EditText editText = thiz.getTextField();
                if (editText == null)
                    return;

                // Newlines are dropped, as in the text watcher. Clearing with null afterwards runs
                // the watcher, which hides the button and resets writing.
                String message = editText.getText().toString().replace("\n", "");

                if (!Strings.isEmptyString(message)) {
                    thiz.sendTextMessage(message);
                }

                editText.setText(null);
            });
        }

        // Voice commands are registered only when the smart-glasses build flag is on; the same
        // buttons are used as for touch.
        if (AppGlobals.SMARTGLASSES_WEARML_READY) {
            WearML.hideHelp(view);
            WearML.registerVoiceCommand(pictureButton, context.getString(R.string.voice_command_chat_send_image_chat_message), WearML.OverlayOrientation.TOP);
            WearML.registerVoiceCommand(sendButton, context.getString(R.string.voice_command_chat_send_text_chat_message), WearML.OverlayOrientation.TOP);
            WearML.registerVoiceCommand(textField, context.getString(R.string.voice_command_chat_compose_text_chat_message));
            WearML.registerVoiceCommand(uploadButton, context.getString(R.string.voice_command_chat_send_file_chat_message), WearML.OverlayOrientation.TOP);
        }
    }

    /**
     * Reports typing changes to the hosting listener, if any.
     */
    protected void notifyListenerWritingChanged(boolean writing) {
        OnActyFragmentsListener listener = getListener();
        if (listener != null) {
            listener.onChatWritingChanged(this, writing);
        }
    }

    /**
     * Runs the completion on success. A missing activity or a refused CAMERA permission instead
     * gives the completion an error.
     */
    protected void checkPhotoPermissionsAndRun(Blocks.SimpleCompletion completion) {
        final String errorTag = getClass().getSimpleName();

        FragmentActivity activity = getActivity();
        if (activity == null) {
            com.jackfelle.jfkit.data.Error error = new com.jackfelle.jfkit.data.Error(errorTag, Integer.MAX_VALUE, "Failed to check permissions: missing activity.");

            completion.executeWithError(error, true);

            return;
        }

        String permission = Manifest.permission.CAMERA;

        AppPermissions.requestPermissionIfNotGrantedYet(activity, null, permission, succeeded -> {
            if (succeeded) {
                completion.execute();
            } else {
                com.jackfelle.jfkit.data.Error error = new com.jackfelle.jfkit.data.Error(errorTag, Integer.MAX_VALUE, "Permission not granted.");

                completion.executeWithError(error);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forwards the result to AppPermissions, which resolves the callback passed in
        // checkPhotoPermissionsAndRun.
        AppPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Looks for a capture activity, creates the target file and checks the camera permission, in
     * that order. Any failure logs and shows the same camera error alert.
     */
    private void openCamera() {
        String logTag = getLogTag();

        Logger.logInfo(logTag, "Opening camera.");

        Blocks.BlockWithObject<Context> displayCameraError = (context) -> {
            DialogManager.presentAlert(
                    context.getString(R.string.general_error),
                    context.getString(R.string.device_camera_open_failure_alert_text),
                    null,
                    new Dialogs.Button(context, R.string.general_ok),
                    null,
                    Dialogs.TIMEOUT_DISABLED,
                    DialogManager.DEFAULT_ERROR_PRIORITY);
        };

        Context context = getContext();
        if (context == null) {
            Logger.logError(logTag, "Failed to open camera: missing context.");

            return;
        }

        // Tries ACTION_IMAGE_CAPTURE first and ACTION_IMAGE_CAPTURE_SECURE second. It returns the
        // first one some installed activity can handle, or null.
        Utilities.Getter<Intent> photoIntentGetter = () -> {
            PackageManager packageManager = context.getPackageManager();

            for (String action : Arrays.asList(
                    MediaStore.ACTION_IMAGE_CAPTURE,
                    MediaStore.ACTION_IMAGE_CAPTURE_SECURE)) {
                Intent intent = new Intent(action);
                if (intent.resolveActivity(packageManager) != null)
                    return intent;
            }

            return null;
        };

        Intent photoIntent = photoIntentGetter.get();

        if (photoIntent == null) {
            Logger.logError(logTag, "Failed to open camera: no activity available.");

            displayCameraError.execute(context);

            return;
        }

        // The file is created before the permission check, so it exists even if permission is then
        // refused.
        File photoFile = buildCapturePictureTemporaryFile(context);
        if (photoFile == null) {
            Logger.logError(logTag, "Failed to open camera: missing file.");

            displayCameraError.execute(context);

            return;
        }

        checkPhotoPermissionsAndRun(new Blocks.SimpleCompletion((success, error) -> {
            if (!success) {
                Logger.logError(logTag, "Failed to open camera: missing permission.");

                displayCameraError.execute(context);

                return;
            }

            startPhotoCapture(context, photoIntent, photoFile);
        }));
    }

    /**
     * Opens a content picker for any image type. The result arrives under
     * REQUEST_CODE_CHOOSE_PICTURE.
     */
    protected void openPhotoLibrary() {
        Logger.logInfo(getLogTag(), "Opening photo library.");

        CustomerActivity customerActivity = Utilities.filterByType(getActivity(), CustomerActivity.class);

        if (customerActivity != null) {
            customerActivity.setFetchingChatFile(true);
        }

        Intent getIntent = new Intent(Intent.ACTION_GET_CONTENT);
        getIntent.setType("image/*");

        startActivityForResult(getIntent, REQUEST_CODE_CHOOSE_PICTURE);
    }

    /**
     * The file must be recorded before starting the camera, because sendCapturedPicture finds it
     * there when the result comes in.
     */
    protected void startPhotoCapture(Context context, Intent photoIntent, File photoFile) {
        CustomerActivity customerActivity = Utilities.filterByType(getActivity(), CustomerActivity.class);

        if (customerActivity != null) {
            customerActivity.setFetchingChatFile(true);
        }

        setCapturedPictureFile(photoFile);

        String authority = AppGlobals.CAPTURE_PICTURE_FILEPROVIDER_AUTHORITY;

        // The file is shared with the camera app as a FileProvider content URI, and EXTRA_OUTPUT
        // makes the camera write the full-size picture into it.
        Uri photoFileURI = FileProvider.getUriForFile(context, authority, photoFile);

        photoIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoFileURI);
        startActivityForResult(photoIntent, REQUEST_CODE_CAPTURE_PICTURE);
    }

    /**
     * Turns the EXIF orientation tag into clockwise degrees for rotateImage. For example,
     * ORIENTATION_ROTATE_90 gives 90. A missing tag reads as 0, which is ORIENTATION_UNDEFINED and
     * is logged. Mirrored orientations fall to the default and give 0.
     */
    private static int getPictureOrientation(ExifInterface exifInterface) {
        int attributeOrientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);

        int pictureOrientation;

        switch (attributeOrientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                pictureOrientation = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                pictureOrientation = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                pictureOrientation = 270;
                break;
            case ExifInterface.ORIENTATION_UNDEFINED:
                Logger.logWarning(CustomerChatFragment.class, "Failed to get orientation attribute for temporary image.");

                pictureOrientation = 0;
                break;
            case ExifInterface.ORIENTATION_NORMAL:
            default:
                pictureOrientation = 0;
                break;
        }

        return pictureOrientation;
    }

    /**
     * Example: a time of 1234 ms gives "com.dorvano.client.1234". Messages created in the same
     * millisecond get the same ID. Locale.US keeps the digits ASCII.
     */
    private static String newTemporaryMessageID(Date date) {
        return String.format(Locale.US, "%s.%d", "com.dorvano.client", date.getTime());
    }

    // region Listener Methods

    @Override
    public void didAbortUpdatingMessagesWhileFetchingForInfiniteScrolling(ChatRecyclerViewAdapter sender) {
        // The adapter could not apply the larger batch. The fragment marks all messages as loaded,
        // which stops scroll fetching until a store update or resetMessages clears the mark.
        WeakReference<CustomerChatFragment> weakThis = new WeakReference<>(this);

        OperationQueue.getMainQueue().addOperation(() -> {
            CustomerChatFragment thiz = weakThis.get();
            if (thiz == null)
                return;

            thiz.setLoadedAllMessages(true);
            thiz.setFetchingForInfiniteScrolling(false);
        });
    }

    @Override
    public void didFinishUpdatingMessagesWhileFetchingForInfiniteScrolling(ChatRecyclerViewAdapter sender) {
        // Clears the fetching state on the main queue, which lets the next upward scroll at the
        // top fetch again.
        WeakReference<CustomerChatFragment> weakThis = new WeakReference<>(this);

        OperationQueue.getMainQueue().addOperation(() -> {
            CustomerChatFragment thiz = weakThis.get();
            if (thiz == null)
                return;

            thiz.setFetchingForInfiniteScrolling(false);
        });
    }

    /**
     * The hosting listener shows the picture screen for the tapped message; nothing happens
     * without a listener.
     */
    @Override
    public void presentPictureFragmentForMessage(ChatRecyclerViewAdapter sender, OldChatMessage message) {
        OnActyFragmentsListener listener = getListener();
        if (listener != null) {
            listener.presentPictureFragmentForMessage(this, message);
        }
    }

    // endregion

    // region ChatRoomsStore.Observer Methods

    @Override
    public void onChatRoomsStoreMessagesInserted() {
        // Inserts are handled the same way as updates.
        onChatRoomsStoreMessagesUpdated();
    }

    /**
     * Switched to the UI thread so the flags change on the same thread as the scroll listener.
     */
    @Override
    public void onChatRoomsStoreMessagesUpdated() {
        WeakReference<CustomerChatFragment> weakThis = new WeakReference<>(this);

        runOnUiThread(() -> {
            CustomerChatFragment thiz = weakThis.get();
            if (thiz == null)
                return;

            // New store content may mean more messages exist, so upward scroll fetching is allowed
            // again.
            thiz.setLoadedAllMessages(false);

            // When not resumed, onResume reloads anyway.
            if (thiz.isResumed()) {
                thiz.setNeedsReloadRecyclerData(true);
            }
        });
    }

    // endregion
}
