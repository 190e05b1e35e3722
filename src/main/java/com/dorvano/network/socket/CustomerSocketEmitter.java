package com.dorvano.network.socket;

import com.jackfelle.jfkit.data.Error;
import com.jackfelle.jfkit.utilities.Utilities;

import com.dorvano.network.errors.ErrorCode;
import com.dorvano.network.errors.ErrorFactory;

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
    public final void onEvent(SocketManager manager, SocketEvent type, SocketResult result) {
        final EnumSet operations = type.getCommands();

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
            case CUSTOMER_ASSISTANCE_ENTER_QUEUE_OK:
            case CUSTOMER_MEMBER_SIGN_UP_SOCIAL_OK:
            case CUSTOMER_MEMBER_SIGN_UP_SMS_OK:
            case CUSTOMER_GUEST_SIGN_IN_OK:
            case CUSTOMER_MEMBER_SIGN_IN_OK:
            case CUSTOMER_MEMBER_SIGN_IN_OK_WAITING_VALIDATION:
            case CUSTOMER_ASSISTANCE_FETCH_QUEUE_LISTS_OK:
            case CUSTOMER_GET_COMPANY_OK:
            case CUSTOMER_GUEST_SIGN_UP_OK:
            case CUSTOMER_MEMBER_SIGN_UP_EMAIL_OK_WAITING_VALIDATION:
            case CUSTOMER_MEMBER_SIGN_UP_EMAIL_OK:
            case CUSTOMER_SEARCH_COMPANY_DONE: {
                notifyOperations(operations, msgId, result.getData());
                break;
            }
            case CUSTOMER_ASSISTANCE_FETCH_QUEUE_LISTS_FAILED:
            case CUSTOMER_GET_COMPANY_FAILED:
            case CUSTOMER_GUEST_SIGN_UP_FAILED:
            case CUSTOMER_MEMBER_SIGN_IN_FAILED:
            case CUSTOMER_MEMBER_SIGN_UP_EMAIL_FAILED:
            case CUSTOMER_MEMBER_SIGN_UP_SMS_FAILED:
            case CUSTOMER_MEMBER_SIGN_UP_SOCIAL_FAILED: {
                failOperations(operations, msgId, ErrorFactory.create(ErrorCode.REQUEST_FAILED, "Server error.", error));
                break;
            }
            case CUSTOMER_ASSISTANCE_VALIDATE_QUEUE_PIN_FAILED: {
                failOperations(operations, msgId, ErrorFactory.create(ErrorCode.WRONG_CODE, "Wrong code.", error));
                break;
            }
            // A passed code check carries no payload, so waiting operations complete with null.
            case CUSTOMER_ASSISTANCE_VALIDATE_QUEUE_PIN_OK:
            case CUSTOMER_ASSISTANCE_EXIT_QUEUE_DONE: {
                notifyOperations(operations, msgId, null);
                break;
            }
            case CUSTOMER_MEMBER_SIGN_IN_FAILED_WRONG_PASSWORD:
            case CUSTOMER_GUEST_SIGN_IN_FAILED_WRONG_PASSWORD:
                failOperations(operations, msgId, ErrorFactory.create(ErrorCode.WRONG_PASSWORD, "Wrong credential.", error));
                break;
            case CUSTOMER_MEMBER_SIGN_UP_EMAIL_FAILED_MISSING_DATA:
                failOperations(operations, msgId, ErrorFactory.create(ErrorCode.MISSING_DATA, "Missing data.", error));
                break;
            // Check replies complete with a Boolean built here, not with the server data.
            case CUSTOMER_CHECK_SESSION_CODE_FAILED: {
                notifyOperations(operations, msgId, Boolean.FALSE);
                break;
            }
            case CUSTOMER_CHECK_SESSION_CODE_OK: {
                notifyOperations(operations, msgId, Boolean.TRUE);
                break;
            }
            // Types not listed here fall through to the base emitter.
            default: {
                super.onEvent(manager, type, result);
                break;
            }
        }
    }
}
