/*
 * Stores chat messages in one content-provider table, Database.CHAT_MESSAGE_URI, through the app's
 * ContentResolver. Writes and the blocking reads are queued on serialQueue. Completions and
 * observer notices are posted to notificationQueue. getMessagesByDate and queryMessages block the
 * calling thread until their queued work finishes an AsynchronousOperation. Queries are narrowed
 * by the customer code (user_code) and, in fetchMessages, by the default company code. A second
 * group of methods and observers reads and writes the same table as OldChatMessage objects.
 */
package com.dorvano.persistence;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import app.dispatch.ViewActionRouter;

import com.dorvano.assistance.speech.TaskBlock;
import com.dorvano.client.application.ActionBlock;
import com.dorvano.data.ChatMessage2;
import com.dorvano.data.ChatRoomMessage;
import com.dorvano.data.ChatDirection;
import com.dorvano.data.Expert;
import com.dorvano.data.MessageStatus;
import com.dorvano.data.MessageType;
import com.dorvano.data.StringPair;
import com.dorvano.data.old.OldChatMessage;
import com.dorvano.roots.AppContext;
import com.dorvano.roots.AudioComponent;
import com.google.android.gms.internal.measurement.t3_2;
import com.jackfelle.jfkit.core.operations.AsynchronousOperation;
import com.jackfelle.jfkit.core.operations.BlockOperation;
import com.jackfelle.jfkit.core.operations.Operation;
import com.jackfelle.jfkit.core.operations.OperationQueue;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.utilities.Observers;
import com.jackfelle.jfkit.utilities.Utilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public abstract class ChatRoomsStore extends AudioComponent {

    private static final String TAG = "ChatRoomsStore";

    /**
     * These StorageCallback observers are told through notifyChanged. The OldChatMessage methods
     * use messageObservers instead.
     */
    private static final Observers<StorageCallback> observers = new Observers<>();
    /**
     * Receives completions and observer notices, apart from the queue that does the database work.
     */
    private static final OperationQueue notificationQueue = OperationQueue.n(0, TAG + ".notifications");
    /**
     * Store writes and the blocking reads are queued here.
     */
    private static final OperationQueue serialQueue = OperationQueue.n(1, TAG + ".serial");

    public static void fetchChatRooms(ViewActionRouter completion) {
        serialQueue.addOperation(new com.dorvano.assistance.ActionBlock(11, completion));
    }

    /**
     * Counts unread messages per company on the calling thread, then posts a map from company_code
     * to count. With customer code C the arguments are [C, DOUBLE_VIEWED's raw value, ""], filling
     * the user_code, state and recipient placeholders in that order. Without a customer code the
     * count spans every user.
     */
    public static void getUnreadCounts(ViewActionRouter completion) {
        Uri uri = Database.CHAT_MESSAGE_URI;
        ArrayList<String> escaped = new ArrayList<>();
        String customerCode = ChatRoomsStore.getCustomerCode();
        String userWhereClause;
        if (!TextUtils.isEmpty(customerCode)) {
            escaped.add(customerCode);
            userWhereClause = "user_code = ?";
        } else {
            userWhereClause = null;
        }
        String stateWhereClause = t3_2.m(new StringBuilder(), userWhereClause == null ? "" : userWhereClause.concat(" AND "), "state != ?");
        escaped.add(Integer.toString(MessageStatus.DOUBLE_VIEWED.rawValue));
        // Only rows with no recipient or an empty one are counted; the empty string added next
        // fills this placeholder.
        String unreadWhereClause = stateWhereClause + " AND (recipient IS NULL OR recipient = ?)";
        escaped.add("");
        // Closes the selection early so that a GROUP BY clause can be appended through it.
        String groupedWhereClause = t3_2.k(unreadWhereClause, ") GROUP BY (company_code");
        HashMap<String, Integer> results = new HashMap<>();
        String[] strings = new String[]{"company_code", "COUNT(company_code) AS UNREAD_MESSAGES"};
        ContentResolver contentResolver = AppContext.getContext().getContentResolver();
        String[] arr = escaped.toArray(new String[0]);
        // A null cursor leaves the map empty.
        Cursor cursor = contentResolver.query(uri, strings, groupedWhereClause, arr, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    // Each group row adds one entry. A company with no unread rows gets no entry
                    // rather than 0.
                    results.put(cursor.getString(cursor.getColumnIndexOrThrow("company_code")), cursor.getInt(cursor.getColumnIndexOrThrow("UNREAD_MESSAGES")));

                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        // The map is posted as a TaskBlock on notificationQueue instead of being passed to
        // completion here.
        ChatRoomsStore.notificationQueue.addOperation(new TaskBlock(

                completion,
                21,
                results));
    }

    public static void addObserver(StorageCallback observer) {
        ChatRoomsStore.observers.addObserver(observer);
    }

    /**
     * Builds a selection from up to five filters joined with AND, runs the query on the calling
     * thread and posts the list to completion on notificationQueue. Arguments are added in the
     * same order as their placeholders, and the query depends on that order.
     */
    public static void fetchMessages(boolean desc, int limit, Set<String> messageIds, boolean pendingReadStatus, boolean pendingDeletion, ListCollectingBlock completion) {
        String selection = null;
        // desc only asks for date order. With any limit but 0, rows come newest first, so the
        // limit keeps the newest ones; with limit 0 they come oldest first. desc false leaves the
        // provider's default order.
        String order = desc ? "date".concat(limit == 0 ? " ASC" : " DESC") : null;
        // Only a positive limit is added as a "limit/N" path segment. For example, limit 20
        // queries CHAT_MESSAGE_URI/limit/20.
        Uri uri2 = limit > 0 ? Uri.withAppendedPath(Database.CHAT_MESSAGE_URI, "limit/" + limit) : Database.CHAT_MESSAGE_URI;
        ArrayList<String> escaped = new ArrayList<>();
        String tag = ChatRoomsStore.getCustomerCode();
        if (!TextUtils.isEmpty(tag)) {
            escaped.add(tag);
            selection = "user_code = ?";
        }
        String companyCode = PersistenceStore.getDefaultCompanyCode();
        if (!TextUtils.isEmpty(companyCode)) {
            selection = new StringBuilder().append(selection == null ? "" : selection.concat(" AND ")).append("company_code = ?").toString();
            escaped.add(companyCode);
        }
        // Each id adds one placeholder and one argument in the same loop. So ids {a, b} give
        // unique_id IN (?,?) with a and b in matching order. A null or empty set adds no filter.
        if (messageIds != null && !messageIds.isEmpty()) {
            StringBuilder placeholders = new StringBuilder();
            for (String messageId : messageIds) {
                placeholders.append(placeholders.length() == 0 ? "?" : ",?");
                escaped.add(messageId);
            }
            selection = t3_2.m(new StringBuilder(), selection == null ? "" : selection.concat(" AND "), "unique_id IN (" + placeholders + ")");
        }
        if (pendingReadStatus) {
            // pendingReadStatus keeps only rows in state CREATED.
            selection = t3_2.m(new StringBuilder(), selection == null ? "" : selection.concat(" AND "), "state = ?");
            escaped.add(Integer.toString(MessageStatus.CREATED.rawValue));
        }
        if (pendingDeletion) {
            // pendingDeletion keeps only rows whose should_update_state_on_server is 1.
            selection = t3_2.m(new StringBuilder(), selection == null ? "" : selection.concat(" AND "), "should_update_state_on_server = ?");
            escaped.add(Integer.toString(1));
        }
        ArrayList<ChatRoomMessage> arrayList = new ArrayList<>();
        ContentResolver contentResolver = AppContext.getContext().getContentResolver();
        String[] arr = escaped.toArray(new String[0]);
        Cursor cursor2 = contentResolver.query(uri2, null, selection, arr, order);
        try {
        if (cursor2 != null) {
            // Rows are appended when they come oldest first or in default order, and prepended
            // after a newest-first read, so the list ends oldest first. For example, limit 3 over
            // dates 1 to 5 reads 5, 4, 3 and yields [3, 4, 5].
            ChatRoomsStore.readMessagesFromCursor(arrayList, cursor2, !desc || limit == 0);
        }
        } finally {
            if (cursor2 != null) {
                cursor2.close();
            }
            // This runs in finally, so if reading a row throws, completion still gets the rows
            // read so far before the exception propagates. A null cursor gives an empty list. A
            // throw from query itself happens before try and posts nothing.
            ChatRoomsStore.notificationQueue.addOperation(new TaskBlock(completion, 20, arrayList));
        }
    }

    /**
     * Turns every cursor row into a ChatRoomMessage and adds it to arrayList. bl true appends; bl
     * false inserts at index 0, which reverses the cursor order.
     */
    public static void readMessagesFromCursor(ArrayList<ChatRoomMessage> arrayList, Cursor c, boolean bl) {
        if (c.moveToFirst()) {
            do {
                byte[] data = c.getBlob(c.getColumnIndexOrThrow("data"));
                int n2 = c.getInt(c.getColumnIndexOrThrow("data_type"));
                MessageType messageType2 = null;
                MessageType[] arr = MessageType.values();
                if (arr != null) {
                    for (MessageType candidateType : arr) {
                        if (candidateType.rawValue != n2) {
                            continue;
                        }
                        messageType2 = candidateType;
                        break;
                    }
                }
                // A data_type that matches no MessageType raw value throws NullPointerException
                // here and ends the read. Rows already read stay in arrayList.
                Objects.requireNonNull(messageType2);
                ChatMessage2 chatMessage2 = new ChatMessage2(data, messageType2);
                String companyCode = c.getString(c.getColumnIndexOrThrow("company_code"));
                // company_code and user_code must be non-null; together they become the
                // participant pair.
                Objects.requireNonNull(companyCode);
                String userCode = c.getString(c.getColumnIndexOrThrow("user_code"));
                Objects.requireNonNull(userCode);
                chatMessage2.setParticipant(new StringPair(companyCode, userCode));
                String sender = c.getString(c.getColumnIndexOrThrow("sender"));
                String string = "";
                // A null sender is treated as empty, which marks an outgoing message. Any other
                // value marks a message from an expert and also becomes the sender name.
                if (sender == null) {
                    sender = string;
                }
                chatMessage2.setDirection(TextUtils.isEmpty(sender) ? ChatDirection.OUTGOING : ChatDirection.INCOMING_FROM_EXPERT);
                chatMessage2.setDate(new Date(c.getLong(c.getColumnIndexOrThrow("date"))));
                n2 = c.getInt(c.getColumnIndexOrThrow("should_update_state_on_server"));
                // Only should_update_state_on_server = 1 sets the read flag.
                chatMessage2.setRead(n2 == 1);
                chatMessage2.setQuoteId(c.getString(c.getColumnIndexOrThrow("quote_id")));
                String recipient = c.getString(c.getColumnIndexOrThrow("recipient"));
                // The recipient column becomes the company code field, and null is read as empty.
                chatMessage2.setCompanyCode(recipient == null ? string : recipient);
                chatMessage2.setSenderName(sender);
                n2 = c.getInt(c.getColumnIndexOrThrow("state"));

                MessageStatus messageStatus = null;
                MessageStatus[] messageStatuses = MessageStatus.values();
                if (messageStatuses != null) {
                    for (MessageStatus candidateStatus : messageStatuses) {
                        if (candidateStatus.rawValue != n2) {
                            continue;
                        }
                        messageStatus = candidateStatus;
                        break;
                    }
                }
                // The same rule as data_type applies: an unknown state value throws.
                Objects.requireNonNull(messageStatus);
                chatMessage2.setState(messageStatus);
                chatMessage2.setChatMsgId(c.getString(c.getColumnIndexOrThrow("unique_id")));
                // The ChatMessage2 built above is converted with Utilities.copy and
                // ChatRoomMessage.CREATOR.
                ChatRoomMessage message = Utilities.copy(chatMessage2, ChatRoomMessage.CREATOR);
                if (bl) {
                    arrayList.add(message);
                }
                else {
                    arrayList.add(0, message);
                }
            } while (c.moveToNext());
        }
    }

    /**
     * A null block does nothing. Otherwise the block is wrapped in a BlockOperation, given
     * arrayList when one is passed, and queued on notificationQueue instead of being called here.
     */
    public static void invokeBlock(Blocks.Block block, ArrayList<?> arrayList) {
        if (block == null) {
            return;
        }
        Operation operation = new BlockOperation(block);
        if (arrayList != null) {
            operation.a(arrayList);
        }
        ChatRoomsStore.notificationQueue.addOperation(operation, false);
    }

    /**
     * Blocks the calling thread until the ActionBlock queued on serialQueue finishes operation.
     * That block is handed result to fill, and result is returned afterwards.
     */
    public static ArrayList<ChatRoomMessage> getMessagesByDate(Date date) {
        ArrayList<ChatRoomMessage> result = new ArrayList<>();
        AsynchronousOperation operation = new AsynchronousOperation();
        operation.start();
        serialQueue.addOperation(new ActionBlock(21, date, result, operation));
        operation.waitUntilFinished();
        return result;
    }

    public static void notifyChanged(boolean archived) {
        // archived picks which PersistenceDispatcher variant, 3 or 4, goes to the StorageCallback
        // observers on notificationQueue. saveMessage passes true only for a newly inserted row
        // with an empty sender name.
        if (archived) {
            ChatRoomsStore.observers.d(ChatRoomsStore.notificationQueue, new PersistenceDispatcher(3));
        } else {
            ChatRoomsStore.observers.d(ChatRoomsStore.notificationQueue, new PersistenceDispatcher(4));
        }
    }

    public static void deleteMessage(ChatRoomMessage message, Blocks.Block completion) {
        // Queued as a ChatDeleteOperation in mode 0; saveMessageAsync queues mode 1 of the same
        // class.
        serialQueue.addOperation(new ChatDeleteOperation(message, completion, 0));
    }

    public static void removeObserver(StorageCallback observer) {
        observers.removeObserver(observer);
    }

    public static void deleteMessages(Collection<ChatRoomMessage> messages) {
        // An empty collection queues nothing; otherwise one BatchOperationBlock covers the whole
        // collection.
        if (messages.isEmpty()) {
            return;
        }
        serialQueue.addOperation(new BatchOperationBlock(null, messages, 1));
    }

    /**
     * Blocking form of fetchMessages, which runs here on serialQueue. The wait is tied to
     * operation, which goes into the ListCollectingBlock that fetchMessages posts with the list to
     * notificationQueue.
     */
    public static ArrayList<ChatRoomMessage> queryMessages(HashSet<String> messageIds, int limit, boolean desc, boolean pendingReadStatus, boolean pendingDeletion) {
        ArrayList<ChatRoomMessage> result = new ArrayList<>();
        AsynchronousOperation operation = new AsynchronousOperation();
        operation.start();
        ListCollectingBlock cb = new ListCollectingBlock(result, operation, 1);
        ChatRoomsStore.serialQueue.addOperation(() -> fetchMessages(desc, limit, messageIds, pendingReadStatus, pendingDeletion, cb));
        operation.waitUntilFinished();
        return result;
    }

    public static void saveMessageAsync(ChatMessage2 message) {
        saveMessageAsync(message, null);
    }

    public static void saveMessageAsync(ChatRoomMessage message, Blocks.Block completion) {
        serialQueue.addOperation(new ChatDeleteOperation(message, completion, 1));
    }

    /**
     * Updates or inserts one message row on the calling thread and returns whether a row was
     * updated or inserted. Columns come from these sources: company_code and user_code from the
     * sender pair, recipient from the sender name, and quote_id from the chat room id.
     */
    public static boolean saveMessage(ChatRoomMessage message, boolean notify, Blocks.Block block) {
        String recipient = message.getSenderName();
        StringPair sender = message.getSender();
        ContentValues values = new ContentValues();
        values.put("company_code", sender.first);
        values.put("data", message.getData());
        values.put("data_type", message.getType().rawValue);
        values.put("date", message.getDate().getTime());
        values.put("unique_id", message.getClientId());
        values.put("recipient", recipient);
        values.put("quote_id", message.getChatRoomId());
        // Outgoing messages store an empty sender, which readMessagesFromCursor reads back as
        // OUTGOING. Other directions store the sender avatar value, and any null or empty stored
        // sender also reads back as OUTGOING.
        values.put("sender", message.getDirection() == ChatDirection.OUTGOING ? "" : message.getSenderAvatar());
        // Stored as 1 or 0. readMessagesFromCursor reads 1 as the read flag, and fetchMessages'
        // pendingDeletion filter selects it.
        values.put("should_update_state_on_server", message.isFlagged() ? 1 : 0);
        values.put("state", message.getStatus().rawValue);
        values.put("user_code", sender.second);
        String[] selectionArgs = new String[]{message.getClientId()};
        Uri CHAT_MESSAGE_URI = Database.CHAT_MESSAGE_URI;
        ContentResolver contentResolver = AppContext.getContext().getContentResolver();
        // The update by unique_id runs first, and insert is tried only when no row matched.
        // shouldNotify means that insert returned a URI.
        boolean hasUpdated = contentResolver.update(CHAT_MESSAGE_URI, values, "unique_id = ?", selectionArgs) > 0;
        boolean shouldNotify = !hasUpdated && contentResolver.insert(CHAT_MESSAGE_URI, values) != null;
        // The block is queued whether or not anything was written.
        invokeBlock(block, null);
        if ((hasUpdated || shouldNotify) && notify) {
            // For example, the first save of an id with an empty sender name inserts and sends
            // notifyChanged(true). Saving the same id again updates and sends
            // notifyChanged(false). With notify false, no observer is told.
            ChatRoomsStore.notifyChanged(!hasUpdated && TextUtils.isEmpty(recipient));
        }
        return hasUpdated || shouldNotify;
    }

    public static ChatRoomMessage getMessage(String messageId) {
        HashSet<String> messageIds = new HashSet<String>(1);
        messageIds.add(messageId);
        // Runs a blocking lookup with no limit or order. fetchMessages' customer and default
        // company filters still apply, so an id outside them is not found.
        return Utilities.getFirstListItem(ChatRoomsStore.queryMessages(messageIds, 0, false, false, false));
    }

    /**
     * In expert mode this is the default expert's customerCode, or null when there is no default
     * expert; otherwise it is the stored default_customer value. A null or empty code makes
     * queries skip the user_code filter.
     */
    public static String getCustomerCode() {
        String customerCode = null;
        if (PersistenceStore.isExpertModeActive()) {
            Expert expert = PersistenceStore.getDefaultExpert();
            if (expert == null)
                return customerCode;
            customerCode = expert.customerCode;
            return customerCode;
        }
        customerCode = PersistenceManager.getString("default_customer");
        return customerCode;
    }

    //
    // Chat messages of the earlier model (OldChatMessage), kept in the same table and told to
    // their own observers.
    //

    /**
     * Observer of the messages written through insertMessage and removeMessage.
     */
    public interface Observer {
        /**
         * Sent on notificationQueue after insertMessage adds a new row.
         */
        void onChatRoomsStoreMessagesInserted();

        /**
         * Sent after insertMessage updates an existing row or removeMessage deletes one.
         */
        void onChatRoomsStoreMessagesUpdated();
    }

    /**
     * Kept apart from observers: saveMessage tells only observers, and the OldChatMessage writes
     * tell only these.
     */
    private static final Observers<Observer> messageObservers = new Observers<>();

    public static void addObserver(Observer observer) {
        ChatRoomsStore.messageObservers.addObserver(observer);
    }

    public static void removeObserver(Observer observer) {
        ChatRoomsStore.messageObservers.removeObserver(observer);
    }

    public static void insertMessage(OldChatMessage message) {
        insertMessage(message, null);
    }

    /**
     * Upserts the message by unique_id on the serial queue, then queues completion and tells the
     * observers whether a row was inserted or updated.
     */
    public static void insertMessage(OldChatMessage message, Blocks.Block completion) {
        serialQueue.addOperation(() -> {
            ContentValues values = new ContentValues();
            values.put("company_code", message.getCompanyCode());
            values.put("data", message.getData());
            values.put("data_type", message.getDataType().getValue());
            values.put("date", message.getDate().getTime());
            values.put("unique_id", message.getUniqueID());
            values.put("recipient", message.getRecipient());
            values.put("sender", message.getSender());
            values.put("should_update_state_on_server", message.getShouldUpdateStateOnServer() ? 1 : 0);
            values.put("state", message.getState().getValue());
            values.put("user_code", message.getUserCode());
            String[] selectionArgs = new String[]{message.getUniqueID()};
            ContentResolver contentResolver = AppContext.getContext().getContentResolver();
            boolean updated = contentResolver.update(Database.CHAT_MESSAGE_URI, values, "unique_id = ?", selectionArgs) > 0;
            // At most one of updated and inserted holds. With neither, the completion is still
            // queued but no observer is told.
            boolean inserted = !updated && (contentResolver.insert(Database.CHAT_MESSAGE_URI, values) != null);
            invokeBlock(completion, null);
            if (inserted) {
                messageObservers.d(notificationQueue, Observer::onChatRoomsStoreMessagesInserted);
            } else if (updated) {
                messageObservers.d(notificationQueue, Observer::onChatRoomsStoreMessagesUpdated);
            }
        });
    }

    public static void removeMessage(OldChatMessage message) {
        removeMessage(message, null);
    }

    /**
     * Deletes the message's row on the serial queue; completion is queued whether or not a row
     * matched.
     */
    public static void removeMessage(OldChatMessage message, Blocks.Block completion) {
        serialQueue.addOperation(() -> {
            String[] selectionArgs = new String[]{message.getUniqueID()};
            boolean deleted = AppContext.getContext().getContentResolver().delete(Database.CHAT_MESSAGE_URI, "unique_id = ?", selectionArgs) > 0;
            invokeBlock(completion, null);
            if (deleted) {
                // Deletion is reported as an update, since Observer has no removal callback.
                messageObservers.d(notificationQueue, Observer::onChatRoomsStoreMessagesUpdated);
            }
        });
    }

    /**
     * Messages not yet sent to the server, oldest first. Reads on the calling thread.
     */
    public static List<OldChatMessage> loadNotSentMessages() {
        return loadOldMessages("state = ?", new String[]{Integer.toString(OldChatMessage.State.NOT_SENT.getValue())}, null);
    }

    /**
     * Messages whose state the server has still to be told of, oldest first.
     */
    public static List<OldChatMessage> loadMessagesWithUpdatedState() {
        return loadOldMessages("should_update_state_on_server = ?", new String[]{"1"}, null);
    }

    /**
     * The newest messages, at most limit of them (none for 0 or less), oldest first.
     */
    public static List<OldChatMessage> loadLastMessages(int limit) {
        return loadOldMessages(null, null, Math.max(limit, 0));
    }

    private static List<OldChatMessage> loadOldMessages(String selection, String[] selectionArgs, Integer limit) {
        // Any non-null limit, even 0 from loadLastMessages, takes the limited URI and newest-first
        // order. For example, limit 2 over dates 1, 2, 3 reads 3 then 2, which the prepend below
        // returns as [2, 3].
        Uri uri = (limit == null) ? Database.CHAT_MESSAGE_URI : Uri.withAppendedPath(Database.CHAT_MESSAGE_URI, "limit/" + limit);
        String order = (limit == null) ? "date ASC" : "date DESC";
        ArrayList<OldChatMessage> messages = new ArrayList<>();
        Cursor cursor = AppContext.getContext().getContentResolver().query(uri, null, selection, selectionArgs, order);
        if (cursor == null) {
            return messages;
        }
        // moveToNext from before the first row visits every row, and none on an empty cursor.
        while (cursor.moveToNext()) {
            OldChatMessage.Type type = OldChatMessage.Type.fromValue(cursor.getInt(cursor.getColumnIndexOrThrow("data_type")));
            OldChatMessage.State state = OldChatMessage.State.fromValue(cursor.getInt(cursor.getColumnIndexOrThrow("state")));
            // Rows of the newer model's kinds (workflows) have no old type and are left out.
            if ((type == null) || (state == null)) {
                continue;
            }
            OldChatMessage message = new OldChatMessage(
                    cursor.getString(cursor.getColumnIndexOrThrow("unique_id")),
                    type,
                    cursor.getBlob(cursor.getColumnIndexOrThrow("data")),
                    cursor.getString(cursor.getColumnIndexOrThrow("recipient")),
                    cursor.getString(cursor.getColumnIndexOrThrow("sender")),
                    new Date(cursor.getLong(cursor.getColumnIndexOrThrow("date"))),
                    cursor.getString(cursor.getColumnIndexOrThrow("company_code")),
                    cursor.getString(cursor.getColumnIndexOrThrow("user_code")),
                    state);
            // Only a stored 1 sets the flag; any other value clears it.
            message.setShouldUpdateStateOnServer(cursor.getInt(cursor.getColumnIndexOrThrow("should_update_state_on_server")) == 1);
            // A limited query reads newest first; prepending turns it back to oldest first.
            if (limit == null) {
                messages.add(message);
            } else {
                messages.add(0, message);
            }
        }
        cursor.close();
        return messages;
    }
}
