package com.dorvano.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Base64;

import com.jackfelle.jfkit.data.Strings;
import com.jackfelle.jfkit.utilities.Utilities;

import links.LinkPatterns;
import app.dispatch.Logger2;
import utils.DateFormatter;
import utils.JsonUtils;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.regex.Matcher;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Socket and HTTP payloads become messages here. Every parse method returns null after logging
 * when a required field is missing or cannot be decoded. The one exception is the early
 * company-code check in parseExpertSocketMessage, which returns null without logging.
 */
public class ChatMessage2 extends ChatRoomMessage
{
    /**
     * This value is both the log tag and the result of getTypeName, so changing it changes
     * both.
     */
    private static final String TAG = "ChatRoomMutableMessage";

    public static final Parcelable.Creator<ChatMessage2> CREATOR = new ParcelCreatorFactory(11);

    /** Creates new empty message of the given type. */
    public ChatMessage2(byte[] data, MessageType type)
    {
        final Date now = new Date();
        this.data = data;
        this.date = now;
        // The field named direction holds the ChatDirection and the field named status holds the
        // MessageStatus. setDirection and setState below follow the same pairing.
        this.direction = ChatDirection.OUTGOING;
        this.senderName = "";
        this.sender = StringPair.EMPTY;
        this.senderAvatar = "";
        this.status = MessageStatus.CREATED;
        this.type = type;
        // The client id comes from the creation time. Parsers overwrite it through setChatMsgId,
        // but WRITING messages keep this generated value.
        this.clientId = ChatRoomMessage.buildClientId(now);
    }

    /** Parse customer network socket message to display it. */
    public static ChatMessage2 parseExpertSocketMessage (String expertCompanyCode, JSONObject jsonData)
    {
        // Calling isEmpty on a null code throws NullPointerException instead of returning null.
        if (expertCompanyCode.isEmpty())
        { // Missing company code.
            return null;
        }

        // company_code and sender are top-level fields, while type, date and text sit inside
        // 'msg', which is itself a JSON string that has to be parsed.
        final String companyCode = JsonUtils.getString(jsonData, "company_code", null);
        if (TextUtils.isEmpty(companyCode))
        {
            logCustomerSocketError("missing 'company_code'");
            return null;
        }

        final JSONObject msg = JsonUtils.parseObject(JsonUtils.getString(jsonData, "msg", null));
        if (msg == null)
        {
            logCustomerSocketError("missing 'msg'");
            return null;
        }

        final String type = JsonUtils.getString(msg, "type", null);
        if (TextUtils.isEmpty(type))
        {
            logCustomerSocketError("missing 'type'");
            return null;
        }
        final String date = JsonUtils.getString(msg, "date", null);
        if (TextUtils.isEmpty(date))
        {
            logCustomerSocketError("missing 'date'");
            return null;
        }
        final String sender = JsonUtils.getString(jsonData, "sender", null);
        if (TextUtils.isEmpty(sender))
        {
            logCustomerSocketError("missing 'sender'");
            return null;
        }

        // All required-field checks run before the type and date are parsed, so a payload with
        // both problems is reported as missing a field.
        final MessageType messageType = MessageType.parse(type);
        if (messageType == null)
        {
            final String error = "unsupported 'type'";
            final String errorDetails = String.format(Locale.US, "[type = '%s']", type);
            logCustomerSocketErrorWithDetail(error, errorDetails);
            return null;
        }

        final Date dateObj = DateFormatter.parse(date);
        if (dateObj == null)
        {
            final String error = "unsupported 'date' format";
            final String errorDetails = String.format(Locale.US, "[date = '%s']", date);
            logCustomerSocketErrorWithDetail(error, errorDetails);
            return null;
        }

        // If sender is not a JSON object, senderName stays null and senderDisplay stays null, so
        // the message is rejected below.
        final JSONObject senderObj = JsonUtils.parseObject(sender);
        final String senderName = (senderObj == null) ? null : Strings.e
        (
            JsonUtils.getString(senderObj, "firstname", null),
            JsonUtils.getString(senderObj, "lastname", null)
        );
        // The email is read only when the sender parsed and the first/last name combination gave
        // null.
        final String senderDisplay = (senderName != null || senderObj == null)
            ? senderName
            : JsonUtils.getString(senderObj, "email", null);
        if (TextUtils.isEmpty(senderDisplay))
        { // Unsupported sender
            final String error = "unsupported 'sender'";
            final String errorDetails = String.format(Locale.US, "[sender = '%s']", sender);
            logCustomerSocketErrorWithDetail(error, errorDetails);
            return null;
        }

        final ChatMessage2 message = parseSocketContent(messageType, msg, jsonData, true);
        if (message == null)
        {
            return null;
        }
        message.setDate(dateObj);
        message.setDirection(ChatDirection.INCOMING_FROM_EXPERT);
        // The participant pair is (company code from the payload, the expert's own company code).
        // The expert socket and HTTP parsers build it differently.
        message.setParticipant(new StringPair(companyCode, expertCompanyCode));
        message.setSenderName(senderDisplay);
        message.setState(MessageStatus.RECEIVED);

        return message;
    }

    /** Parse expert network socket message to display it. */
    public static ChatMessage2 parseSocketMessage (String companyCode, JSONObject jsonData)
    {
        // Unlike the customer socket parser, this one logs the missing company code.
        if (companyCode.isEmpty())
        { // Missing company code.
            logExpertSocketError("missing company code");
            return null;
        }

        final JSONObject msg = JsonUtils.parseObject(JsonUtils.getString(jsonData, "msg", null));
        if (msg == null)
        {
            logExpertSocketError("missing 'msg'");
            return null;
        }

        final String type = JsonUtils.getString(msg, "type", null);
        if (TextUtils.isEmpty(type))
        {
            logExpertSocketError("missing 'type'");
            return null;
        }
        final String date = JsonUtils.getString(msg, "date", null);
        if (TextUtils.isEmpty(date))
        {
            logExpertSocketError("missing 'date'");
            return null;
        }
        final String sender = JsonUtils.getString(jsonData, "sender", null);
        if (TextUtils.isEmpty(sender))
        {
            logExpertSocketError("missing 'sender'");
            return null;
        }

        final MessageType messageType = MessageType.parse(type);
        if (messageType == null)
        {
            final String error = "unsupported 'type'";
            final String errorDetails = String.format(Locale.US, "[type = '%s']", type);
            logExpertSocketErrorWithDetail(error, errorDetails);
            return null;
        }

        final Date dateObj = DateFormatter.parse(date);
        if (dateObj == null)
        {
            final String error = "unsupported 'date' format";
            final String errorDetails = String.format(Locale.US, "[date = '%s']", date);
            logExpertSocketErrorWithDetail(error, errorDetails);
            return null;
        }

        // The sender must be a JSON object with a username even for operator messages, because the
        // username becomes the participant below.
        final JSONObject senderObj = JsonUtils.parseObject(sender);
        if (senderObj == null)
        {
            final String error = "sender data corrupted";
            final String errorDetails = String.format(Locale.US, "[sender = '%s']", sender);
            logExpertSocketErrorWithDetail(error, errorDetails);
            return null;
        }

        final String senderUsername = JsonUtils.getString(senderObj, "username", null);
        if (TextUtils.isEmpty(senderUsername))
        { // Unsupported sender
            final String error = "missing sender 'username'";
            final String errorDetails = String.format(Locale.US, "[sender = '%s']", sender);
            logExpertSocketErrorWithDetail(error, errorDetails);
            return null;
        }

        final ChatMessage2 message = parseSocketContent(messageType, msg, jsonData, false);
        if (message == null)
        {
            return null;
        }
        // from_oper decides who sent the message. An operator message takes its display name from
        // the 'operator' JSON string, and a customer message takes it from the sender.
        if (JsonUtils.getBoolean("from_oper", msg))
        { // expert
            message.setDirection(ChatDirection.INCOMING_FROM_EXPERT);

            final String operStr = JsonUtils.getString(msg, "operator", null);
            if (TextUtils.isEmpty(operStr))
            {
                logExpertSocketError("missing 'operator'");
                return null;
            }
            final JSONObject operObj = JsonUtils.parseObject(operStr);
            if (operObj == null)
            {
                final String error = "operator data corrupted";
                final String errorDetails = String.format(Locale.US, "[operator = '%s']", operStr);
                logExpertSocketErrorWithDetail(error, errorDetails);
                return null;
            }

            final String operName = Strings.e
            (
                JsonUtils.getString(operObj, "firstname", null),
                JsonUtils.getString(operObj, "lastname", null)
            );
            // The email fallback is used only when the name combination gives null. If it is also
            // missing or empty, the message is rejected.
            final String operDisplay = (operName != null) ?
                operName : JsonUtils.getString(operObj, "email", null);
            if (TextUtils.isEmpty(operDisplay))
            { // Unsupported operator
                final String error = "unsupported 'operator'";
                final String errorDetails = String.format(Locale.US, "[operator = '%s']", operStr);
                logExpertSocketErrorWithDetail(error, errorDetails);
                return null;
            }

            message.setSenderName(operDisplay); // An expert's name, who sent the message.
        }
        else
        { // customer
            message.setDirection(ChatDirection.INCOMING_FROM_CUSTOMER);

            final String senderName = Strings.e
            (
                JsonUtils.getString(senderObj, "firstname", null),
                JsonUtils.getString(senderObj, "lastname", null)
            );
            // senderUsername is already known to be non-empty, so this check can only fail when
            // the name combination returns an empty, non-null string.
            final String senderDisplay = (senderName != null) ? senderName : senderUsername;
            if (TextUtils.isEmpty(senderDisplay))
            { // Unsupported sender
                final String error = "unsupported 'sender'";
                final String errorDetails = String.format(Locale.US, "[sender = '%s']", sender);
                logExpertSocketErrorWithDetail(error, errorDetails);
                return null;
            }

            message.setSenderName(senderDisplay); // A customer's name, who sent the message.
        }

        message.setDate(dateObj);
        // The participant pair is (the given company code, the sender's username), whichever
        // branch set the name.
        message.setParticipant(new StringPair(companyCode, senderUsername));
        // Socket messages are always marked RECEIVED, whereas HTTP messages take their state from
        // the payload.
        message.setState(MessageStatus.RECEIVED);

        return message;
    }

    /**
     * The content of a socket message by its type, with its server id and quote. Both socket
     * parsers use it; customer picks the log of the customer socket and counts an empty thumbnail
     * as missing. Null when the content can't be read.
     */
    private static ChatMessage2 parseSocketContent (MessageType messageType, JSONObject msg, JSONObject jsonData, boolean customer)
    {
        final ChatMessage2 message;
        switch (messageType)
        {
            case IMAGE:
            {
                final String thumb = JsonUtils.getString(msg, "imagethumb", null);
                // The customer socket counts an empty thumbnail as missing. The expert socket and
                // HTTP parsers only reject null, so an empty value reaches the decoder there.
                if (customer ? TextUtils.isEmpty(thumb) : thumb == null)
                {
                    logSocketError(customer, "missing 'imagethumb'", "");
                    return null;
                }
                // Flag 0 is Base64.DEFAULT. Malformed Base64 throws IllegalArgumentException
                // rather than returning null, and that exception is caught here.
                byte[] imageData;
                try { imageData = Base64.decode(thumb, 0); }
                catch (IllegalArgumentException e) { imageData = null; }
                // decodeByteArray returns null for bytes it cannot read as an image, which is
                // reported as corrupted data.
                final Bitmap imageThumb = (imageData == null) ? null
                    : BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
                if (imageThumb == null)
                {
                    final String error = "image data is corrupted";
                    final String errorDetails = String.format(Locale.US, "[data = '%s']", thumb);
                    logSocketError(customer, error, errorDetails);
                    return null;
                }
                message = ChatMessage2.createImageContent(imageThumb);
                break;
            }
            case LEGACY_TEXT: // "Text", what the app and server send, reads as TEXT
            case TEXT:
            {
                final String text = JsonUtils.getString(msg, "text", null);
                if (TextUtils.isEmpty(text))
                {
                    logSocketError(customer, "missing 'text'", "");
                    return null;
                }

                message = ChatMessage2.createTextContent(text);

                // The translation fields are applied one at a time. Each setter rewrites the
                // stored JSON data, and an absent key passes null, which removes that field.
                final JSONObject translation = JsonUtils.getObject("translation", msg);
                if (translation != null)
                {
                    message.setTranslationFrom(LanguageTag.parse(JsonUtils.getString(translation, "from", null)));
                    message.setTranslatedText(JsonUtils.getString(translation, "text", null));
                    message.setTranslationTo(LanguageTag.parse(JsonUtils.getString(translation, "to", null)));
                }

                break;
            }
            case WORKFLOW:
            {
                final JSONObject workflowJson = JsonUtils.getObject("workflow", msg);
                if (workflowJson == null)
                {
                    logSocketError(customer, "missing 'workflow'", "");
                    return null;
                }

                final Workflow workflow = Workflow.fromJson(workflowJson);
                if (workflow == null)
                {
                    final String error = "workflow data is corrupted";
                    final String errorDetails = String.format(Locale.US, "[data = '%s']",
                        workflowJson.toString());
                    logSocketError(customer, error, errorDetails);
                    return null;
                }

                message = ChatMessage2.createWorkflowContent(workflow);
                break;
            }
            case WORKFLOW_EXECUTION:
            {
                final JSONObject workflowExecutionJson = JsonUtils.getObject("workflow_execution",
                    msg);
                if (workflowExecutionJson == null)
                {
                    logSocketError(customer, "missing 'workflow_execution'", "");
                    return null;
                }

                final WorkflowExecution workflowExecution = WorkflowExecution.fromJson(
                    workflowExecutionJson);
                message = ChatMessage2.createWorkflowExecutionContent(workflowExecution);
                break;
            }
            case WRITING:
            {
                // The typing indicator carries no content bytes and needs no chatmsgid or quote
                // id.
                message = new ChatMessage2(new byte[0], MessageType.WRITING);
                break;
            }
            default:
            {
                final String error = "unexpected 'contentType'";
                final String errorDetails = String.format(Locale.US, "[contentType = '%s']",
                    messageType);
                logSocketError(customer, error, errorDetails);
                return null;
            }
        }

        // This runs after content creation so the server id replaces the generated client id.
        if (messageType != MessageType.WRITING)
        {
            final String chatMsgId = JsonUtils.getString(jsonData, "chatmsgid", null);
            if (TextUtils.isEmpty(chatMsgId))
            {
                logSocketError(customer, "missing 'chatmsgid'", "");
                return null;
            }

            message.setChatMsgId(chatMsgId);
            message.setQuoteId(JsonUtils.getString(msg, "quoteid", null));
        }

        return message;
    }

    private static void logSocketError (boolean customer, String error, String errorDetails)
    {
        if (customer)
        {
            logCustomerSocketErrorWithDetail(error, errorDetails);
        }
        else
        {
            logExpertSocketErrorWithDetail(error, errorDetails);
        }
    }

    /** Parse network HTTP message to display it. */
    public static ChatMessage2 parseHttpMessage (JSONObject jsonData, String companyCode,
        String currentExpertEmail)
    {
        // In this parser, fields sit directly on jsonData rather than inside a nested 'msg'
        // string. The server id comes from '_id'.
        if (companyCode.isEmpty())
        { // Missing company code.
            logHttpError("missing company code");
            return null;
        }

        final String uniqueID = JsonUtils.getString(jsonData, "_id", null);
        if (TextUtils.isEmpty(uniqueID))
        {
            logHttpError("missing '_id'");
            return null;
        }

        final String type = JsonUtils.getString(jsonData, "type", null);
        if (TextUtils.isEmpty(type))
        {
            logHttpError("missing 'type'");
            return null;
        }

        final String date = JsonUtils.getString(jsonData, "date", null);
        if (TextUtils.isEmpty(date))
        {
            logHttpError("missing 'date'");
            return null;
        }

        final String state = JsonUtils.getString(jsonData, "state", null);
        if (TextUtils.isEmpty(state))
        {
            logHttpError("missing 'state'");
            return null;
        }

        final JSONObject customerJson = JsonUtils.getObject("customer", jsonData);
        if (customerJson == null)
        {
            logHttpError("missing 'customer'");
            return null;
        }

        final MessageType messageType = MessageType.parse(type);
        if (messageType == null)
        {
            final String error = "unsupported 'type'";
            final String errorDetails = String.format(Locale.US, "[type = '%s']", type);
            logHttpErrorWithDetail(error, errorDetails);
            return null;
        }

        final MessageStatus messageState = MessageStatus.parse(state);
        if (messageState == null)
        {
            final String error = "unsupported 'state'";
            final String errorDetails = String.format(Locale.US, "[state = '%s']", state);
            logHttpErrorWithDetail(error, errorDetails);
            return null;
        }

        // The customer's sticky code is required for every message, because it forms the
        // participant pair and is the sender name for customer messages.
        final String stickyCode = JsonUtils.getString(customerJson, "sticky_code", null);
        if (TextUtils.isEmpty(stickyCode))
        {
            logHttpError("missing customer 'sticky_code'");
            return null;
        }

        final Date dateObj = DateFormatter.parse(date);
        if (dateObj == null)
        {
            final String error = "unsupported 'date' format";
            final String errorDetails = String.format(Locale.US, "[date = '%s']", date);
            logHttpErrorWithDetail(error, errorDetails);
            return null;
        }

        final ChatMessage2 message;
        // There is no WRITING case here, so a typing indicator arriving over HTTP falls to the
        // default branch and is rejected.
        switch (messageType)
        {
            case IMAGE:
            {
                final JSONObject imageObj = JsonUtils.getObject("attachment", jsonData);
                if (imageObj == null)
                {
                    logHttpError("missing 'attachment'");
                    return null;
                }

                final String thumb = JsonUtils.getString(imageObj, "thumb_img", null);
                // Only null is rejected here, so an empty 'thumb_img' goes on to the decoder and
                // is reported as corrupted.
                if (thumb == null)
                {
                    logHttpError("missing image 'thumb_img'");
                    return null;
                }
                byte[] imageData;
                try { imageData = Base64.decode(thumb, 0); }
                catch (IllegalArgumentException e) { imageData = null; }
                final Bitmap imageThumb = (imageData == null) ? null
                    : BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
                if (imageThumb == null)
                {
                    final String error = "image data is corrupted";
                    final String errorDetails = String.format(Locale.US, "[data = '%s']", thumb);
                    logHttpErrorWithDetail(error, errorDetails);
                    return null;
                }

                message = ChatMessage2.createImageContent(imageThumb);
                break;
            }
            case LEGACY_TEXT:
            case TEXT:
            {
                final String text = JsonUtils.getString(jsonData, "text", null);
                if (TextUtils.isEmpty(text))
                {
                    logHttpError("missing 'text'");
                    return null;
                }

                message = ChatMessage2.createTextContent(text);

                final JSONObject translation = JsonUtils.getObject("translation", jsonData);
                if (translation != null)
                {
                    message.setTranslationFrom(LanguageTag.parse(JsonUtils.getString(translation, "from", null)));
                    message.setTranslatedText(JsonUtils.getString(translation, "text", null));
                    message.setTranslationTo(LanguageTag.parse(JsonUtils.getString(translation, "to", null)));
                }

                break;
            }
            case WORKFLOW:
            {
                final JSONObject workflowJson = JsonUtils.getObject("workflow", jsonData);
                if (workflowJson == null)
                {
                    logHttpError("missing 'workflow'");
                    return null;
                }

                final Workflow workflow = Workflow.fromJson(workflowJson);
                if (workflow == null)
                {
                    final String error = "workflow data is corrupted";
                    final String errorDetails = String.format(Locale.US, "[data = '%s']",
                        workflowJson.toString());
                    logHttpErrorWithDetail(error, errorDetails);
                    return null;
                }

                message = ChatMessage2.createWorkflowContent(workflow);
                break;
            }
            case WORKFLOW_EXECUTION:
            {
                final JSONObject workflowExecutionJson = JsonUtils.getObject("workflow_execution",
                    jsonData);
                if (workflowExecutionJson == null)
                {
                    logHttpError("missing 'workflow_execution'");
                    return null;
                }

                final WorkflowExecution workflowExecution = WorkflowExecution.fromJson(
                    workflowExecutionJson);
                message = ChatMessage2.createWorkflowExecutionContent(workflowExecution);
                break;
            }
            default:
            {
                final String error = "unexpected 'contentType'";
                final String errorDetails = String.format(Locale.US, "[contentType = '%s']",
                    messageType);
                logHttpErrorWithDetail(error, errorDetails);
                return null;
            }
        }

        if (JsonUtils.getBoolean("from_oper", jsonData))
        { // expert
            final JSONObject operatorJson = JsonUtils.getObject("operator", jsonData);
            if (operatorJson == null)
            {
                logHttpError("missing 'operator'");
                return null;
            }

            final String expertEmail = JsonUtils.getString(operatorJson, "email", null);
            if (TextUtils.isEmpty(expertEmail))
            {
                logHttpError("missing expert 'email'");
                return null;
            }
            // HTTP operator names use 'first_name'/'last_name', while the socket payloads use
            // 'firstname'/'lastname'.
            final String expertName = Strings.e
            (
                JsonUtils.getString(operatorJson, "first_name", null),
                JsonUtils.getString(operatorJson, "last_name", null)
            );
            // expertEmail is already known to be non-empty, so the isEmpty check below only fails
            // when the name combination returns an empty, non-null string.
            final String expertDisplay = (expertName != null) ?
                expertName : JsonUtils.getString(operatorJson, "email", null);
            if (TextUtils.isEmpty(expertDisplay))
            { // Unsupported operator.
                final String error = "unsupported 'operator'";
                final String errorDetails = String.format(Locale.US, "[operator = '%s']",
                    operatorJson.toString());
                logHttpErrorWithDetail(error, errorDetails);
                return null;
            }

            // An operator message is OUTGOING only when its email equals the signed-in expert's
            // email. With no current expert, every operator message is incoming.
            message.setDirection((currentExpertEmail == null) || !expertEmail.equals(currentExpertEmail)
                ? ChatDirection.INCOMING_FROM_EXPERT
                : ChatDirection.OUTGOING);
            // setCompanyCode stores into the senderName field and setSenderName stores into
            // senderAvatar. Both are set here.
            message.setCompanyCode(stickyCode); // The customer's sticky code.
            message.setSenderName(expertDisplay); // An expert's name, who sent the message.
        }
        else
        { // customer
            // With no current expert email the viewer is the customer, so the customer's own
            // messages are OUTGOING.
            message.setDirection(currentExpertEmail == null
                ? ChatDirection.OUTGOING
                : ChatDirection.INCOMING_FROM_CUSTOMER);
            message.setCompanyCode(companyCode); // A company code.
            message.setSenderName(stickyCode); // The customer who sent the message.
        }

        message.setDate(dateObj);
        message.setQuoteId(JsonUtils.getString(jsonData, "quoteid", null));
        message.setParticipant(new StringPair(companyCode, stickyCode));
        message.setState(messageState);
        // The server '_id' replaces the generated client id.
        message.setChatMsgId(uniqueID);

        return message;
    }

    public static void logCustomerSocketError (String error)
    {
        // An empty detail leaves a trailing ". " that trim() removes. For example, "missing
        // 'type'" is logged as "Failed to decode customer network socket data: missing 'type'.".
        logCustomerSocketErrorWithDetail(error, "");
    }
    public static void logCustomerSocketErrorWithDetail (String error, String errorDetails)
    {
        Logger2.logError(TAG, String.format(Locale.US,
            "Failed to decode customer network socket data: %s. %s",
            error, errorDetails).trim());
    }

    public static void logExpertSocketError (String error)
    {
        logExpertSocketErrorWithDetail(error, "");
    }
    public static void logExpertSocketErrorWithDetail (String error, String errorDetails)
    {
        Logger2.logError(TAG, String.format(Locale.US,
            "Failed to decode expert network socket data: %s. %s",
            error, errorDetails).trim());
    }

    public static void logHttpError (String error)
    {
        logHttpErrorWithDetail(error, "");
    }
    public static void logHttpErrorWithDetail (String error, String errorDetails)
    {
        Logger2.logError(TAG, String.format(Locale.US,
            "Failed to decode network HTTP data: %s. %s",
            error, errorDetails).trim());
    }

    /** Create image message. */
    public static ChatMessage2 createImageContent(Bitmap image)
    {
        final ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect on the output.
        image.compress(Bitmap.CompressFormat.PNG, 100, stream);

        final ChatMessage2 message = new ChatMessage2(stream.toByteArray(),
            MessageType.IMAGE);
        message.cachedBitmap = Utilities.weakWrapObject(image);

        return message;
    }

    /** Create text message with given text. */
    public static ChatMessage2 createTextContent(String text)
    {
        byte[] data;
        try
        {
            final JSONObject data_dict = new JSONObject();
            data_dict.put("text", text);

            // Looks for the first link inside the text.
            final UriKey uriKey;
            Matcher matcher;
            // The emptiness check keeps a null text away from the matcher.
            if ((!TextUtils.isEmpty(text)) && (
                matcher = LinkPatterns.LINK_PATTERN.matcher(text)).find())
            {
                final int foundPosition = matcher.start();
                final int foundLength = matcher.end() - foundPosition;

                final Uri foundUri = Uri.parse(matcher.group());
                final TextRange foundRange = new TextRange(foundPosition, foundLength);

                uriKey = new UriKey(foundUri, foundRange);
            }
            else
            {
                uriKey = null;
            }

            // With no link, the data holds only "text". With a null text even that key is absent,
            // because org.json removes a key that is put with a null value.
            if (uriKey != null)
            {
                JSONObject rangeObj = null;
                try
                {
                    final TextRange range = uriKey.owner;

                    final JSONObject rangeJson = new JSONObject();
                    rangeJson.put("location", range.location);
                    rangeJson.put("length", range.length);
                    rangeObj = rangeJson;
                }
                catch (JSONException jsonException)
                {
                    Logger2.logError("JSON", "Failed to prepare new JSON object.");
                }

                // If building the range failed, rangeObj is null and put removes "range", so "uri"
                // is stored without it.
                data_dict.put("range", rangeObj);
                data_dict.put("uri", uriKey.uri.toString());
            }

            data = data_dict.toString().getBytes(StandardCharsets.UTF_8);
        }
        catch (JSONException jsonException)
        {
            Logger2.logError(TAG, "Failed to create text content.");
            // If the JSON cannot be built, the message has empty data but still caches the text.
            data = new byte[0];
        }

        final ChatMessage2 message = new ChatMessage2(data, MessageType.TEXT);
        message.cachedText = Utilities.weakWrapObject(text);

        return message;
    }

    /** Create workflow execution message. */
    public static ChatMessage2 createWorkflowExecutionContent(WorkflowExecution workflowExecution)
    {
        JSONObject jsonObject;
        try
        {
            jsonObject = new JSONObject();
            jsonObject.put("workflowExecutionID", workflowExecution.executionId);
            jsonObject.put("workflowExecutionIsSubmitted", workflowExecution.isSubmitted);
            jsonObject.put("workflowExecutionWorkflow", workflowExecution.workflow.toJson());
        }
        catch (JSONException jsonException)
        {
            Logger2.logError("JSON", "Failed to prepare new JSON object.");
            jsonObject = null;
        }

        // If serialization failed, the data becomes "{}" rather than being left empty.
        final byte[] data = (jsonObject == null ? new JSONObject() : jsonObject).toString().getBytes(StandardCharsets.UTF_8);
        final ChatMessage2 message = new ChatMessage2(data == null ? new byte[0] : data,
            MessageType.WORKFLOW_EXECUTION);
        message.cachedWorkflowExecution = Utilities.weakWrapObject(workflowExecution);

        return message;
    }

    /** Create workflow message. */
    public static ChatMessage2 createWorkflowContent(Workflow workflow)
    {
        final byte[] data = workflow.toJson().toString().getBytes(StandardCharsets.UTF_8);
        final ChatMessage2 message = new ChatMessage2(data == null ? new byte[0] : data,
            MessageType.WORKFLOW);
        message.cachedWorkflow = Utilities.weakWrapObject(workflow);

        return message;
    }

    @Override
    public final boolean equals (Object object)
    {
        // Both objects must be ChatMessage2 instances, and ChatRoomMessage's equality must also
        // hold.
        return ((object instanceof ChatMessage2) && super.equals(object));
    }

    public final ChatMessage2 copy()
    {
        try {
            return (ChatMessage2) clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    public final void setDate(Date date)
    {
        this.date = date;
    }
    public final void setDirection(ChatDirection direction)
    {
        this.direction = direction;
    }
    public final void setRead(boolean seen)
    {
        // setRead stores into the flagged field.
        this.flagged = seen;
    }
    public final void setQuoteId(String chatRoomId)
    {
        // setQuoteId stores into the chatRoomId field.
        this.chatRoomId = chatRoomId;
    }
    public final void setCompanyCode(String senderName)
    {
        this.senderName = senderName;
    }
    public final void setParticipant(StringPair sender)
    {
        this.sender = sender;
    }
    public final void setSenderName(String senderAvatar)
    {
        this.senderAvatar = senderAvatar;
    }
    public final void setState(MessageStatus status)
    {
        this.status = status;
    }
    public final void setTranslationFrom(LanguageTag languageTag)
    {
        // Only TEXT messages carry a translation. Setting the same value again is a no-op and
        // leaves the data untouched.
        if ((type != MessageType.TEXT) || Objects.equals(getTranslationFrom(), languageTag))
        { // Cannot change the language.
            return;
        }

        // The cached value changes only if the JSON data was rewritten successfully, so the cache
        // and the data stay in step.
        if (updateTranslationField("from", (languageTag == null) ? null : languageTag
            .toString(), "Failed to set text language."))
        {
            this.cachedTranslationFrom = Utilities.weakWrapObject(languageTag);
        }
    }
    public final void setTranslatedText(String string)
    {
        // Only TEXT messages carry a translation. Setting the same text again is a no-op.
        if ((type != MessageType.TEXT) || Objects.equals(getTranslationText(), string))
        { // Cannot change the text.
            return;
        }

        if (updateTranslationField("text", string, "Failed to set translated text."))
        {
            this.cachedTranslationText = Utilities.weakWrapObject(string);
        }
    }
    public final void setTranslationTo(LanguageTag languageTag)
    {
        // Only TEXT messages carry a translation. Setting the same language again is a no-op.
        if ((type != MessageType.TEXT) || Objects.equals(getTranslationTo(), languageTag))
        { // Cannot change the language.
            return;
        }

        if (updateTranslationField("to", (languageTag == null) ? null : languageTag
            .toString(), "Failed to set translated text language."))
        {
            this.cachedTranslationTo = Utilities.weakWrapObject(languageTag);
        }
    }

    @Override
    public final String getTypeName()
    {
        return TAG;
    }

    public final void setChatMsgId(String string)
    {
        // This overwrites the client id generated in the constructor, so the server id and client
        // id share the same field.
        this.clientId = string;
    }

    /**
     * Passing null removes the whole "translation" object. Returns false and leaves the data
     * unchanged when the current data is not JSON or the put fails.
     */
    public final boolean setTranslationJson (String error, JSONObject translation)
    {
        final JSONObject jsonObject = getJson();
        if (jsonObject == null)
        {
            return false;
        }

        if (translation == null)
        {
            jsonObject.remove("translation");
        }
        else
        {
            try
            {
                jsonObject.put("translation", translation);
            }
            catch (JSONException jsonException)
            {
                Logger2.logObjectError(this, error);
                return false;
            }
        }

        // The whole data payload is re-serialized as UTF-8 JSON after every translation change.
        this.data = jsonObject.toString().getBytes(StandardCharsets.UTF_8);
        return true;
    }

    /**
     * A non-null value creates the translation object if it is needed and sets the key. A null
     * value removes the key, and when that leaves the object empty, the translation is removed
     * entirely.
     */
    public final boolean updateTranslationField (String key, String value, String error)
    {
        if (value != null)
        { // Setting new value.
            JSONObject translation = JsonUtils.getObject("translation", getJson());
            if (translation == null)
            {
                translation = new JSONObject();
            }

            JsonUtils.putString(translation, key, value);
            return setTranslationJson(error, translation);
        }
        else
        { // Removing previous value.
            final JSONObject translation = JsonUtils.getObject("translation", getJson());
            if (translation == null)
            { // There is no translation to remove field.
                // Clearing a field when no translation exists reports false, so the caller leaves
                // its cache as it is.
                return false;
            }

            translation.remove(key);
            return setTranslationJson(error, (translation.length() == 0) ?
                null : translation);
        }
    }

    public ChatMessage2 (Parcel source)
    {
        // All parcel reading is done by ChatRoomMessage; this class adds no parcelled state of its
        // own.
        super(source);
    }
}
