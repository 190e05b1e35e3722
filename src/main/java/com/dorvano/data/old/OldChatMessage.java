/*
 * Holds one chat message in an older storage shape, where the body lives in a byte array whose
 * meaning depends on the message type: PNG bytes for images, raw UTF-8 text or a small JSON object
 * for legacy text and links, and a Gson-serialized OldChatMessageTextData for TEXT. Jackson
 * setters fill instances from server JSON, after which fillChatMessage derives sender, recipient
 * and the sent and received flags from the customer and operator objects. Getters for the image,
 * text, link and translation decode the byte array on demand and keep their results only through
 * weak references, so they may decode again after garbage collection. Static methods convert
 * between this class and ChatRoomMessage in both directions, including the mapping between State
 * and MessageStatus.
 */
package com.dorvano.data.old;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.PatternsCompat;

import com.dorvano.data.ChatRoomMessage;
import com.dorvano.data.ChatDirection;
import com.dorvano.data.ChatMessage2;
import com.dorvano.data.LanguageTag;
import com.dorvano.data.MessageStatus;
import com.dorvano.data.StringPair;
import com.dorvano.data.UriKey;
import com.dorvano.data.OperatorClientsItem;
import com.dorvano.data.Range;
import com.dorvano.data.UriAdapter;
import com.dorvano.logs.Logger;
import com.dorvano.utilities.DateConverter;
import com.dorvano.utilities.JSON;
import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jackfelle.jfkit.data.Strings;
import com.jackfelle.jfkit.utilities.Utilities;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({"unused", "WeakerAccess"})
@JsonIgnoreProperties(ignoreUnknown = true)
public class OldChatMessage implements Cloneable {

    //Enums
    public enum Type {
        /**
         * The numeric values are codes looked up by fromValue, while toString gives the wire name
         * that fromString matches. TEXT uses the name TextEnhanced and LEGACY_TEXT uses Text, so
         * the string "Text" parses to LEGACY_TEXT, not TEXT.
         */
        TEXT(4),
        AUDIO(3),
        IMAGE(1),
        LEGACY_LINK(2),
        LEGACY_TEXT(0);

        /**
         * Linear search over the constants; a value no constant carries, such as 7, yields null
         * rather than an exception.
         */
        public static Type fromValue(int value) {
            Type type = null;
            for (Type item : values()) {
                if (item.getValue() == value) {
                    type = item;
                    break;
                }
            }

            return type;
        }

        /**
         * Compares against toString rather than the constant name, ignoring case, so
         * "textenhanced" gives TEXT while "TEXT" gives LEGACY_TEXT; unmatched or null input yields
         * null.
         */
        public static Type fromString(String value) {
            Type type = null;
            for (Type item : values()) {
                if (item.toString().equalsIgnoreCase(value)) {
                    type = item;
                    break;
                }
            }

            return type;
        }

        private int _value;

        Type(int value) {
            _value = value;
        }

        public int getValue() {
            return _value;
        }

        @NonNull
        @Override
        public String toString() {
            String result;

            // Every constant has its own case, so the throwing default branch is reached only if a
            // constant is added without a name here.
            switch (this) {

                case TEXT:
                    result = "TextEnhanced";
                    break;
                case LEGACY_TEXT:
                    result = "Text";
                    break;
                case IMAGE:
                    result = "Image";
                    break;
                case AUDIO:
                    result = "Audio";
                    break;
                case LEGACY_LINK:
                    result = "Link";
                    break;
                default:
                    throw new java.lang.IllegalStateException("wrong type");
            }

            return result;
        }
    }

    // Delivery state of a message. The numeric codes do not follow declaration order (FAILED is 2,
    // SERVER is 1), so compare states by constant or by getValue, not by ordinal.
    public enum State {
        NOT_SENT(0),
        FAILED(2),
        SERVER(1),
        SENT(3),
        VIEWED(4),
        DOUBLE_VIEWED(5);

        /**
         * Returns null for a code that no constant carries.
         */
        public static State fromValue(int value) {
            State state = null;
            for (State item : values()) {
                if (item.getValue() == value) {
                    state = item;
                    break;
                }
            }

            return state;
        }

        /**
         * Matches the names produced by toString, ignoring case, so "doubleviewed" gives
         * DOUBLE_VIEWED. setStateJson relies on this, so an unknown server state leaves the
         * message state null.
         */
        public static State fromString(String value) {
            State state = null;
            for (State item : values()) {
                if (item.toString().equalsIgnoreCase(value)) {
                    state = item;
                    break;
                }
            }

            return state;
        }

        private int _value;

        State(int value) {
            _value = value;
        }

        public int getValue() {
            return _value;
        }

        @Override
        public String toString() {
            String ret = null;

            switch (this) {
                case NOT_SENT:
                    ret = "NotSent";
                    break;
                case SERVER:
                    ret = "Server";
                    break;
                case FAILED:
                    ret = "Failed";
                    break;
                case SENT:
                    ret = "Sent";
                    break;
                case VIEWED:
                    ret = "Viewed";
                    break;
                case DOUBLE_VIEWED:
                    ret = "DoubleViewed";
                    break;
            }
            return ret;
        }
    }

    //Private variables

    private static final String LANGUAGE_KEY = "language";
    // Keys read from the JSON object stored as the body of LEGACY_LINK messages.
    private static final String LINK_TEXT_KEY = "text";
    private static final String LINK_URI_KEY = "uri";
    private static final String LINK_URI_RANGE_KEY = "uriRange";
    private static final String TRANSLATION_KEY = "translations";
    // Shared Gson instance with a Uri adapter registered; it both writes and reads the TEXT
    // payload, so the Uri fields of OldChatMessageTextData survive the round trip.
    private static final Gson GSON =
            new GsonBuilder().registerTypeAdapter(Uri.class, new UriAdapter()).create();

    private String _companyCode;
    // Message body. Its encoding is chosen by _dataType, and every text-related getter and setter
    // decodes or rewrites it.
    private byte[] _data;
    private Type _dataType;
    private Date _date;
    // _dateString, _typeString and _textString keep the raw values passed to the Jackson setters
    // next to the parsed forms.
    private String _dateString;
    // Filled from the server's from_oper flag; fillChatMessage uses it to decide whether the
    // customer or an operator wrote the message.
    private boolean _fromOper;
    private WeakReference<Bitmap> _image;
    // _received is true when there is no recipient and _sent is true when there is no sender. A
    // message with a null sender is therefore turned into the OUTGOING direction by the
    // ChatRoomMessage conversion.
    private boolean _received;
    private OperatorClientsItem.Customer _customer;
    private OperatorClientsItem.OperatorMessage _operator;
    private String _recipient;
    private boolean _sent;
    private boolean _sentFromOtherOperator;
    // Carried over as the read flag in newChatRoomMessageFromOldChatMessage, and filled from
    // isFlagged in the reverse conversion.
    private boolean _shouldUpdateStateOnServer;
    private String _sender;
    private String _typeString;
    private String _textString;
    private State _state;
    private String _uniqueID;
    private String _userCode;

    //Weak references
    private WeakReference<Uri> _contentUri;
    // Caches of values decoded from _data. The garbage collector may clear them at any time, so
    // the getters treat a cleared reference like a missing one and decode again.
    private WeakReference<OldChatMessageTranslation> _translation;
    private WeakReference<String> _text;
    private WeakReference<Uri> _uri;
    private WeakReference<Range> _uriRange;

    //Static constructors

    public static OldChatMessage newChatMessage(
            String uniqueID,
            Bitmap image,
            String recipient,
            String sender,
            Date date,
            String companyCode,
            String userCode) {
        // PNG is lossless, so the quality argument has no effect. The encoded bytes become the
        // message body, and the original bitmap is kept as the weak image cache, so getImage need
        // not decode right after creation.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);

        OldChatMessage chatMessage =
                new OldChatMessage(uniqueID, Type.IMAGE, byteArrayOutputStream.toByteArray(),
                        recipient, sender, date, companyCode, userCode, State.NOT_SENT);

        chatMessage._image = new WeakReference<>(image);

        return chatMessage;
    }

    public static OldChatMessage newChatMessage(
            String uniqueID,
            String text,
            String recipient,
            String sender,
            Date date,
            String companyCode,
            String userCode,
            OldChatMessageTranslation translation)
            throws UnsupportedEncodingException {
        Uri uri = null;
        Range range = null;

        // Only the first web URL found in the text is recorded. The range stores start and length,
        // not start and end: a match from index 4 to index 15 gives Range(4, 11).
        if (!Strings.isEmptyString(text)) {
            Matcher matcher = PatternsCompat.AUTOLINK_WEB_URL.matcher(text);
            if (matcher.find()) {
                // Uri.parse wraps the matched text as found; no scheme is added.
                uri = Uri.parse(matcher.group());
                int start = matcher.start();
                range = new Range(start, matcher.end() - start);
            }
        }

        OldChatMessageTextData textData = new OldChatMessageTextData();
        textData.setText(text);
        textData.setUri(uri);
        textData.setRange(range);
        textData.setTranslation(translation);

        // Text, link, range and translation are serialized together as UTF-8 JSON, which loadData
        // later parses back for TEXT messages.
        byte[] data = GSON.toJson(textData).getBytes(StandardCharsets.UTF_8);

        OldChatMessage chatMessage =
                new OldChatMessage(uniqueID, Type.TEXT, data, recipient, sender, date, companyCode,
                        userCode, State.NOT_SENT);

        return chatMessage;
    }

    public static OldChatMessage newChatMessageWithRecipient(
            String uniqueID,
            Bitmap image,
            String recipient,
            Date date,
            String companyCode,
            String userCode) {
        // The null sender makes the constructor set the sent flag.
        return OldChatMessage
                .newChatMessage(uniqueID, image, recipient, null, date, companyCode, userCode);
    }

    public static OldChatMessage newChatMessageWithRecipient(
            String uniqueID,
            String text,
            String recipient,
            Date date,
            String companyCode,
            String userCode)
            throws UnsupportedEncodingException {
        return OldChatMessage
                .newChatMessage(uniqueID, text, recipient, null,
                        date, companyCode, userCode, null);
    }

    public static OldChatMessage newChatMessageWithSender(
            String uniqueID,
            Bitmap image,
            String sender,
            Date date,
            String companyCode,
            String userCode,
            OldChatMessageTranslation translation) {
        return OldChatMessage.newChatMessage(
                uniqueID,
                image,
                null,
                sender,
                date,
                companyCode,
                userCode);
    }

    public static OldChatMessage newChatMessageWithSender(
            String uniqueID,
            String text,
            String sender,
            Date date,
            String companyCode,
            String userCode,
            OldChatMessageTranslation translation)
            throws UnsupportedEncodingException {
        // The null recipient makes received true; the translation is stored inside the TEXT
        // payload.
        return OldChatMessage.newChatMessage(
                uniqueID,
                text,
                null,
                sender,
                date,
                companyCode,
                userCode,
                translation);
    }

    //Constructral methods

    public OldChatMessage(
            String uniqueID,
            Type dataType,
            byte[] data,
            String recipient,
            String sender,
            Date date,
            String companyCode,
            String userCode) {
        // Delegates with NOT_SENT as the initial state.
        this(
                uniqueID,
                dataType,
                data,
                recipient,
                sender,
                date,
                companyCode,
                userCode,
                State.NOT_SENT);
    }

    public OldChatMessage(
            String uniqueID,
            Type dataType,
            byte[] data,
            String recipient,
            String sender,
            Date date,
            String companyCode,
            String userCode,
            State state) {
        _companyCode = companyCode;
        _data = data;
        _dataType = dataType;
        _date = date;
        // An empty string counts as missing here, so a recipient of "" marks the message as
        // received; fillChatMessage later checks only for null.
        _received = Strings.isNullOrEmptyString(recipient);
        _recipient = recipient;
        _sender = sender;
        _sent = Strings.isNullOrEmptyString(sender);
        _state = state;
        _uniqueID = uniqueID;
        _userCode = userCode;
    }

    // Used by Jackson deserialization. Apart from an empty user code, fields stay null until the
    // JSON setters run, and fillChatMessage is then needed to set sender, recipient and the sent
    // and received flags.
    public OldChatMessage() {
        super();
        _userCode = "";
    }

    // Requires a customer, and also an operator when from_oper is set. Example: with from_oper
    // true and an operator whose ID equals currentOperatorID, the sender becomes null, so isSent
    // is true. A different or null currentOperatorID keeps the operator's display name as sender,
    // and isSent is false.
    @NonNull
    public OldChatMessage fillChatMessage(@Nullable String currentOperatorID) {
        if (getFromOper()) {
            // Every operator-written message is marked as from another operator, the current one
            // included. The conversion still reports the current operator's messages as outgoing,
            // because it checks isSent first.
            _sentFromOtherOperator = true;
            _recipient = getCustomer().getDisplayName();
            if (getOperator().getUniqueID().equals(currentOperatorID)) {
                _sender = null;
            } else {
                _sender = getOperator().getDisplayName();
            }
        } else {
            // A customer without a display name gets an empty sender. That sender is not null, so
            // isSent stays false and the user code is left unchanged.
            if (getCustomer().getDisplayName() == null) {
                _sender = "";
            } else {
                _sender = getCustomer().getDisplayName();
                _userCode = getCustomer().getCode();
            }
            _recipient = null;
        }
        // Recomputed from the new values with a null check only, so an empty sender string counts
        // as present.
        _received = _recipient == null;
        _sent = _sender == null;

        return this;
    }

    //Getters and setters

    public String getCompanyCode() {
        return _companyCode;
    }

    public byte[] getData() {
        return _data;
    }

    // Jackson passes the attachment object, and only its base64 thumbnail is used. The decoded
    // image is re-encoded as PNG, the same format newChatMessage writes. With a missing thumbnail
    // or an undecodable bitmap, _data keeps its previous value.
    @JsonSetter("attachment")
    public void setData(Attachment attachment) {
        String base64Data = attachment.getThumbImg();

        if (Strings.isNullOrEmptyString(base64Data)) {
            return;
        }

        byte[] data = Base64.decode(base64Data, Base64.DEFAULT);

        if (data == null) {
            return;
        }

        Bitmap image = BitmapFactory.decodeByteArray(data, 0, data.length);

        if (image != null) {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            image.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
            _data = byteArrayOutputStream.toByteArray();
        }
    }

    public Type getDataType() {
        return _dataType;
    }

    public Date getDate() {
        return _date;
    }

    public boolean isReceived() {
        return _received;
    }

    public String getRecipient() {
        return _recipient;
    }

    public String getSender() {
        return _sender;
    }

    public boolean isSent() {
        return _sent;
    }

    public boolean isSentFromOtherOperator() {
        return _sentFromOtherOperator;
    }

    public void setSentFromOtherOperator(boolean sentFromOtherOperator) {
        _sentFromOtherOperator = sentFromOtherOperator;
    }

    public boolean getShouldUpdateStateOnServer() {
        return _shouldUpdateStateOnServer;
    }

    public void setShouldUpdateStateOnServer(
            boolean shouldUpdateStateOnServer) {
        _shouldUpdateStateOnServer = shouldUpdateStateOnServer;
    }

    //JSON

    @JsonSetter("date")
    public void setDate(String date) {
        // Keeps the raw string and the parsed Date; the parsing is done by DateConverter.
        _dateString = date;
        _date = DateConverter.dateFromISO8601String(date);
    }

    @JsonSetter("from_oper")
    public void setFromOper(boolean fromOper) {
        _fromOper = fromOper;
    }

    @JsonGetter("from_oper")
    public boolean getFromOper() {
        return _fromOper;
    }

    @JsonSetter("operator")
    public void setOperator(OperatorClientsItem.OperatorMessage operator) {
        _operator = operator;
    }

    @JsonGetter("operator")
    public OperatorClientsItem.OperatorMessage getOperator() {
        return _operator;
    }

    @JsonSetter("customer")
    public void setCustomer(OperatorClientsItem.Customer customer) {
        _customer = customer;
    }

    @JsonGetter("customer")
    public OperatorClientsItem.Customer getCustomer() {
        return _customer;
    }

    @JsonSetter("type")
    public void setType(String type) {
        _typeString = type;
        // Uses the case-insensitive wire-name lookup. An unknown type string leaves _dataType
        // null, which makes the conversion to ChatRoomMessage return null.
        _dataType = Type.fromString(type);
    }

    @JsonSetter("state")
    public void setStateJson(String state) {
        // An unknown state string gives null; the conversion to ChatRoomMessage then falls back to
        // MessageStatus.NOT_SENT.
        _state = State.fromString(state);
    }

    @JsonGetter("state")
    public State getState() {
        return _state;
    }

    public void setState(State state) {
        _state = state;
    }

    @JsonGetter("_id")
    public String getUniqueID() {
        return _uniqueID;
    }

    @JsonSetter("_id")
    public void setUniqueId(String uniqueId) {
        _uniqueID = uniqueId;
    }

    public String getUserCode() {
        return _userCode;
    }

    public void setUserCode(String userCode) {
        _userCode = userCode;
    }

    //Data handling

    //Image

    public Bitmap getImage() {
        // Non-image messages return null without touching _data.
        if (getDataType() != Type.IMAGE) {
            return null;
        }

        Bitmap returnValue = null;

        if (_image != null) {
            returnValue = _image.get();
        }

        // When the cache was never set or has been cleared, the bytes in _data are decoded again.
        // A failed decode returns null and leaves the cache unset, so the next call tries again.
        if (returnValue == null) {
            returnValue = BitmapFactory.decodeByteArray(_data, 0, _data.length);

            if (returnValue != null) {
                _image = new WeakReference<>(returnValue);
            }
        }

        return returnValue;
    }

    //Text

    public Uri getContentUri() {
        // Returns the cached value while it is still held. Otherwise the TEXT payload is parsed
        // and its content URI cached; for non-TEXT messages the result is null.
        if (Utilities.unwrapObject(_contentUri) != null) {
            return _contentUri.get();
        } else {
            OldChatMessageTextData textData = loadData();
            _contentUri = textData != null ? new WeakReference<>(textData.getContentUri()) : null;
            return textData != null ? textData.getContentUri() : null;
        }
    }

    // Read-modify-write of the JSON payload: the current TEXT payload is parsed, its content URI
    // replaced and the whole object written back to _data, which keeps its text, link and
    // translation. When loadData yields null, a fresh payload holding only this value replaces
    // _data.
    public void setContentUri(Uri uri) {
        _contentUri = new WeakReference<>(uri);
        OldChatMessageTextData textData = loadData();
        if (textData == null) {
            textData = new OldChatMessageTextData();
        }
        textData.setContentUri(Utilities.unwrapObject(_contentUri));
        setTextData(textData);
    }

    // Handles three encodings. LEGACY_TEXT data is the UTF-8 text itself. LEGACY_LINK data is a
    // JSON object whose text key holds the text, with the whole string passed as the fallback.
    // TEXT data is the Gson payload. Other types return null.
    @JsonGetter("text")
    public String getText() {
        Type type = getDataType();
        if (type != Type.TEXT && type != Type.LEGACY_TEXT
                && type != Type.LEGACY_LINK) {
            return null;
        }

        String text = null;

        if (_text != null) {
            text = _text.get();
        }

        if (type == Type.LEGACY_LINK || type == Type.LEGACY_TEXT) {
            if (text == null) {
                // Decoding with a fixed charset replaces malformed byte sequences instead of
                // throwing.
                String string = new String(_data, StandardCharsets.UTF_8);
                text = string;

                if (type == Type.LEGACY_LINK) {
                    try {
                        JSONObject jsonObject = new JSONObject(string);
                        text = JSON.optString(jsonObject, LINK_TEXT_KEY, text);
                    } catch (JSONException e) {
                        Logger.logError(this,
                                String.format(Locale.US,
                                        "Failed to parse link info. [string = '%s']",
                                        string),
                                e);
                    }
                }
            }
        } else {
            // For TEXT the weak cache is not consulted: the payload is parsed again on every call
            // and the result cached anew.
            OldChatMessageTextData textData = loadData();
            text = textData != null ? textData.getText() : null;
        }

        if (text != null) {
            _text = new WeakReference<>(text);
        }

        return text;
    }

    // Also the Jackson setter for text. The payload is re-read and rewritten so that the link,
    // range and translation already in _data are kept, which happens only when _dataType is TEXT.
    // Otherwise a new payload holding just the text replaces _data.
    @JsonSetter("text")
    public void setText(String text) {
        _textString = text;
        _text = new WeakReference<>(_textString);
        OldChatMessageTextData textData = loadData();
        if (textData == null) {
            textData = new OldChatMessageTextData();
        }
        textData.setText(Utilities.unwrapObject(_text));
        setTextData(textData);
    }

    // Same read-modify-write as setText, storing the translation in the payload; a null
    // translation replaces any existing one.
    @JsonSetter("translation")
    public void setTranslation(OldChatMessageTranslation translation) {
        _translation = new WeakReference<>(translation);
        OldChatMessageTextData textData = loadData();
        if (textData == null) {
            textData = new OldChatMessageTextData();
        }
        textData.setTranslation(Utilities.unwrapObject(_translation));
        setTextData(textData);
    }

    // Replaces the whole body, so callers pass a complete payload. The weak caches for text, URI,
    // range and translation are not cleared here and may still hold earlier values until they are
    // collected.
    public void setTextData(OldChatMessageTextData textData) {
        _data = GSON.toJson(textData).getBytes(StandardCharsets.UTF_8);
    }

    // Only LEGACY_LINK and TEXT carry a link. LEGACY_LINK reads the uri key of its JSON object and
    // reuses the weak cache, while TEXT always parses the Gson payload again.
    public Uri getUri() {
        Type type = getDataType();
        if (type != Type.LEGACY_LINK && type != Type.TEXT) {
            return null;
        }

        Uri returnValue = null;

        if (_uri != null) {
            returnValue = _uri.get();
        }

        if (type == Type.LEGACY_LINK) {
            if (returnValue == null) {
                String string = new String(_data, StandardCharsets.UTF_8);
                try {
                    JSONObject jsonObject = new JSONObject(string);
                    returnValue = Uri.parse(JSON.optString(jsonObject, LINK_URI_KEY));
                } catch (JSONException e) {
                    Logger.logError(this,
                            String.format(Locale.US,
                                    "Failed to parse link info. [string = '%s']",
                                    string),
                            e);
                }
            }
        } else {
            OldChatMessageTextData textData = loadData();
            returnValue = textData != null ? textData.getUri() : null;
        }

        if (returnValue != null) {
            _uri = new WeakReference<>(returnValue);
        }

        return returnValue;
    }

    // Returns null for every non-TEXT type. The setters treat that as a signal to start a fresh
    // payload, and the getters treat it as having no value.
    @Nullable
    private OldChatMessageTextData loadData() {
        if (_dataType == Type.TEXT) {
            String string = new String(_data, StandardCharsets.UTF_8);
            return GSON.fromJson(string, OldChatMessageTextData.class);
        } else {
            return null;
        }
    }

    // Unlike getUri, this checks the weak cache first for both types. For LEGACY_LINK the uriRange
    // value is read as a string and parsed by the Range string constructor; a JSON failure is
    // logged and yields null.
    public Range getUriRange() {
        Type type = getDataType();
        if (type != Type.LEGACY_LINK && type != Type.TEXT) {
            return null;
        }

        Range returnValue = null;

        if (_uriRange != null) {
            returnValue = _uriRange.get();
        }

        if (returnValue == null) {
            if (type == Type.LEGACY_LINK) {
                String string = new String(_data, StandardCharsets.UTF_8);
                try {
                    JSONObject jsonObject = new JSONObject(string);
                    returnValue = new Range(JSON.getString(jsonObject, LINK_URI_RANGE_KEY));
                } catch (JSONException e) {
                    Logger.logError(this,
                            String.format(Locale.US,
                                    "Failed to parse link info. [string = '%s']",
                                    string),
                            e);
                }
            } else if (type == Type.TEXT) {
                OldChatMessageTextData textData = loadData();
                returnValue = textData != null ? textData.getRange() : null;
            }

            if (returnValue != null) {
                _uriRange = new WeakReference<>(returnValue);
            }
        }

        return returnValue;
    }

    // Same cache-or-parse pattern as getContentUri. A TEXT payload without a translation caches a
    // reference to null and returns null.
    public OldChatMessageTranslation getTranslation() {
        if (Utilities.unwrapObject(_translation) != null) {
            return _translation.get();
        } else {
            OldChatMessageTextData textData = loadData();
            _translation = textData != null ? new WeakReference<>(textData.getTranslation()) : null;
            return textData != null ? textData.getTranslation() : null;
        }
    }

    // Object.clone makes a shallow copy, so the clone shares the _data array, the weak caches and
    // the customer and operator objects with the original.
    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    //CHAT MESSAGE CONVERSION

    public static ChatRoomMessage newChatRoomMessageFromOldChatMessage(OldChatMessage oldChatMessage) {
        // Returns null for a missing message, an unknown type, AUDIO (which falls to the default
        // branch), an image whose bytes do not decode, and a text type whose text is null.
        if (oldChatMessage == null || oldChatMessage.getDataType() == null) {
            return null;
        }

        ChatMessage2 mutableMessage = null;
        switch(oldChatMessage.getDataType()) {
            case IMAGE: {
                Bitmap image = oldChatMessage.getImage();
                if (image != null) {
                    mutableMessage = ChatMessage2.createImageContent(image);
                }
                break;
            }

            case LEGACY_LINK:
            case LEGACY_TEXT:
            case TEXT: {
                String text = oldChatMessage.getText();
                if (text != null) {
                    mutableMessage = ChatMessage2.createTextContent(text);
                }

                if (mutableMessage != null) {
                    OldChatMessageTranslation oldTranslation = oldChatMessage.getTranslation();
                    if (oldTranslation != null) {
                        // The translation's language codes are parsed into LanguageTag values; the
                        // translated text is copied as is.
                        final LanguageTag textLanguage =
                                LanguageTag.parse(oldTranslation.getFrom());
                        final String translatedText = oldTranslation.getText();
                        final LanguageTag translatedTextLanguage =
                                LanguageTag.parse(oldTranslation.getTo());

                        mutableMessage.setTranslationFrom(textLanguage);
                        mutableMessage.setTranslatedText(translatedText);
                        mutableMessage.setTranslationTo(translatedTextLanguage);
                    }
                }
                break;
            }

            default: {
                break;
            }
        }

        if (mutableMessage != null) {
            mutableMessage.setDate(oldChatMessage.getDate());
            // Direction precedence: isSent wins, so a message with a null sender is OUTGOING even
            // when it is marked as from another operator. Otherwise sentFromOtherOperator chooses
            // INCOMING_FROM_EXPERT over INCOMING_FROM_CUSTOMER.
            mutableMessage.setDirection(oldChatMessage.isSent() ?
                    ChatDirection.OUTGOING : oldChatMessage.isSentFromOtherOperator() ?
                    ChatDirection.INCOMING_FROM_EXPERT :
                    ChatDirection.INCOMING_FROM_CUSTOMER);
            // The state-update flag becomes the read flag. The recipient string is stored as the
            // company code, and the participant pair holds the company code and the user code.
            mutableMessage.setRead(oldChatMessage.getShouldUpdateStateOnServer());
            mutableMessage.setCompanyCode(oldChatMessage.getRecipient());
            mutableMessage.setParticipant(
                    new StringPair(oldChatMessage.getCompanyCode(), oldChatMessage.getUserCode()));
            mutableMessage.setSenderName(oldChatMessage.getSender());
            // A null old state maps to NOT_SENT here, because the status switch cannot take null.
            mutableMessage.setState(oldChatMessage.getState() != null
                    ? chatRoomMessageStatusFromOldChatMessageState(oldChatMessage.getState())
                    : MessageStatus.NOT_SENT);
            mutableMessage.setChatMsgId(oldChatMessage.getUniqueID());
        }

        return mutableMessage;
    }

    // A null list gives null. Messages that cannot be converted are dropped, so the result may be
    // shorter than the input but keeps its order.
    public static List<ChatRoomMessage> newChatRoomMessagesFromOldChatMessages(List<OldChatMessage> oldChatMessages) {
        if (oldChatMessages == null) {
            return null;
        }

        List<ChatRoomMessage> chatRoomMessages = new ArrayList<>(oldChatMessages.size());
        for (OldChatMessage oldChatMessage : oldChatMessages) {
            ChatRoomMessage chatRoomMessage = newChatRoomMessageFromOldChatMessage(oldChatMessage);
            if (chatRoomMessage != null) {
                chatRoomMessages.add(chatRoomMessage);
            }
        }

        return chatRoomMessages;
    }

    // Only the image type and the three text types convert; any other type returns null.
    public static OldChatMessage newOldChatMessageFromChatRoomMessage(
            ChatRoomMessage chatRoomMessage, boolean mayHaveBeenSentByOtherOperator) {
        if (chatRoomMessage == null) {
            return null;
        }

        Type type;
        boolean textType = false;
        switch (chatRoomMessage.getType()) {
            case IMAGE: {
                type = Type.IMAGE;
                break;
            }

            case LEGACY_LINK: {
                type = Type.LEGACY_LINK;
                textType = true;
                break;
            }

            case LEGACY_TEXT: {
                type = Type.LEGACY_TEXT;
                textType = true;
                break;
            }

            case TEXT: {
                type = Type.TEXT;
                textType = true;
                break;
            }

            default: {
                return null;
            }
        }

        // The room message's sender pair supplies the company code (first) and the user code
        // (second).
        StringPair roomID = chatRoomMessage.getSender();
        final String companyCode = roomID.first;
        byte[] data = newOldChatMessageDataFromChatRoomMessage(chatRoomMessage);
        Date date = chatRoomMessage.getDate();
        String uniqueID = chatRoomMessage.getClientId();
        // The sender name becomes the recipient and the sender avatar becomes the sender. Through
        // the constructor, a null or empty avatar marks the result as sent, and a null or empty
        // sender name marks it as received.
        String recipient = chatRoomMessage.getSenderName();
        String sender = chatRoomMessage.getSenderAvatar();
        State state = oldChatMessageStateFromChatRoomMessageStatus(chatRoomMessage.getStatus());
        String userCode = roomID.second;

        OldChatMessageTranslation translation =null;
        if (textType) {
            LanguageTag textLanguage = chatRoomMessage.getTranslationFrom();
            String translatedText = chatRoomMessage.getTranslationText();
            LanguageTag translatedLanguage =
                    chatRoomMessage.getTranslationTo();
            // A translation is built only when the source language, translated text and target
            // language are all present; the language tags are stored in string form.
            if (textLanguage != null && translatedText != null
                    && translatedLanguage != null) {
                translation = new OldChatMessageTranslation(textLanguage.toString(),
                                translatedLanguage.toString(), translatedText);
            }
        }

        OldChatMessage chatMessage =
                new OldChatMessage(uniqueID, type, data, recipient, sender, date, companyCode,
                        userCode, state);

        // Expert-direction messages count as from another operator only when the caller allows it;
        // isFlagged carries over as the state-update flag.
        chatMessage.setSentFromOtherOperator(mayHaveBeenSentByOtherOperator && chatRoomMessage.getDirection() == ChatDirection.INCOMING_FROM_EXPERT);
        chatMessage.setShouldUpdateStateOnServer(chatRoomMessage.isFlagged());

        // For TEXT messages setTranslation merges the translation into the payload built from the
        // room message, keeping its text and link.
        if (textType) {
            chatMessage.setTranslation(translation);
        }

        return chatMessage;
    }

    private static byte[] newOldChatMessageDataFromChatRoomMessage(ChatRoomMessage chatRoomMessage) {
        byte[] data = null;

        // When the room message has a link range, a TEXT-style JSON payload is built from its
        // text, range and URI; for example, a link owner at location 6 with length 12 becomes
        // Range(6, 12). Without a range, the room message's own bytes are used unchanged.
        UriKey link = chatRoomMessage.getRange();
        if (link != null) {
            OldChatMessageTextData textData = new OldChatMessageTextData();
            textData.setText(chatRoomMessage.getText());
            textData.setRange(new Range(link.owner.location, link.owner.length));
            textData.setUri(link.uri);
            data = GSON.toJson(textData).getBytes(StandardCharsets.UTF_8);
        }

        if (data == null) {
            data = chatRoomMessage.getData();
        }

        return data;
    }

    // Mirrors the other list conversion: a null list gives null, and unconvertible entries are
    // dropped while order is kept.
    public static List<OldChatMessage> newOldChatMessagesFromChatRoomMessages(List<ChatRoomMessage> chatRoomMessages, boolean mayHaveBeenSentByOtherOperator) {
        if (chatRoomMessages == null) {
            return null;
        }

        List<OldChatMessage> oldChatMessages = new ArrayList<>(chatRoomMessages.size());
        for (ChatRoomMessage chatRoomMessage : chatRoomMessages) {
            OldChatMessage oldChatMessage =
                    newOldChatMessageFromChatRoomMessage(chatRoomMessage, mayHaveBeenSentByOtherOperator);
            if (oldChatMessage != null) {
                oldChatMessages.add(oldChatMessage);
            }
        }

        return oldChatMessages;
    }

    // NOT_SENT and any state without a case keep the NOT_SENT default. A null argument makes the
    // enum switch throw NullPointerException, which is why the caller checks for null first.
    public static MessageStatus chatRoomMessageStatusFromOldChatMessageState(State oldState) {
        MessageStatus status = MessageStatus.NOT_SENT;

        switch(oldState) {
            case DOUBLE_VIEWED:
                status = MessageStatus.DOUBLE_VIEWED;
                break;

            case FAILED:
                status = MessageStatus.FAILED;
                break;

            case SENT:
                status = MessageStatus.SENT;
                break;

            case SERVER:
                status = MessageStatus.SERVER;
                break;

            case VIEWED:
                status = MessageStatus.VIEWED;
                break;
        }

        return status;
    }

    // Inverse mapping. NOT_SENT and any status without a matching case fall back to NOT_SENT.
    public static State oldChatMessageStateFromChatRoomMessageStatus(MessageStatus status) {
        State oldState = State.NOT_SENT;

        switch(status) {
            case DOUBLE_VIEWED:
                oldState = State.DOUBLE_VIEWED;
                break;

            case FAILED:
                oldState = State.FAILED;
                break;

            case SENT:
                oldState = State.SENT;
                break;

            case SERVER:
                oldState = State.SERVER;
                break;

            case VIEWED:
                oldState = State.VIEWED;
                break;
        }

        return oldState;
    }

	//Helper classes

    @JsonIgnoreProperties(ignoreUnknown = true)
    private static class Attachment {
        /**
         * Jackson binding for the attachment object; setData uses only the base64 thumbnail held
         * under thumb_img.
         */
        private String _thumb_img;

        @JsonGetter("thumb_img")
        public String getThumbImg() {
            return _thumb_img;
        }

        @JsonSetter("thumb_img")
        public void setThumbImg(String thumb_img) {
            _thumb_img = thumb_img;
        }
    }
}
