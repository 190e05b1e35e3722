/*
 * Holds one chat room message as a raw byte payload plus sender, date, direction, status and type
 * metadata. It decodes that payload on demand into JSON, text, an image, a link range, translation
 * details or workflow data, depending on the message type. Each decoded view is built the first
 * time it is asked for and kept in a soft or weak reference, so the collector may drop it and the
 * next call rebuilds it from data. The parcel constructor and writeToParcel must stay in step
 * field by field, and the copy methods build the ChatMessage2 and ChatRoomMutableMessage forms
 * through that parcel round trip. Equality and hashing cover the parceled fields only.
 */
package com.dorvano.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;

import app.dispatch.Logger2;
import helpers.EditTextHelper;
import utils.JsonUtils;
import com.dorvano.roots.AppContext;
import com.dorvano.roots.AudioComponent;
import com.jackfelle.jfkit.utilities.Utilities;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONObject;

/**
 * Represents a message (incoming or outgoing) within a chat room.
 */
public class ChatRoomMessage extends AudioComponent implements Cloneable, Parcelable {

    /**
     * JSON keys read from the decoded payload. RANGE_KEY names a nested object in TEXT messages,
     * while URI_RANGE_KEY names a "range:"-prefixed string in LEGACY_LINK messages; LOCATION_KEY
     * and LENGTH_KEY are read inside either form.
     */
    protected static final String RANGE_KEY = "range";
    protected static final String URI_RANGE_KEY = "uriRange";
    protected static final String LENGTH_KEY = "length";
    protected static final String LOCATION_KEY = "location";
    protected static final String URI_KEY = "uri";
    protected static final String TEXT_KEY = "text";
    protected static final String TRANSLATION_KEY = "translation";
    protected static final String FROM_KEY = "from";
    /**
     * Shares the value "text" with TEXT_KEY but is read from the nested translation object rather
     * than the top level, so the two lookups never collide.
     */
    protected static final String TEXT_VALUE_KEY = "text";
    protected static final String TO_KEY = "to";
    /**
     * Keys of WORKFLOW_EXECUTION payloads. WORKFLOW_ID_KEY and WORKFLOW_NAME_KEY below are read
     * both at the top level of a WORKFLOW payload and inside the nested workflow object of an
     * execution.
     */
    protected static final String WORKFLOW_EXECUTION_ID_KEY = "workflowExecutionID";
    protected static final String WORKFLOW_EXECUTION_SUBMITTED_KEY = "workflowExecutionIsSubmitted";
    protected static final String WORKFLOW_EXECUTION_WORKFLOW_KEY = "workflowExecutionWorkflow";
    protected static final String WORKFLOW_ID_KEY = "workflowID";
    protected static final String WORKFLOW_NAME_KEY = "workflowName";

    /**
     * Builds an id of the form "com.dorvano.client.<epoch millis>". For example, a date of 1000 ms
     * yields "com.dorvano.client.1000". The date must not be null, and two messages dated in the same
     * millisecond get the same id.
     */
    public static String buildClientId(final Date date) {

        final Locale defaultLocale = Locale.getDefault();
        AppContext.ensureInitialized();
        final String bundleId = "com.dorvano.client";

        return String.format(defaultLocale, "%s.%d", bundleId, date.getTime());
    }

    /**
     * Raw payload whose meaning depends on type: encoded image bytes for IMAGE, plain UTF-8 text
     * for LEGACY_TEXT, and UTF-8 JSON for TEXT, LEGACY_LINK, WORKFLOW and WORKFLOW_EXECUTION. The
     * parcel constructor turns a missing array into an empty one.
     */
    protected byte[] data;

    protected Date date;

    protected ChatDirection direction;

    protected boolean flagged;

    protected String chatRoomId;

    /**
     * After a parcel read, senderName and senderAvatar are never null, because a missing string
     * comes back as "" and a missing sender as StringPair.EMPTY.
     */
    protected String senderName;

    protected StringPair sender;

    protected String senderAvatar;

    protected MessageStatus status;

    protected MessageType type;

    /**
     * If a parcel carries no id, the parcel constructor rebuilds it from date with buildClientId.
     */
    protected String clientId;

    /**
     * Kept for the operator's stores and senders; neither is parceled, so a parcel copy drops them
     * and mutableCopy carries them over by hand.
     */
    protected String recipient = "";

    /**
     * Not parceled and not part of equals or hashCode; of the copy methods, only mutableCopy
     * carries it over.
     */
    protected boolean needsUpdateStatusOnServer;

    /**
     * Lazily decoded views of data. The weak references can be cleared at any collection, while
     * the JSON is held softly and so survives until memory runs short. Nothing here clears them,
     * so they assume data and type stay as they were when first decoded. None of them is parceled
     * or compared.
     */
    protected WeakReference<Bitmap> cachedBitmap;
    private SoftReference<JSONObject> cachedJson;
    protected WeakReference<String> cachedText;
    protected WeakReference<UriKey> cachedRange;
    protected WeakReference<Workflow> cachedWorkflow;
    protected WeakReference<WorkflowExecution> cachedWorkflowExecution;
    protected WeakReference<LanguageTag> cachedTranslationFrom;
    protected WeakReference<String> cachedTranslationText;
    protected WeakReference<LanguageTag> cachedTranslationTo;

    //region Serialization

    public static final Parcelable.Creator<ChatRoomMessage> CREATOR =
        new ParcelCreatorFactory(7);

    public ChatRoomMessage() { }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; date is read into a local
     * first so that the clientId fallback at the end can use it.
     */
    public ChatRoomMessage(final Parcel parcel) {
        // Remember to write to and read from the parcel in the same order!
        final byte[] data = parcel.createByteArray();
        this.data = (data == null) ? new byte[0] : data;
        final Date date = this.date = new Date(parcel.readLong());
        // Enums travel as ordinals. An index outside the enum's constants throws
        // ArrayIndexOutOfBoundsException, and reordering the constants changes which constant a
        // parceled ordinal maps to.
        this.direction = Objects.requireNonNull(ChatDirection.class.getEnumConstants())[parcel.readInt()];
        this.flagged = Utilities.readBooleanFromParcel(parcel);
        this.chatRoomId = Utilities.readOptionalStringFromParcel(parcel);
        final String senderName = parcel.readString();
        this.senderName = (senderName == null) ? "" : senderName;
        final StringPair sender = parcel.readTypedObject(StringPair.CREATOR);
        this.sender = (sender == null) ? StringPair.EMPTY : sender;
        final String senderAvatar = parcel.readString();
        this.senderAvatar = (senderAvatar == null) ? "" : senderAvatar;
        this.status = Objects.requireNonNull(MessageStatus.class.getEnumConstants())[parcel.readInt()];
        this.type = Objects.requireNonNull(MessageType.class.getEnumConstants())[parcel.readInt()];
        final String clientId = parcel.readString();
        // A null clientId is regenerated from the date just read, so two parcel reads of the same
        // id-less message still produce the same id.
        this.clientId = (clientId == null) ? buildClientId(date) : clientId;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(final Object object) {
        if (object instanceof ChatRoomMessage) {
            final ChatRoomMessage message = (ChatRoomMessage)object;
            return this == object
                ||
                (
                    direction == message.direction
                    &&
                    flagged == message.flagged
                    &&
                    status == message.status
                    &&
                    type == message.type
                    &&
                    Objects.equals(date, message.date)
                    &&
                    Objects.equals(chatRoomId, message.chatRoomId)
                    &&
                    Objects.equals(senderName, message.senderName)
                    &&
                    Objects.equals(sender, message.sender)
                    &&
                    Objects.equals(senderAvatar, message.senderAvatar)
                    &&
                    Objects.equals(clientId, message.clientId)
                    &&
                    Arrays.equals(data, message.data)
                );
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Sums the hashes of the same fields that equals compares, so equal messages hash alike.
        // flagged is folded in through EditTextHelper.combineHash, together with the direction
        // hash and the running total. Int addition simply wraps on overflow.
        int hash = 0;

        hash += Arrays.hashCode(this.data);
        hash += Objects.hashCode(this.date);
        hash = EditTextHelper.combineHash(Objects.hashCode(this.direction) + hash, this.flagged);
        hash += Objects.hashCode(this.chatRoomId);
        hash += Objects.hashCode(this.senderName);
        hash += Objects.hashCode(this.sender);
        hash += Objects.hashCode(this.senderAvatar);
        hash += Objects.hashCode(this.status);
        hash += Objects.hashCode(this.type);
        hash += Objects.hashCode(this.clientId);

        return hash;
    }

    @Override
    public String getTypeName() {
        return "ChatRoomMessage";
    }

    public final boolean isFlagged() {
        return this.flagged;
    }

    /**
     * Builds a new ChatMessage2 by copying this message through ChatMessage2.CREATOR, the same way
     * toChatMessage does.
     */
    public final ChatMessage2 getAttachment() {
        return Utilities.copy(this, ChatMessage2.CREATOR);
    }

    /**
     * Returns a cached representation of this message's associated JSON document.
     *
     * @return this message's JSON representation if one exists, otherwise {@code null}.
     */
    public final JSONObject getJson() {
        // Only the five types whose data holds JSON are parsed; any other type, such as IMAGE,
        // returns null without touching data.
        final MessageType type = this.type;
        if (type != MessageType.TEXT
            && type != MessageType.LEGACY_TEXT
            && type != MessageType.LEGACY_LINK
            && type != MessageType.WORKFLOW
            && type != MessageType.WORKFLOW_EXECUTION) {
            return null;
        }
        // A cached object is reused when present. On a miss the bytes are decoded as UTF-8 and
        // parsed, and a failed parse leaves the cache empty, so every later call parses again.
        JSONObject result = Utilities.unwrapObject(this.cachedJson);
        if (result == null) {
            result = JsonUtils.parseObject(new String(this.data, StandardCharsets.UTF_8));
            this.cachedJson = (result == null) ? null : new SoftReference<>(result);
        }
        return result;
    }

    /**
     * Returns the stored array itself, so a caller that writes into it changes this message and
     * leaves any cached views out of step with it.
     */
    public final byte[] getData() {
        return this.data;
    }

    public final Date getDate() {
        return this.date;
    }

    @Override
    public final void writeToParcel(final Parcel parcel, int flags) {
        // Remember to write to and read from the parcel in the same order!
        parcel.writeByteArray(this.data);
        // date, direction, status and type must be set before parceling; a message left as built
        // by the no-argument constructor throws NullPointerException here.
        parcel.writeLong(this.date.getTime());
        // The ordinals written here and below are what the parcel constructor indexes back into
        // getEnumConstants.
        parcel.writeInt(this.direction.ordinal());
        Utilities.writeBooleanToParcel(parcel, this.flagged);
        // chatRoomId goes through the optional-string helper while the other strings use
        // writeString, and the reader must use the matching call for each.
        Utilities.writeOptionalStringToParcel(parcel, this.chatRoomId);
        parcel.writeString(this.senderName);
        parcel.writeTypedObject(this.sender, flags);
        parcel.writeString(this.senderAvatar);
        parcel.writeInt(this.status.ordinal());
        parcel.writeInt(this.type.ordinal());
        parcel.writeString(this.clientId);
    }

    //endregion

    public final ChatDirection getDirection() {
        return this.direction;
    }

    public final String getChatRoomId() {
        return this.chatRoomId;
    }

    public final String getSenderName() {
        return this.senderName;
    }

    public final StringPair getSender() {
        return this.sender;
    }

    public final String getSenderAvatar() {
        return this.senderAvatar;
    }

    public final MessageStatus getStatus() {
        return this.status;
    }

    public final MessageType getType() {
        return this.type;
    }

    public final String getClientId() {
        return this.clientId;
    }

    public final String getRecipient() {
        return this.recipient;
    }

    /**
     * The quote id, as ChatMessage2.setQuoteId stores it.
     */
    public final String getQuoteId() {
        return this.chatRoomId;
    }

    /**
     * The message status, as ChatMessage2.setState stores it.
     */
    public final MessageStatus getState() {
        return this.status;
    }

    public final boolean doesNeedUpdateStatusOnServer() {
        return this.needsUpdateStatusOnServer;
    }

    /**
     * A mutable copy in the operator form, with the same values.
     */
    public final ChatRoomMutableMessage mutableCopy() {
        // The decoded caches are not carried over, so the copy decodes its own views on first use.
        final ChatRoomMutableMessage copy = Utilities.copy(this, ChatRoomMutableMessage.CREATOR);
        copy.recipient = this.recipient;
        copy.needsUpdateStatusOnServer = this.needsUpdateStatusOnServer;
        return copy;
    }

    /**
     * A mutable copy of the message, with the same values.
     */
    public final ChatMessage2 toChatMessage() {
        // Unlike mutableCopy, this does not set recipient or needsUpdateStatusOnServer on the
        // result.
        return Utilities.copy(this, ChatMessage2.CREATOR);
    }

    /**
     * Only IMAGE messages are decoded. BitmapFactory returns null for bytes it cannot decode, so
     * such a message yields null and retries the decode on every call.
     */
    public final Bitmap getImage() {
        if (this.type != MessageType.IMAGE) {
            return null;
        }
        Bitmap image = Utilities.unwrapObject(this.cachedBitmap);
        if (image == null) {
            image = BitmapFactory.decodeByteArray(this.data, 0, this.data.length);
            this.cachedBitmap = Utilities.weakWrapObject(image);
        }
        return image;
    }

    public final String getText() {
        final MessageType type = this.type;
        // Text comes from three types. LEGACY_TEXT stores it as the raw UTF-8 payload, while TEXT
        // and LEGACY_LINK store it under the "text" key of the JSON payload. The workflow types
        // return null even though they carry JSON.
        if (type != MessageType.TEXT && type != MessageType.LEGACY_LINK && type != MessageType.LEGACY_TEXT) {
            return null;
        }
        String result = Utilities.unwrapObject(this.cachedText);
        // A null result fails the cache check just like an empty cache, so a message without text
        // re-decodes on each call.
        if (result == null) {
            if (type == MessageType.LEGACY_TEXT) {
                result = new String(this.data, StandardCharsets.UTF_8);
            } else {
                final JSONObject json = this.getJson();
                result = (json == null) ? null : JsonUtils.getString(json, ChatRoomMessage.TEXT_KEY, null);
            }
            this.cachedText = Utilities.weakWrapObject(result);
        }
        return result;
    }

    /**
     * Both TEXT and LEGACY_LINK need a "uri" string. The range then comes from a differently
     * shaped field for each type, and any missing piece leaves the result null.
     */
    public final UriKey getRange() {
        final MessageType type = this.type;
        if (type != MessageType.TEXT && type != MessageType.LEGACY_LINK) {
            return null;
        }
        UriKey result = Utilities.unwrapObject(this.cachedRange);
        if (result == null) {
            final JSONObject json = this.getJson();
            if (json != null) {
                final String uriString = JsonUtils.getString(json, ChatRoomMessage.URI_KEY, null);
                if (uriString != null) {
                    // The legacy form is a string: "range:" followed by a JSON object. For
                    // example, "range:{\"location\":3,\"length\":5}" has the prefix stripped,
                    // parses to an object and yields TextRange(3, 5).
                    if (type == MessageType.LEGACY_LINK) {
                        // Attempts to parse the range of the URI within the text body.
                        String rangeString = JsonUtils.getString(json, ChatRoomMessage.URI_RANGE_KEY, null);
                        TextRange range = null;
                        // The single-pass do/while lets each failed check log its reason and break
                        // out with range still null.
                        do {
                            // Validates range string.
                            if (TextUtils.isEmpty(rangeString)) {
                                Logger2.log("Range", "Failed to parse string: string is empty.");
                                break;
                            }
                            final String rangePrefix = "range:";
                            if (!rangeString.startsWith(rangePrefix)) {
                                Logger2.log(
                                    "Range",
                                    String.format(Locale.US, "Failed to parse string: missing prefix. [string = '%s']", rangeString)
                                );
                                break;
                            }
                            // Interprets range string's content.
                            String contentString = rangeString.substring(rangePrefix.length()); // Removes prefix.
                            final JSONObject contentJson = JsonUtils.parseObject(contentString);
                            if (contentJson == null) {
                                Logger2.log(
                                    "Range",
                                    String.format(Locale.US, "Failed to parse string content: not a valid JSON object. [content = '%s']", contentString)
                                );
                                break;
                            }
                            // Interprets location field.
                            Integer location = JsonUtils.getInteger(LOCATION_KEY, contentJson);
                            if (location == null) {
                                Logger2.log(
                                    "Range",
                                    String.format(Locale.US, "Failed to parse string content: missing range location. [content = '%s']", contentString)
                                );
                                break;
                            }
                            // Interprets length field.
                            Integer length = JsonUtils.getInteger(LENGTH_KEY, contentJson);
                            if (length == null) {
                                Logger2.log(
                                    "Range",
                                    String.format(Locale.US, "Failed to parse string content: missing range length. [content = '%s']", contentString)
                                );
                                break;
                            }
                            range = new TextRange(location, length);
                        }
                        while (false);
                        if (range != null) {
                            result = new UriKey(Uri.parse(uriString), range);
                        }
                    } else {
                        // Locates range field.
                        final JSONObject rangeJson = JsonUtils.getObject(ChatRoomMessage.RANGE_KEY, json);
                        // The newer form is a nested object such as "range": {"location": 3,
                        // "length": 5}. Here a missing location or length gives null without
                        // logging.
                        if (rangeJson != null) {
                            // Interprets location field.
                            Integer location = JsonUtils.getInteger(ChatRoomMessage.LOCATION_KEY, rangeJson);
                            // Interprets length field.
                            Integer length = JsonUtils.getInteger(ChatRoomMessage.LENGTH_KEY, rangeJson);
                            if (location != null && length != null) {
                                result = new UriKey(Uri.parse(uriString), new TextRange(location, length));
                            }
                        }
                    }
                }
            }
            // As in the other getters, a null result is not reused, so the parse runs again on the
            // next call.
            this.cachedRange = Utilities.weakWrapObject(result);
        }
        return result;
    }

    /**
     * Colors the link range of the text blue and underlines it. Without a usable range, the plain
     * String is returned.
     */
    public final CharSequence getSpannedText() {
        final String text = this.getText();
        if (text == null) {
            return null;
        }
        final UriKey uriKey = this.getRange();
        if (uriKey == null) {
            return text;
        }
        final TextRange range = uriKey.owner;
        final int rangeStart = range.location;
        final int rangeLength = range.length;
        final int textLength = text.length();
        // The check compares length against the remaining characters instead of adding start and
        // length, so it cannot overflow. For a 10-character text, location 4 with length 6 passes
        // (end 10), while length 7 fails because 7 > 10 - 4, and the text is returned without
        // styling.
        if (rangeStart < 0 || rangeLength < 0 || rangeStart > textLength || rangeLength > textLength - rangeStart) {
            return text;
        }
        final int rangeEnd = (rangeStart + rangeLength);
        final SpannableStringBuilder builder = new SpannableStringBuilder(text);
        builder.setSpan(new ForegroundColorSpan(Color.BLUE), rangeStart, rangeEnd, 0);
        builder.setSpan(new UnderlineSpan(), rangeStart, rangeEnd, 0);
        return builder;
    }

    /**
     * Returns the source language of this message's translation.
     *
     * @return the source language of the translation if this message has one, otherwise {@code null}.
     */
    public final LanguageTag getTranslationFrom() {
        // Only TEXT messages carry a translation, nested under "translation" with "from", "to" and
        // "text" keys. Each of the three translation getters looks up that object separately and
        // caches only its own piece.
        if (this.type != MessageType.TEXT) {
            return null;
        }
        LanguageTag result = Utilities.unwrapObject(this.cachedTranslationFrom);
        if (result == null) {
            final JSONObject json = this.getJson();
            final JSONObject translationJson = JsonUtils.getObject(ChatRoomMessage.TRANSLATION_KEY, json);
            if (translationJson != null) {
                final String tagName = JsonUtils.getString(translationJson, ChatRoomMessage.FROM_KEY, null);
                result = LanguageTag.parse(tagName);
            }
            this.cachedTranslationFrom = Utilities.weakWrapObject(result);
        }
        return result;
    }

    /**
     * Returns this message's translation.
     *
     * @return this message's translation if it has one, otherwise {@code null}.
     */
    public final String getTranslationText() {
        if (this.type != MessageType.TEXT) {
            return null;
        }
        String result = Utilities.unwrapObject(this.cachedTranslationText);
        if (result == null) {
            final JSONObject json = this.getJson();
            final JSONObject translationJson = JsonUtils.getObject(ChatRoomMessage.TRANSLATION_KEY, json);
            if (translationJson != null) {
                // Reads the "text" key of the translation object, not the top-level text that
                // getText returns.
                result = JsonUtils.getString(translationJson, ChatRoomMessage.TEXT_VALUE_KEY, null);
            }
            this.cachedTranslationText = Utilities.weakWrapObject(result);
        }
        return result;
    }

    /**
     * Returns the target language of this message's translation.
     *
     * @return the language of the translation if this message has one, otherwise {@code null}.
     */
    public final LanguageTag getTranslationTo() {
        if (this.type != MessageType.TEXT) {
            return null;
        }
        LanguageTag result = Utilities.unwrapObject(this.cachedTranslationTo);
        if (result == null) {
            final JSONObject json = this.getJson();
            final JSONObject translationJson = JsonUtils.getObject(ChatRoomMessage.TRANSLATION_KEY, json);
            if (translationJson != null) {
                final String tagName = JsonUtils.getString(translationJson, ChatRoomMessage.TO_KEY, null);
                result = LanguageTag.parse(tagName);
            }
            this.cachedTranslationTo = Utilities.weakWrapObject(result);
        }
        return result;
    }

    /**
     * Returns the workflow represented by this message.
     *
     * @return the message's workflow, if it represents one, otherwise {@code null}.
     * A message will contain a workflow if {@link #type} is {@link MessageType#WORKFLOW}
     */
    public final Workflow getWorkflow() {
        // Unlike most getters here, the cache is written only when the JSON parsed. A missing name
        // or id becomes an empty string rather than null.
        if (this.type != MessageType.WORKFLOW) {
            return null;
        }
        Workflow result = Utilities.unwrapObject(this.cachedWorkflow);
        if (result == null) {
            final JSONObject json = this.getJson();
            if (json != null) {
                final String name = JsonUtils.optString(json, WORKFLOW_NAME_KEY, "");
                final String id = JsonUtils.optString(json, WORKFLOW_ID_KEY, "");
                result = new Workflow(id, name);
                this.cachedWorkflow = Utilities.weakWrapObject(result);
            }
        }
        return result;
    }

    /**
     * Builds the execution from the top-level id and submitted flag plus an optional nested
     * workflow object. When that object is absent, Workflow.EMPTY is used instead.
     */
    public final WorkflowExecution getWorkflowExecution() {
        if (this.type != MessageType.WORKFLOW_EXECUTION) {
            return null;
        }
        WorkflowExecution result = Utilities.unwrapObject(this.cachedWorkflowExecution);
        if (result == null) {
            final JSONObject json = this.getJson();
            if (json != null) {
                final boolean isSubmitted = JsonUtils.getBoolean(WORKFLOW_EXECUTION_SUBMITTED_KEY, json);
                final String id = JsonUtils.optString(json, WORKFLOW_EXECUTION_ID_KEY, "");
                final JSONObject workflowJson = JsonUtils.optObject(WORKFLOW_EXECUTION_WORKFLOW_KEY, json);
                Workflow workflow = null;
                if (workflowJson != null) {
                    final String name = JsonUtils.optString(workflowJson, WORKFLOW_NAME_KEY, "");
                    final String workflowId = JsonUtils.optString(workflowJson, WORKFLOW_ID_KEY, "");
                    workflow = new Workflow(workflowId, name);
                }
                result = new WorkflowExecution(id, (workflow == null) ? Workflow.EMPTY : workflow, isSubmitted);
                this.cachedWorkflowExecution = Utilities.weakWrapObject(result);
            }
        }
        return result;
    }

}
