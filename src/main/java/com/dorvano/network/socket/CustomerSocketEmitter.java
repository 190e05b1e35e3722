package com.dorvano.network.socket;

import com.jackfelle.jfkit.data.Error;
import com.jackfelle.jfkit.utilities.Utilities;

import errors.ErrorCode;
import errors.ErrorFactory;

import java.util.EnumSet;

/**
 * Socket emitter that resolves customer requests from server replies, matched by message id,
 * before falling back to the base emitter.
 */
public final class CustomerSocketEmitter extends SocketEmitter {

    public CustomerSocketEmitter(BaseSocketController controller) {
        super(controller);
    }

    @Override
    public final String getName() {
        return "CustomerSocketEmitter";
    }

    @Override
    public final void onEvent(SocketManager manager, SocketMessageType type, SocketResult result) {
        final EnumSet operations = type.getOperations();

        // The reply data, read as an Error, is passed along with every failure built below, even
        // for success types.
        final Error error = (Error) Utilities.b(Error.class, result.getData());
        final String msgId = result.getMsgId();

        // Completes or fails the pending operations bound to the message; other types go to the base emitter.
        switch (type) {
            case CUSTOMER_ASSISTANCE_ENTER_QUEUE_FAILED: {
                // A failed queue entry is reported as a ban, not as a generic request failure.
                failOperations(operations, msgId, ErrorFactory.create(ErrorCode.CUSTOMER_BANNED, "Customer banned.", error));
                break;
            }
            case CUSTOMER_QUEUE_ENTER_DONE:
            case CUSTOMER_PROFILE_DONE:
            case CUSTOMER_CODE_REQUEST_DONE:
            case CUSTOMER_SESSION_DONE:
            case CUSTOMER_SIGN_IN_DONE:
            case CUSTOMER_DETAILS_DONE:
            case CUSTOMER_HISTORY_DONE:
            case CUSTOMER_COMPANY_DONE:
            case CUSTOMER_SETTINGS_DONE:
            case CUSTOMER_UPDATE_DONE:
            case CUSTOMER_REGISTRATION_DONE:
            case CUSTOMER_SEARCH_COMPANY_DONE: {
                notifyOperations(operations, msgId, result.getData());
                break;
            }
            case CUSTOMER_PROFILE_FAILED:
            case CUSTOMER_SESSION_FAILED:
            case CUSTOMER_DETAILS_FAILED:
            case CUSTOMER_HISTORY_FAILED:
            case CUSTOMER_RATING_FAILED:
            case CUSTOMER_MESSAGE_FAILED:
            case CUSTOMER_FILE_FAILED:
            case CUSTOMER_LOCATION_FAILED:
            case CUSTOMER_DEVICE_FAILED:
            case CUSTOMER_CALL_FAILED:
            case CUSTOMER_QUEUE_LEAVE_FAILED:
            case CUSTOMER_SETTINGS_FAILED:
            case CUSTOMER_UPDATE_FAILED: {
                failOperations(operations, msgId, ErrorFactory.create(ErrorCode.REQUEST_FAILED, "Server error.", error));
                break;
            }
            case CUSTOMER_CODE_REQUEST_FAILED:
            case CUSTOMER_CODE_CHECK_FAILED:
            case CUSTOMER_CODE_VERIFY_FAILED: {
                failOperations(operations, msgId, ErrorFactory.create(ErrorCode.WRONG_CODE, "Wrong code.", error));
                break;
            }
            // A passed code check carries no payload, so waiting operations complete with null.
            case CUSTOMER_CODE_CHECK_DONE: {
                notifyOperations(operations, msgId, null);
                break;
            }
            case CUSTOMER_SIGN_IN_FAILED:
            case CUSTOMER_PASSWORD_CHANGE_FAILED:
                failOperations(operations, msgId, ErrorFactory.create(ErrorCode.WRONG_PASSWORD, "Wrong credential.", error));
                break;
            case CUSTOMER_REGISTRATION_FAILED:
                failOperations(operations, msgId, ErrorFactory.create(ErrorCode.MISSING_DATA, "Missing data.", error));
                break;
            // Check replies complete with a Boolean built here, not with the server data.
            case CUSTOMER_CHECK_NEGATIVE: {
                notifyOperations(operations, msgId, Boolean.FALSE);
                break;
            }
            case CUSTOMER_CHECK_POSITIVE: {
                notifyOperations(operations, msgId, Boolean.TRUE);
                break;
            }
            // Types not listed here, such as the rating done reply, fall through to the base
            // emitter.
            default: {
                super.onEvent(manager, type, result);
                break;
            }
        }
    }
}
