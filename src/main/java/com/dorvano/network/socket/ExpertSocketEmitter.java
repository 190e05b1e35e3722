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

import errors.ErrorCode;
import errors.ErrorFactory;
import helpers.JsonUtils;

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
    public final String getEmitterName() {
        return "ExpertSocketEmitter";
    }

    @Override
    public final void handleResponse(ExpertMessageType type, ResultOperation operation, JSONObject object) {
        String uID;
        Error jsonError;

        // Only this message type gets special parsing here. Every other type goes to the base
        // handler.
        if (type == ExpertMessageType.EXPERT_CHAT_CHANNEL_SEND_MESSAGE) {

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
    public final void onEvent(Company company, SocketMessageType type, SocketResult result) {
        Error error;
        String messageIdentifier;
        EnumSet requestTypes;

        // Together with messageIdentifier, these request types select which pending operations are
        // completed or failed.
        requestTypes = type.getRequestTypes();
        // Whatever Utilities.b yields for the payload is attached as the cause in every failure
        // branch below. It is unused by the success branches.
        error = (Error) Utilities.b(Error.class, result.getData());
        messageIdentifier = result.getMsgId();

        switch (type) {

            case DATA_RESPONSE_1:
            case DATA_RESPONSE_2:
            case DATA_RESPONSE_3:
            case DATA_RESPONSE_4:
            case DATA_RESPONSE_5:
            case DATA_RESPONSE_6:
            case DATA_RESPONSE_7:
            case DATA_RESPONSE_8:
            case DATA_RESPONSE_9:
            case DATA_RESPONSE_10:
            case CHAT_ROOM_TRANSLATION_SETTINGS_UPDATED:
            case EXPERT_CHAT_CHANNEL_CREATE_OK:
            case EXPERT_SIGN_IN_OK:
                // Data responses complete the matching operations with the raw payload.
                notifyOperations(requestTypes, messageIdentifier, result.getData());
                return;

            case EMPTY_RESPONSE_1:
            case EMPTY_RESPONSE_2:
            case EMPTY_RESPONSE_3:
            case EMPTY_RESPONSE_4:
            case EMPTY_RESPONSE_6:
            case EMPTY_RESPONSE_5:
                // These types complete the matching operations with a null result, whatever data
                // the event carries.
                notifyOperations(requestTypes, messageIdentifier, null);

                return;
            case ERROR_RESPONSE_1:
            case ERROR_RESPONSE_2:
            case ERROR_RESPONSE_3:
            case ERROR_RESPONSE_4:
            case ERROR_RESPONSE_5:
            case ERROR_RESPONSE_6:
            case ERROR_RESPONSE_7:
            case ERROR_RESPONSE_8:
            case ERROR_RESPONSE_9:
            case ERROR_RESPONSE_10:
            case ERROR_RESPONSE_11:
            case ERROR_RESPONSE_12:
            case ERROR_RESPONSE_13:
            case ERROR_RESPONSE_14:
            case ERROR_RESPONSE_15:
            case ERROR_RESPONSE_16:

                // All sixteen generic error types collapse into one REQUEST_FAILED error with the
                // same message.
                failOperations(requestTypes, messageIdentifier, ErrorFactory.create(ErrorCode.REQUEST_FAILED, "Server error.", error));

                return;
            case CUSTOMER_INVALID:

                failOperations(requestTypes, messageIdentifier, ErrorFactory.create(ErrorCode.INVALID_CUSTOMER, "Customer invalid.", error));

                return;
            case NO_ASSISTANCE_LICENSE:
                // This uses the same ErrorCode as the INVALID_LICENSE branch below but has its own
                // message. Callers that need to tell them apart must read the message.
                failOperations(requestTypes, messageIdentifier, ErrorFactory.create(ErrorCode.INVALID_LICENSE, "No license for assistance.", error));

                return;
            case WAITING_VALIDATION:

                failOperations(requestTypes, messageIdentifier, ErrorFactory.create(ErrorCode.WAITING_VALIDATION, "Waiting validation.", error));


                return;
            case WRONG_DEVICE_LICENSE:
                failOperations(requestTypes, messageIdentifier, ErrorFactory.create(ErrorCode.WRONG_DEVICE_LICENSE, "License is not associated with this device.", error));

                return;
            case WRONG_CREDENTIAL:
                // A credential failure surfaces as WRONG_PASSWORD.
                failOperations(requestTypes, messageIdentifier, ErrorFactory.create(ErrorCode.WRONG_PASSWORD, "Wrong credential.", error));

                return;


            case CUSTOMER_BANNED:
                failOperations(requestTypes, messageIdentifier, ErrorFactory.create(ErrorCode.CUSTOMER_BANNED, "Customer banned.", error));

                return;
            case CUSTOMER_BUSY:
                failOperations(requestTypes, messageIdentifier, ErrorFactory.create(ErrorCode.CUSTOMER_BUSY, "Customer busy.", error));

                return;
            case ASSISTANCE_DENIED:
                failOperations(requestTypes, messageIdentifier, ErrorFactory.create(ErrorCode.ASSISTANCE_DENIED, "Assistance denied.", error));

                return;

            case INVALID_LICENSE:
            case LICENSE_NOT_VALID:
                failOperations(requestTypes, messageIdentifier, ErrorFactory.create(ErrorCode.INVALID_LICENSE, "License is not valid.", error));

                return;
            case ALREADY_SIGNED_IN:
                failOperations(requestTypes, messageIdentifier, ErrorFactory.create(ErrorCode.ALREADY_SIGNED_IN, "Operator already signed in.", error));

                return;
            case LICENSE_EXPIRED:
                failOperations(requestTypes, messageIdentifier, ErrorFactory.create(ErrorCode.LICENSE_EXPIRED, "License has expired.", error));

                return;

        }

        // Types without a branch above, including every customer-only type, are handled by the
        // base emitter.
        super.onEvent(company, type, result);
    }

}
