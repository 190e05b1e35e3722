/*
 * Stores one-to-one chat messages through the app's content resolver at
 * Database.CHAT_O2O_MESSAGE_URI, turning each ChatMessage into table columns and back: the author
 * as a JSON string, text messages as UTF-8 JSON with language and translations, and image messages
 * as PNG thumbnail bytes. The Async methods and insertMessages put their work on serialQueue,
 * while completion blocks and observer notifications are put on notificationQueue. Writes match
 * rows by unique_id, updating an existing row or else inserting one. Observers registered with
 * addObserver learn of changes only through notifyChanged, which saveMessage calls after a
 * successful write when its delay flag is set.
 */
package com.dorvano.persistence;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.dispatch.Logger2;

import com.dorvano.assistance.speech.TaskBlock;
import com.dorvano.client.layout.fragments.customer.CustomerCallbackHandler;
import com.dorvano.core.managers.CompositeBlock;
import com.dorvano.data.ChatMessage;
import com.dorvano.data.LanguageTag;
import com.dorvano.data.MessageAuthor;
import com.dorvano.data.MessageStatus;
import com.dorvano.data.MessageType;
import com.dorvano.network.socket.BitmapByteLoader;
import com.dorvano.roots.AppContext;
import com.dorvano.roots.AudioComponent;
import com.google.android.gms.internal.measurement.t3_2;
import com.jackfelle.jfkit.core.operations.BlockOperation;
import com.jackfelle.jfkit.core.operations.Operation;
import com.jackfelle.jfkit.core.operations.OperationQueue;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.data.Image;
import com.jackfelle.jfkit.utilities.Observers;
import com.jackfelle.jfkit.utilities.Utilities;

import utils.JsonUtils;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import com.dorvano.data.ChatO2OMessage;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cannot be instantiated directly, and every member shown is static.
 */
public abstract class ChatChannelsStore extends AudioComponent {

    private static final String LOG_TAG = "ChatChannelsStore";
    private static final String authorKey = "author";
    private static final String dataKey = "data";
    private static final String dataTypeKey = "data_type";
    private static final String dateKey = "date";
    /**
     * firstNameKey through operatorKey name fields inside the author JSON string, not table
     * columns; authorKey, dataKey, dataTypeKey, dateKey, uniqueIdKey, roomKey, stateKey and
     * stateSyncedKey are the column names.
     */
    private static final String firstNameKey = "firstname";
    private static final String idKey = "id";
    private static final String lastNameKey = "lastname";
    private static final String operatorKey = "operator";
    private static final String uniqueIdKey = "unique_id";
    private static final String roomKey = "room";
    private static final String stateKey = "state";
    private static final String stateSyncedKey = "state_synced";
    private static final String countryKey = "country";
    private static final String languageKey = "language";
    private static final String textKey = "text";
    /**
     * Keys inside the JSON stored in the data column of a text message; each element of its
     * translations array uses the same three keys for one translation.
     */
    private static final String countryJsonKey = "country";
    private static final String languageJsonKey = "language";
    private static final String textJsonKey = "text";
    private static final String translationsKey = "translations";
    public static final int NONE = 0;
    private static final Observers<ChatChannelsObserver> notifiers = new Observers<>();
    /**
     * Completion blocks and notifications go to notificationQueue, while the Async methods and
     * insertMessages send their work to serialQueue, so a callback runs as a separate operation
     * from the database access that produced it.
     */
    private static final OperationQueue notificationQueue = OperationQueue.n(0, "ChatChannelsStore.notifications");
    private static final OperationQueue serialQueue = OperationQueue.n(1, "ChatChannelsStore.serial");

    public static void addObserver(@NonNull final ChatChannelsObserver observer) {
        notifiers.addObserver(observer);
    }

    public static void removeObserver(@NonNull final ChatChannelsObserver observer) {
        notifiers.removeObserver(observer);
    }

    public static void notifyChanged() {
        notifiers.d(notificationQueue, ChatChannelsObserver::onChatChannelsChanged);
    }

    /**
     * Queues loadMessages on serialQueue; loadMessages in turn queues the completion, with the
     * loaded list, on notificationQueue.
     */
    public static void loadMessagesAsync(final int limitIndex,
                                         @NonNull final Blocks.BlockWithOptionalObject<ArrayList<ChatMessage>> completionBlock,
                                         @Nullable String room,
                                         boolean sorted,
                                         boolean allowOnlyUnsentMessages) {
        serialQueue.addOperation(() -> loadMessages(limitIndex, completionBlock,
                room, sorted, allowOnlyUnsentMessages));
    }

    /**
     * The last messages of a chat channel, oldest first, in the form the operator screens show.
     */
    public static void loadLastMessages(@Nullable final String room,
                                        final int limitIndex,
                                        @NonNull final Blocks.BlockWithObject<List<ChatO2OMessage>> completionBlock) {
        // Passes sorted = true and allowOnlyUnsentMessages = false, so for a positive limitIndex
        // the newest rows are fetched and reordered oldest first. A null list yields an empty
        // result rather than null.
        loadMessagesAsync(limitIndex, messages -> {
            final List<ChatO2OMessage> result = new ArrayList<>();
            if (messages != null) {
                for (ChatMessage message : messages) {
                    result.add(ChatO2OMessage.fromChatMessage(message));
                }
            }
            completionBlock.execute(result);
        }, room, true, false);
    }

    /**
     * Runs the query on the calling thread and builds one ChatMessage per row. It then queues
     * completionBlock with the list on notificationQueue, also when the query returns no cursor,
     * in which case the list is empty.
     */
    public static void loadMessages(final int limitIndex,
                                    @NonNull final Blocks.BlockWithOptionalObject<ArrayList<ChatMessage>> completionBlock,
                                    @Nullable final String room,
                                    final boolean sorted,
                                    boolean allowOnlyUnsentMessages) {
        final String sortOrder;
        // With sorting on, limitIndex 0 reads by date ascending and any other value by date
        // descending. For example, limitIndex 20 gives "date DESC", so the cursor yields the
        // newest rows first.
        if (sorted) {
            String sortingType = limitIndex == 0 ? " ASC" : " DESC";
            sortOrder = dateKey + sortingType;
        } else {
            sortOrder = null;
        }
        final Uri uri;
        // Only a positive limit changes the URI. For example, 20 queries CHAT_O2O_MESSAGE_URI with
        // "limit/20" appended, while 0 or a negative value uses the plain URI.
        if (limitIndex > 0) {
            Uri tmp = Uri.withAppendedPath(Database.CHAT_O2O_MESSAGE_URI, "limit/" + limitIndex);
            uri = tmp;
        } else {
            uri = Database.CHAT_O2O_MESSAGE_URI;
        }
        String selection = null;
        final List<String> selectionArgs = new ArrayList<>();
        // A null or empty room adds no filter, so messages of every room are read.
        if (!TextUtils.isEmpty(room)) {
            selection = "room = ?";
            selectionArgs.add(room);
        }
        // Adds the NOT_SENT state check with AND after any room filter; selectionArgs keeps the
        // same order as the ? placeholders, with room first.
        if (allowOnlyUnsentMessages) {
            String prefix = (selection == null) ? "" : selection + " AND ";
            selection = t3_2.m(new StringBuilder(), prefix, "state = ?");
            selectionArgs.add(Integer.toString(MessageStatus.NOT_SENT.getValue()));
        }
        final ArrayList<ChatMessage> messages = new ArrayList<>();
        final Cursor cursor = AppContext.getContext().getContentResolver().query(
            uri, null, selection, selectionArgs.toArray(new String[0]), sortOrder);
        if (cursor != null) {
            // Rows are appended in cursor order when unsorted or when limitIndex is 0; otherwise
            // each row is inserted at index 0, turning the descending read back into oldest first.
            // Example: with limitIndex 20 and sorting, the 20 newest rows arrive newest first and
            // the list ends with the oldest of them at index 0. A negative limitIndex with sorting
            // also takes this path, reading all rows descending and reversing them.
            boolean reverseIndex = !sorted || (limitIndex == 0);
            if (cursor.moveToFirst()) {
                do {
                    final ChatMessage chatMessage = new ChatMessage();
                    final MessageAuthor author;
                    // An author that is missing or not valid JSON leaves the message with a null
                    // author; a parse failure is only logged.
                    final String rawAuthor = cursor.getString(cursor.getColumnIndex(authorKey));
                    if (rawAuthor != null) {
                        JSONObject json;
                        try {
                            json = new JSONObject(rawAuthor);
                        } catch (final JSONException exception) {
                            Logger2.logError(LOG_TAG, "Failed to parse JSON object for message author.");
                            json = null;
                        }
                        if (json != null) {
                            author = new MessageAuthor();
                            author.setFirstName(JsonUtils.optString(json, firstNameKey, null));
                            author.setId(JsonUtils.optString(json, idKey, null));
                            author.setLastName(JsonUtils.optString(json, lastNameKey, null));
                            author.setOperator(JsonUtils.optBoolean(operatorKey, json));
                        } else {
                            author = null;
                        }
                    } else {
                        author = null;
                    }
                    chatMessage.setAuthor(author);
                    // Type and payload are set only when both the data blob and a known type are
                    // present; otherwise the message keeps its default type and content.
                    final MessageType type = MessageType.fromValue(cursor.getInt(cursor.getColumnIndex(dataTypeKey)));
                    final byte[] data = cursor.getBlob(cursor.getColumnIndex(dataKey));
                    if ((data != null) && (type != null)) {
                        switch (type) {
                            // The Image is built from the stored bytes through a BitmapByteLoader,
                            // and its handler receives only a weak reference to the message.
                            case IMAGE -> {
                                final WeakReference<ChatMessage> reference = new WeakReference<>(chatMessage);
                                chatMessage.setImage(new Image(new CustomerCallbackHandler(reference, 12),
                                        new BitmapByteLoader(1, data)));
                            }
                            case TEXT -> {
                                final JSONObject json;
                                try {
                                    final String content = new String(data, StandardCharsets.UTF_8);
                                    json = new JSONObject(content);
                                } catch (final JSONException exception) {
                                    Logger2.logError(LOG_TAG, "Failed to parse JSON object for message text data.");
                                    // This break leaves the switch, not the loop: the row is still
                                    // added with its type set but with no text, language or
                                    // translations.
                                    break;
                                }
                                final String country = JsonUtils.optString(json, countryJsonKey, null);
                                final String language = JsonUtils.optString(json, languageJsonKey, null);
                                // A language tag is kept only when both country and language are
                                // non-empty.
                                if (TextUtils.isEmpty(country) || TextUtils.isEmpty(language)) {
                                    chatMessage.setLanguage(null);
                                } else {
                                    final LanguageTag languageTag = new LanguageTag(language, country);
                                    chatMessage.setLanguage(languageTag);
                                }
                                final String text = JsonUtils.optString(json, textJsonKey, null);
                                chatMessage.setText(text);
                                final JSONArray translations = JsonUtils.optJSONArray(translationsKey, json);
                                final HashMap<LanguageTag, String> translationMap;
                                if (translations == null) {
                                    translationMap = null;
                                } else {
                                    final int count = translations.length();
                                    translationMap = new HashMap<>(count);
                                    for (int index = 0; index < count; index++) {
                                        final JSONObject element = JsonUtils.optJSONObject(translations, index);
                                        if (element != null) {
                                            final String elementCountry = JsonUtils.optString(element, countryJsonKey, null);
                                            final String elementLanguage = JsonUtils.optString(element, languageJsonKey, null);
                                            final LanguageTag languageTag;
                                            // A translation is kept only with a complete tag and
                                            // non-null text; a later entry with the same tag
                                            // replaces an earlier one in the map.
                                            if (TextUtils.isEmpty(elementCountry) ||
                                                TextUtils.isEmpty(elementLanguage)) {
                                                languageTag = null;
                                            } else {
                                                languageTag = new LanguageTag(elementLanguage, elementCountry);
                                            }
                                            final String translation = JsonUtils.optString(element, textJsonKey, null);
                                            if ((languageTag != null) && (translation != null)) {
                                                translationMap.put(languageTag, translation);
                                            }
                                        }
                                    }
                                }
                                // When the translations key is absent, the message's translations
                                // are left unchanged rather than set to null.
                                if (translationMap != null) {
                                    chatMessage.setTranslations(translationMap);
                                }
                            }
                            default -> { }
                        }
                        chatMessage.setType(type);
                    }
                    // date holds epoch milliseconds, as written by saveMessage from Date.getTime.
                    final long time = cursor.getLong(cursor.getColumnIndex(dateKey));
                    final Date date = new Date(time);
                    chatMessage.setDate(date);
                    final String identifier = cursor.getString(cursor.getColumnIndex(uniqueIdKey));
                    chatMessage.setUniqueId(identifier);
                    // The literal matches roomKey.
                    final String messageRoom = cursor.getString(cursor.getColumnIndex("room"));
                    chatMessage.setRoom(messageRoom);
                    int stateValue = cursor.getInt(cursor.getColumnIndex(stateKey));
                    MessageStatus state = MessageStatus.fromValue(stateValue);
                    // An unknown state value leaves the message's default state in place.
                    if (state != null) {
                        chatMessage.setState(state);
                    }
                    if (reverseIndex) {
                        messages.add(chatMessage);
                    } else {
                        messages.add(0, chatMessage);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        notificationQueue.addOperation(new TaskBlock(completionBlock, 19, messages));
    }

    /**
     * Queues an O2OMessageDeleteBlock built with mode 0 on serialQueue; deleteMessageAsync builds
     * the same class with mode 1.
     */
    public static void saveMessageAsync(@NonNull final ChatMessage message,
                                        @Nullable final Blocks.Block completionBlock) {
        serialQueue.addOperation(new O2OMessageDeleteBlock(message, completionBlock, 0));
    }

    /**
     * Writes message to the row with its unique id, updating that row if one exists or else
     * inserting a new one, and returns whether a row was written. completionBlock is queued on
     * notificationQueue whatever the outcome.
     */
    public static boolean saveMessage(@NonNull final ChatMessage message,
                                      final boolean delay,
                                      @Nullable final Blocks.Block completionBlock) {
        final String adaptId = message.getUniqueId();
        final ContentValues values = new ContentValues();
        final MessageAuthor author = message.getAuthor();
        final String rawAuthor;
        if (author != null) {
            String operator = null;
            try {
                final JSONObject jsonObject = new JSONObject();
                jsonObject.putOpt(firstNameKey, author.getFirstName());
                jsonObject.putOpt(idKey, author.getId());
                jsonObject.putOpt(lastNameKey, author.getLastName());
                jsonObject.put(operatorKey, author.isOperator());
                operator = jsonObject.toString();
            } catch (JSONException exception) {
                Logger2.logError(LOG_TAG, "Failed to create JSON object from message author.");
            }
            rawAuthor = operator;
        } else {
            rawAuthor = null;
        }
        values.put(authorKey, rawAuthor);
        byte[] data;
        final MessageType type = message.getType();
        switch (type) {
            case IMAGE -> {
                final Image image = message.getImage();
                // Only the thumbnail is stored, as PNG; a missing image or thumbnail stores null
                // data.
                final Bitmap bitmap = (image == null) ? null : image.getThumbnail();
                if (bitmap == null) {
                    data = null;
                } else {
                    final ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    final Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG;
                    bitmap.compress(format, 100, stream);
                    data = stream.toByteArray();
                }
            }
            // putOpt skips null values, so a message without a language or text simply omits those
            // keys, which loadMessages then reads back as null.
            case TEXT -> {
                try {
                    final JSONObject json = new JSONObject();
                    final LanguageTag languageTag = message.getLanguage();
                    if (languageTag != null) {
                        json.putOpt(countryJsonKey, languageTag.country);
                        json.putOpt(languageJsonKey, languageTag.language);
                    }
                    final String text = message.getText();
                    json.putOpt(textJsonKey, text);
                    final HashMap<LanguageTag, String> translations = message.getTranslations();
                    final JSONArray array = new JSONArray();
                    // loadMessages reads this array back, expecting objects with country, language
                    // and text keys.
                    for (final LanguageTag languageTag1 : translations.keySet()) {
                        final String string = translations.get(languageTag1);
                        final CompositeBlock block = new CompositeBlock(array, 23, languageTag1);
                        Utilities.ifLet(string, block, null);
                    }
                    json.putOpt(translationsKey, array);
                    final String content = json.toString();
                    data = content.getBytes(StandardCharsets.UTF_8);
                } catch (final JSONException exception) {
                    Logger2.logError(LOG_TAG, "Failed to create JSON object for message text data.");
                    data = null;
                }
            }
            // Types other than IMAGE and TEXT are saved with a null data blob, which loadMessages
            // skips when setting type and payload.
            default -> data = null;
        }
        values.put(dataKey, data);
        values.put(dataTypeKey, type.getValue());
        final long time = message.getDate().getTime();
        values.put(dateKey, time);
        values.put(uniqueIdKey, adaptId);
        final String room = message.getRoom();
        values.put(ChatChannelsStore.roomKey, room);
        final int stateValue = message.getState().getValue();
        values.put(stateKey, stateValue);
        // state_synced is set to 1 on every save.
        values.put(stateSyncedKey, 1);
        boolean result;
        final String[] args = { adaptId };
        final ContentResolver resolver = AppContext.getContext().getContentResolver();
        final String where = uniqueIdKey + " = ?";
        // Example: a new message's unique id matches no row, so update returns 0 and the insert
        // runs; a second save of the same message then updates that row.
        result = resolver.update(Database.CHAT_O2O_MESSAGE_URI, values, where, args) > 0;
        if (!result) {
            result = resolver.insert(Database.CHAT_O2O_MESSAGE_URI, values) != null;
        }
        enqueueBlock(completionBlock, null);
        // Observers are notified only when a row was written and delay is true.
        if (result && delay) {
            notifyChanged();
        }
        return result;
    }

    public static void deleteMessageAsync(@NonNull final ChatMessage message,
                                          @Nullable final Blocks.Block completionBlock) {
        serialQueue.addOperation(new O2OMessageDeleteBlock(message, completionBlock, 1));
    }

    public static void insertMessages(@NonNull final List<ChatMessage> messages) {
        // An empty list returns without queueing anything.
        if (messages.isEmpty()) {
            return;
        }
        // The whole list goes to a single BatchOperationBlock with mode 0 and no completion block.
        serialQueue.addOperation(new BatchOperationBlock(null, messages, 0));
    }

    /**
     * A null block is ignored; otherwise it is wrapped in a BlockOperation, given any dependencies
     * passed in, and added to notificationQueue.
     */
    public static void enqueueBlock(@Nullable final Blocks.Block block,
                                    @Nullable final ArrayList<Operation> dependencies) {
        if (block == null) {
            return;
        }
        final Operation operation = new BlockOperation(block);
        if (dependencies != null) {
            operation.a(dependencies);
        }
        notificationQueue.addOperation(operation, false);
    }
}
