/*
 * Builds the customer-side socket requests and turns the server's reply events back into results
 * for the callers waiting on them. Each emit method passes a command to the base emitter's send
 * helpers, along with a lambda that fills the outgoing JSON, the expected reply class, an optional
 * converter and the caller's completion. When a reply event arrives, onEvent looks at the event's
 * commands and message ID. It completes the waiting operations with the payload, a Boolean or
 * null, or fails them with an error from ErrorFactory. Event types not handled here go to the base
 * emitter.
 */
package com.dorvano.network.socket;


import com.dorvano.data.AssistanceEnterQueueData;
import com.dorvano.data.AssistanceFeedback;
import com.dorvano.data.AssistanceQueueListsData;
import com.dorvano.data.ChatRoomSendTextMessageResult;
import com.dorvano.data.Company;
import com.dorvano.data.CountryLanguage;
import com.dorvano.data.Customer;
import com.dorvano.data.LanguageTag;
import com.dorvano.data.LocalePair;
import com.dorvano.data.PrivacyInfo;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.data.Error;
import com.jackfelle.jfkit.utilities.Utilities;

import com.dorvano.network.errors.ErrorCode;
import com.dorvano.network.errors.ErrorFactory;

import java.util.Date;
import java.util.EnumSet;

import org.json.JSONException;
import org.json.JSONObject;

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
        // The commands this event answers; together with msgId they pick which waiting operations
        // are completed or failed.
        final EnumSet operations = type.getCommands();

        // Non-null only when the payload is itself an Error; it is passed to ErrorFactory.create
        // alongside the code, and is null for any other payload.
        final Error error = Utilities.castOrNull(Error.class, result.getData());
        final String msgId = result.getMsgId();

        // Completes or fails the pending operations bound to the message; other types go to the base emitter.
        switch (type) {
            case CUSTOMER_ASSISTANCE_ENTER_QUEUE_FAILED: {
                // A failed queue entry is always reported as CUSTOMER_BANNED, whatever detail the
                // server's error carries.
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
                // The reply payload is handed as it stands to the operations waiting on this
                // message.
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
                // These failures carry no more specific meaning here, so all of them become
                // REQUEST_FAILED.
                failOperations(operations, msgId, ErrorFactory.create(ErrorCode.REQUEST_FAILED, "Server error.", error));
                break;
            }
            case CUSTOMER_ASSISTANCE_VALIDATE_QUEUE_PIN_FAILED: {
                failOperations(operations, msgId, ErrorFactory.create(ErrorCode.WRONG_CODE, "Wrong code.", error));
                break;
            }
            case CUSTOMER_ASSISTANCE_VALIDATE_QUEUE_PIN_OK:
            case CUSTOMER_ASSISTANCE_EXIT_QUEUE_DONE: {
                // These replies carry nothing the caller uses, so the operations complete with
                // null.
                notifyOperations(operations, msgId, null);
                break;
            }
            case CUSTOMER_MEMBER_SIGN_IN_FAILED_WRONG_PASSWORD:
            case CUSTOMER_GUEST_SIGN_IN_FAILED_WRONG_PASSWORD:
                // Member and guest sign-in both map a rejected credential to WRONG_PASSWORD.
                failOperations(operations, msgId, ErrorFactory.create(ErrorCode.WRONG_PASSWORD, "Wrong credential.", error));
                break;
            case CUSTOMER_MEMBER_SIGN_UP_EMAIL_FAILED_MISSING_DATA:
                failOperations(operations, msgId, ErrorFactory.create(ErrorCode.MISSING_DATA, "Missing data.", error));
                break;
            case CUSTOMER_CHECK_SESSION_CODE_FAILED: {
                // A rejected session code is not an error at this level: it completes with FALSE,
                // and emitCheckSessionCode turns that into a WRONG_CODE error.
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

    // ---------------------------------------------------------------------------------------------
    // Requests in the network managers' form
    // ---------------------------------------------------------------------------------------------

    /**
     * The check reply completes with Boolean.TRUE or Boolean.FALSE (see onEvent); FALSE reaches the
     * completion as a failure.
     */
    public final void emitCheckSessionCode(String sessionCode, String companyCode, Blocks.SimpleCompletion completion) {
        // sessionid is always written, while putOpt leaves company_code out of the JSON when
        // companyCode is null.
        sendOperation(SocketCommand.CUSTOMER_CHECK_SESSION_CODE, (messageId, json) -> {
            json.put("sessionid", sessionCode);
            json.putOpt("company_code", companyCode);
        }, Boolean.class, null, new Blocks.Completion<Boolean>(accepted -> {
            // Boolean.TRUE.equals also sends a null reply to the WRONG_CODE branch instead of
            // throwing.
            if (Boolean.TRUE.equals(accepted))
                completion.execute();
            else
                completion.executeWithError(ErrorFactory.create(ErrorCode.WRONG_CODE, "Wrong code.", null));
        }, completion::executeWithError));
    }

    public final void emitAssistanceEnterQueue(String companyCode, String groupID, String expertEmail,
                                               Blocks.Completion<AssistanceEnterQueueData> completion) {
        // company_code is required, while group_id and operator_email are omitted by putOpt when
        // null, so a queue entry can name neither a group nor an operator.
        sendOperation(SocketCommand.CUSTOMER_ASSISTANCE_ENTER_QUEUE, (messageId, json) -> {
            json.put("company_code", companyCode);
            json.putOpt("group_id", groupID);
            json.putOpt("operator_email", expertEmail);
        }, AssistanceEnterQueueData.class, null, completion);
    }

    public final void emitAssistanceExitQueue(Blocks.Block completionBlock) {
        // No payload filler is passed, so the exit command is sent with no fields of its own.
        sendRequest(SocketCommand.CUSTOMER_ASSISTANCE_EXIT_QUEUE, null, completionBlock);
    }

    public final void emitAssistanceFetchQueueLists(String companyCode, String queuePIN,
                                                    Blocks.Completion<AssistanceQueueListsData> completion) {
        sendOperation(SocketCommand.CUSTOMER_ASSISTANCE_FETCH_QUEUE_LISTS, (messageId, json) -> {
            json.put("company_code", companyCode);
            json.putOpt("queuepin", queuePIN);
        }, AssistanceQueueListsData.class, null, completion);
    }

    public final void emitAssistanceFeedback(AssistanceFeedback feedback, Blocks.Block completionBlock) {
        // feedback.getValue() is called while the JSON is filled, so feedback must not be null.
        sendRequest(SocketCommand.CUSTOMER_ASSISTANCE_SEND_FEEDBACK,
                (messageId, json) -> json.put("feedback", feedback.getValue()), completionBlock);
    }

    public final void emitAssistanceValidateQueuePIN(String companyCode, String queuePin, Blocks.SimpleCompletion completion) {
        // Both fields are written with put, unlike emitAssistanceFetchQueueLists, where the PIN is
        // optional.
        sendRequestSimple(SocketCommand.CUSTOMER_ASSISTANCE_VALIDATE_QUEUE_PIN, (messageId, json) -> {
            json.put("company_code", companyCode);
            json.put("queuepin", queuePin);
        }, completion);
    }

    /**
     * sendChatMessage answers with a LocalePair: the message ID, the text's language, the
     * translation and its language.
     */
    public final void emitChatRoomSendTextMessage(String companyCode, String text, Date date,
                                                  Blocks.Completion<ChatRoomSendTextMessageResult> completion) {
        // The chat message is addressed by the field name "company_code" and its value; the
        // LocalePair reply is repacked into a ChatRoomSendTextMessageResult, and errors reach the
        // caller unchanged.
        sendChatMessage("company_code", companyCode, text, date, null, new Blocks.Completion<LocalePair>(
                pair -> completion.executeWithResult(new ChatRoomSendTextMessageResult(pair.getSourceName(),
                        toCountryLanguage(pair.getSourceLocale()), pair.getTargetName(),
                        toCountryLanguage(pair.getTargetLocale()))), completion::executeWithError));
    }

    private static CountryLanguage toCountryLanguage(LanguageTag tag) {
        // A missing locale yields null instead of throwing; a tag with language "fr" and country
        // "CA" becomes CountryLanguage("fr", "CA").
        return tag == null ? null : new CountryLanguage(tag.language, tag.country);
    }

    public final void emitChatRoomWritingMessage(String companyCode, Blocks.SimpleCompletion completion) {
        // Sends only the typing status to the room named by this company code; there is no reply
        // payload.
        sendWritingStatus("company_code", companyCode, completion);
    }

    public final void emitGetCompany(String companyCode, Blocks.Completion<Company> completion) {
        sendOperation(SocketCommand.CUSTOMER_GET_COMPANY, (messageId, json) -> json.put("company_code", companyCode),
                Company.class, null, completion);
    }

    public final void emitSearchCompany(String searchString, Blocks.Completion<Company[]> completion) {
        // The reply class is an array, so a search completes with zero or more companies.
        sendOperation(SocketCommand.CUSTOMER_SEARCH_COMPANY, (messageId, json) -> json.put("search", searchString),
                Company[].class, null, completion);
    }

    public final void emitSuggestion(String email, String text, Blocks.Block completionBlock) {
        // The email is optional and is dropped by putOpt when null, while the text is always
        // written.
        sendRequest(SocketCommand.CUSTOMER_SEND_SUGGESTION, (messageId, json) -> {
            json.putOpt("email", email);
            json.put("text", text);
        }, completionBlock);
    }

    public final void emitDelete(String userName, String password, Blocks.Block completionBlock) {
        sendRequest(SocketCommand.CUSTOMER_DELETE, (messageId, json) -> {
            json.put("username", userName);
            json.put("password", password);
        }, completionBlock);
    }

    public final void emitSignIn(String userName, String password, Blocks.Completion<Customer> completion) {
        sendOperation(SocketCommand.CUSTOMER_MEMBER_SIGN_IN, (messageId, json) -> {
            // Every sign-in and sign-up request begins with the app information from putAppInfo
            // before its own fields.
            putAppInfo(json);
            json.put("username", userName);
            json.put("password", password);
        }, Customer.class, null, completion);
    }

    public final void emitSignInAsGuest(String customerCode, String password, Blocks.Completion<Customer> completion) {
        sendOperation(SocketCommand.CUSTOMER_GUEST_SIGN_IN, (messageId, json) -> {
            putAppInfo(json);
            json.put("username", customerCode);
            // Guest sign-in sends the customer code as username and the password under
            // "passwordid", not "password".
            json.put("passwordid", password);
        }, Customer.class, null, completion);
    }

    public final void emitSignUpAsGuest(PrivacyInfo privacyInfo, Blocks.Completion<Customer> completion) {
        sendOperation(SocketCommand.CUSTOMER_GUEST_SIGN_UP, (messageId, json) -> {
            putAppInfo(json);
            // A guest sign-up carries no credentials, only the app information and the privacy
            // choices.
            putPrivacyOptions(privacyInfo, json);
        }, Customer.class, null, completion);
    }

    public final void emitSignUpWithEmail(String email, String password, String firstName, String lastName,
                                          PrivacyInfo privacyInfo, Blocks.Completion<Customer> completion) {
        sendOperation(SocketCommand.CUSTOMER_MEMBER_SIGN_UP_EMAIL, (messageId, json) -> {
            putAppInfo(json);
            json.put("email", email);
            json.put("password", password);
            json.putOpt("firstname", firstName);
            json.putOpt("lastname", lastName);
            putPrivacyOptions(privacyInfo, json);
        }, JSONObject.class, reply -> {
            // Validated or waiting for validation, the reply is the account; only a validated one
            // has a web token.
            JSONObject account = (JSONObject) reply;
            // The reply is read as a raw JSONObject instead of being decoded as a Customer, and
            // the Customer is built from its numeriqid, or "" when that field is absent.
            Customer customer = new Customer(account.optString("numeriqid", ""));
            // The name fields come from the request arguments, not from the reply.
            customer.userName = email;
            customer.firstName = firstName;
            customer.lastName = lastName;
            // optString with a null default leaves webToken null when the reply has no webtoken,
            // so validating becomes true; a reply with a token gives validating false.
            customer.webToken = account.optString("webtoken", null);
            customer.validating = customer.webToken == null;
            return customer;
        }, completion);
    }

    public final void emitSignUpWithSMSCode(String smsCode, String companyCode, PrivacyInfo privacyInfo,
                                            Blocks.Completion<Customer> completion) {
        sendOperation(SocketCommand.CUSTOMER_MEMBER_SIGN_UP_SMS, (messageId, json) -> {
            putAppInfo(json);
            json.put("smscode", smsCode);
            // The company code is optional, and putOpt omits it when null.
            json.putOpt("company_code", companyCode);
            putPrivacyOptions(privacyInfo, json);
        }, Customer.class, null, completion);
    }

    public final void emitSignUpWithSocial(String token, PrivacyInfo privacyInfo, Blocks.Completion<Customer> completion) {
        sendOperation(SocketCommand.CUSTOMER_MEMBER_SIGN_UP_SOCIAL, (messageId, json) -> {
            putAppInfo(json);
            // The social token is required; privacy options follow, as in the other sign-up
            // requests.
            json.put("token", token);
            putPrivacyOptions(privacyInfo, json);
        }, Customer.class, null, completion);
    }
}
