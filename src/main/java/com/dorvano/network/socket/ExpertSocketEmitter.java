package com.dorvano.network.socket;

import android.text.TextUtils;

import com.dorvano.data.ChannelInvite;
import com.jackfelle.jfkit.data.Error;
import com.jackfelle.jfkit.utilities.Utilities;

import java.util.Collection;
import java.util.EnumSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.dorvano.network.errors.ErrorCode;
import com.dorvano.network.errors.ErrorFactory;
import utils.JsonUtils;

/**
 * Socket emitter for the expert side.
 */
public final class ExpertSocketEmitter extends SocketEmitter {

    public ExpertSocketEmitter(BaseSocketController controller) {
        super(controller);
    }

    // Users without an email are skipped.
    public static JSONArray toJsonUsers(Collection<ChannelInvite> chatChannelUsers) throws JSONException {
        JSONArray data = new JSONArray();

        JSONObject json;
        // Null entries and entries with a null or empty email add nothing. An empty or all-skipped
        // collection gives an empty array.
        for (ChannelInvite dc : chatChannelUsers) {
            if (dc != null) {
                String email = dc.getEmail();
                if (!TextUtils.isEmpty(email)) {
                    json = new JSONObject();
                    json.putOpt("email", email);
                    // Every kept entry has exactly two keys, "email" and "admin".
                    json.put("admin", dc.isAdmin());
                } else {
                    json = null;
                }
            } else {
                json = null;
            }
            if (json != null) {
                data.put(json);
            }
        }
        return data;
    }

    @Override
    public final String getName() {
        return "ExpertSocketEmitter";
    }

    @Override
    public final void handleResponse(SocketCommand type, ResultOperation operation, JSONObject object) {
        String uID;
        Error jsonError;

        // Only this message type gets special parsing here. Every other type goes to the base
        // handler.
        if (type == SocketCommand.EXPERT_CHAT_CHANNEL_SEND_MESSAGE) {

            if (object == null) {
                SocketEmitter.notifyResult(operation, null);
                return;
            }
            // A "chatmsgid" string wins even when an "error" object is also present. The error is
            // examined only when the id is missing.
            uID = JsonUtils.getString(object, "chatmsgid", null);

            if (uID != null) {
                SocketEmitter.notifyResult(operation, uID);
                return;
            }

            jsonError = ErrorParser.parseError(JsonUtils.getObject("error", object));
            if (jsonError != null) {
                SocketEmitter.notifyError(operation, jsonError);
                return;
            }

            // With neither an id nor a parsable error, the operation still succeeds with a null
            // result, the same as for a null object.
            SocketEmitter.notifyResult(operation, null);
            return;
        }

        super.handleResponse(type, operation, object);
    }


    @Override
    public final void onEvent(SocketManager company, SocketEvent type, SocketResult result) {
        Error error;
        String messageIdentifier;
        EnumSet requestTypes;

        // Together with messageIdentifier, these request types select which pending operations are
        // completed or failed.
        requestTypes = type.getCommands();
        // Whatever Utilities.b yields for the payload is attached as the cause in every failure
        // branch below. It is unused by the success branches.
        error = (Error) Utilities.b(Error.class, result.getData());
        messageIdentifier = result.getMsgId();

        switch (type) {

            case EXPERT_CHAT_CHANNEL_FETCH_COMPANY_EXPERTS_OK:
            case EXPERT_CHAT_CHANNEL_FETCH_INFO_OK:
            case EXPERT_CHAT_CHANNEL_FETCH_JOINED_CHANNELS_OK:
            case EXPERT_CHAT_CHANNEL_FETCH_MESSAGES_OK:
            case EXPERT_CHAT_CHANNEL_INVITE_OK:
            case EXPERT_CHAT_CHANNEL_JOIN_OK:
            case EXPERT_CHAT_CHANNEL_KICK_OK:
            case EXPERT_CHAT_CHANNEL_SEARCH_OK:
            case EXPERT_CHAT_CHANNEL_UPDATE_OK:
            case EXPERT_CHAT_ROOM_CUSTOMER_UPDATED:
            case CHAT_ROOM_TRANSLATION_SETTINGS_UPDATED:
            case EXPERT_CHAT_CHANNEL_CREATE_OK:
            case EXPERT_SIGN_IN_OK:
                // Data responses complete the matching operations with the raw payload.
                notifyOperations(requestTypes, messageIdentifier, result.getData());
                return;

            case EXPERT_CHAT_CHANNEL_DELETE_OK:
            case EXPERT_CHAT_CHANNEL_ENTER_OK:
            case EXPERT_CHAT_CHANNEL_EXIT_OK:
            case EXPERT_CHAT_CHANNEL_QUIT_OK:
            case EXPERT_CHAT_CHANNEL_RENAME_OK:
            case EXPERT_CHAT_ROOM_EXIT_DONE:
                // These types complete the matching operations with a null result, whatever data
                // the event carries.
                notifyOperations(requestTypes, messageIdentifier, null);

                return;
            case EXPERT_ASSISTANCE_MEETING_ERROR:
            case EXPERT_CHAT_CHANNEL_CREATE_FAILED:
            case EXPERT_CHAT_CHANNEL_DELETE_FAILED:
            case EXPERT_CHAT_CHANNEL_ENTER_FAILED:
            case EXPERT_CHAT_CHANNEL_EXIT_FAILED:
            case EXPERT_CHAT_CHANNEL_FETCH_COMPANY_EXPERTS_FAILED:
            case EXPERT_CHAT_CHANNEL_FETCH_INFO_FAILED:
            case EXPERT_CHAT_CHANNEL_FETCH_JOINED_CHANNELS_FAILED:
            case EXPERT_CHAT_CHANNEL_FETCH_MESSAGES_FAILED:
            case EXPERT_CHAT_CHANNEL_INVITE_FAILED:
            case EXPERT_CHAT_CHANNEL_JOIN_FAILED:
            case EXPERT_CHAT_CHANNEL_KICK_FAILED:
            case EXPERT_CHAT_CHANNEL_QUIT_FAILED:
            case EXPERT_CHAT_CHANNEL_RENAME_FAILED:
            case EXPERT_CHAT_CHANNEL_SEARCH_FAILED:
            case EXPERT_CHAT_CHANNEL_UPDATE_FAILED:

                // All sixteen generic error types collapse into one REQUEST_FAILED error with the
                // same message.
                failOperations(requestTypes, messageIdentifier, ErrorFactory.create(ErrorCode.REQUEST_FAILED, "Server error.", error));

                return;
            case EXPERT_ASSISTANCE_START_FAILED_CUSTOMER_INVALID:

                failOperations(requestTypes, messageIdentifier, ErrorFactory.create(ErrorCode.INVALID_CUSTOMER, "Customer invalid.", error));

                return;
            case EXPERT_ASSISTANCE_START_FAILED_LICENSE_INVALID:
                // This uses the same ErrorCode as the EXPERT_SIGN_IN_FAILED_LICENSE_INVALID branch below but has its own
                // message. Callers that need to tell them apart must read the message.
                failOperations(requestTypes, messageIdentifier, ErrorFactory.create(ErrorCode.INVALID_LICENSE, "No license for assistance.", error));

                return;
            case EXPERT_SIGN_IN_FAILED_WAITING_VALIDATION:

                failOperations(requestTypes, messageIdentifier, ErrorFactory.create(ErrorCode.WAITING_VALIDATION, "Waiting validation.", error));


                return;
            case EXPERT_SIGN_IN_FAILED_WRONG_DEVICE_LICENSE:
                failOperations(requestTypes, messageIdentifier, ErrorFactory.create(ErrorCode.WRONG_DEVICE_LICENSE, "License is not associated with this device.", error));

                return;
            case EXPERT_SIGN_IN_FAILED_WRONG_PASSWORD:
                // A credential failure surfaces as WRONG_PASSWORD.
                failOperations(requestTypes, messageIdentifier, ErrorFactory.create(ErrorCode.WRONG_PASSWORD, "Wrong credential.", error));

                return;


            case EXPERT_ASSISTANCE_START_FAILED_CUSTOMER_BANNED:
                failOperations(requestTypes, messageIdentifier, ErrorFactory.create(ErrorCode.CUSTOMER_BANNED, "Customer banned.", error));

                return;
            case EXPERT_ASSISTANCE_START_FAILED_CUSTOMER_BUSY:
                failOperations(requestTypes, messageIdentifier, ErrorFactory.create(ErrorCode.CUSTOMER_BUSY, "Customer busy.", error));

                return;
            case EXPERT_ASSISTANCE_START_FAILED_CUSTOMER_DENIED:
                failOperations(requestTypes, messageIdentifier, ErrorFactory.create(ErrorCode.ASSISTANCE_DENIED, "Assistance denied.", error));

                return;

            case EXPERT_SIGN_IN_FAILED_LICENSE_INVALID:
            case EXPERT_CHAT_ROOM_ENTER_FAILED:
                failOperations(requestTypes, messageIdentifier, ErrorFactory.create(ErrorCode.INVALID_LICENSE, "License is not valid.", error));

                return;
            case EXPERT_SIGN_IN_FAILED_ALREADY_SIGNED_IN:
                failOperations(requestTypes, messageIdentifier, ErrorFactory.create(ErrorCode.ALREADY_SIGNED_IN, "Operator already signed in.", error));

                return;
            case EXPERT_SIGN_IN_FAILED_LICENSE_EXPIRED:
                failOperations(requestTypes, messageIdentifier, ErrorFactory.create(ErrorCode.LICENSE_EXPIRED, "License has expired.", error));

                return;

        }

        // Types without a branch above, including every customer-only type, are handled by the
        // base emitter.
        super.onEvent(company, type, result);
    }

}
