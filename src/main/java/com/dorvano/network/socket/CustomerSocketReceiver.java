/*
 * Turns customer-side socket events into SocketReceivedData values. The receiver supplies the
 * customer event list and creates one CustomerEventHandler per event. That handler's parseData
 * switches on its event and converts the raw payload to a JSONObject, or to a JSONArray for
 * company search. It then passes the payload to a private parser that pairs a message id with a
 * converted result. Events with no case here fall through to the base parseData. For example, a
 * CUSTOMER_GET_COMPANY_OK payload yields SocketReceivedData(parseMessageID(body),
 * parseCompany(body)).
 */
package com.dorvano.network.socket;

import com.dorvano.utilities.JSON;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CustomerSocketReceiver extends SocketReceiver {
    /**
     * Each instance handles the single event given at construction, which getEvent() returns for
     * the switch in parseData.
     */
    private static class CustomerEventHandler extends EventHandler {
        public CustomerEventHandler(SocketReceiver owner, SocketEvent event) {
            super(owner, event);
        }

        protected SocketReceivedData parseData(Object data) {
            switch (getEvent()) {
                case CUSTOMER_MEMBER_SIGN_IN_OK_WAITING_VALIDATION:
                    return parseSignInOkWaitingValidation(jsonObjectFromData(data));

                case CUSTOMER_MEMBER_SIGN_UP_SMS_OK:
                    return parseSignUpSMSOk(jsonObjectFromData(data));

                case CUSTOMER_MEMBER_SIGN_UP_SOCIAL_OK:
                    return parseSignUpSocialOk(jsonObjectFromData(data));

                case CUSTOMER_MEMBER_SIGN_IN_OK:
                    return parseSignInOk(jsonObjectFromData(data));

                case CUSTOMER_GUEST_SIGN_IN_OK:
                    return parseGuestSignInOk(jsonObjectFromData(data));

                case CUSTOMER_GUEST_SIGN_UP_OK:
                    return parseGuestSignUpOk(jsonObjectFromData(data));

                case CUSTOMER_GET_COMPANY_OK:
                    return parseGetCompanyOk(jsonObjectFromData(data));

                // The three FAILED events all go to parseFailedRequest. For PIN validation, only
                // the FAILED event has a case here.
                case CUSTOMER_GET_COMPANY_FAILED:
                    return parseFailedRequest(jsonObjectFromData(data));

                // Search results arrive as an array, so this is the only case converted with
                // jsonArrayFromData.
                case CUSTOMER_SEARCH_COMPANY_DONE:
                    return parseSearchCompanyDone(jsonArrayFromData(data));

                case CUSTOMER_ASSISTANCE_ENTER_QUEUE_OK:
                    return parseAssistanceEnterQueueOk(jsonObjectFromData(data));

                case CUSTOMER_ASSISTANCE_FETCH_QUEUE_LISTS_OK:
                    return parseAssistanceFetchQueueListsOk(jsonObjectFromData(data));

                case CUSTOMER_ASSISTANCE_FETCH_QUEUE_LISTS_FAILED:
                    return parseFailedRequest(jsonObjectFromData(data));

                case CUSTOMER_ASSISTANCE_VALIDATE_QUEUE_PIN_FAILED:
                    return parseFailedRequest(jsonObjectFromData(data));

                // Any event not listed above is parsed by the base EventHandler logic.
                default:
                    return super.parseData(data);
            }
        }

        private SocketReceivedData parseAssistanceEnterQueueOk(JSONObject body) {
            // Enter-queue results carry no message id, so id stays null. Only the queue-lists,
            // company and chat-message parsers read an id with parseMessageID.
            String id = null;
            Object result = SocketReceivedDataConverter.parseEnterQueueResult(body);

            return new SocketReceivedData(id, result);
        }

        private SocketReceivedData parseAssistanceFetchQueueListsOk(JSONObject body) {
            String id = SocketReceivedDataConverter.parseMessageID(body);
            Object result = SocketReceivedDataConverter.parseFetchQueueListsResult(body);

            return new SocketReceivedData(id, result);
        }

        /**
         * This and the next two protected parsers are not called by the switch above. Their
         * protected access lets EventHandler code invoke them, and each converts with the
         * customer-specific SocketReceivedDataConverter method.
         */
        protected SocketReceivedData parseAssistanceStarted(JSONObject body) {
            String id = null;
            Object result = SocketReceivedDataConverter.parseConfigurationForCustomer(body);

            return new SocketReceivedData(id, result);
        }

        protected SocketReceivedData parseAssistanceStopped(JSONObject body) {
            String id = null;
            Object result = SocketReceivedDataConverter.parseAssistanceStopResultForCustomer(body);

            return new SocketReceivedData(id, result);
        }

        protected SocketReceivedData parseChatRoomMessageReceived(JSONObject body) {
            String id = SocketReceivedDataConverter.parseMessageID(body);
            Object result = SocketReceivedDataConverter.parseChatRoomMessageReceivedData(body, true);

            return new SocketReceivedData(id, result);
        }

        private SocketReceivedData parseGetCompanyOk(JSONObject body) {
            String id = SocketReceivedDataConverter.parseMessageID(body);
            Object result = SocketReceivedDataConverter.parseCompany(body);

            return new SocketReceivedData(id, result);
        }

        private SocketReceivedData parseSearchCompanyDone(JSONArray body) {
            String id = null;
            Object result = SocketReceivedDataConverter.parseSearchCompanyResult(body);

            return new SocketReceivedData(id, result);
        }

        private SocketReceivedData parseGuestSignInOk(JSONObject body) {
            String id = null;
            // Guest sign-in yields just the "webtoken" string read through JSON.optString, not a
            // Customer object. Guest sign-up below does the same with "numeriqid".
            Object result = JSON.optString(body, "webtoken");

            return new SocketReceivedData(id, result);
        }

        private SocketReceivedData parseGuestSignUpOk(JSONObject body) {
            String id = null;
            Object result = JSON.optString(body, "numeriqid");

            return new SocketReceivedData(id, result);
        }

        private SocketReceivedData parseSignInOk(JSONObject body) {
            String id = null;
            Object result = SocketReceivedDataConverter.parseCustomerForSignIn(body);

            return new SocketReceivedData(id, result);
        }

        private SocketReceivedData parseSignInOkWaitingValidation(JSONObject body) {
            String id = null;
            Object result = SocketReceivedDataConverter.parseCustomerForSignInWaitingValidation(body);

            return new SocketReceivedData(id, result);
        }

        private SocketReceivedData parseSignUpSMSOk(JSONObject body) {
            String id = null;
            Object result = SocketReceivedDataConverter.parseCustomerForSignUpSMS(body);

            return new SocketReceivedData(id, result);
        }

        private SocketReceivedData parseSignUpSocialOk(JSONObject body) {
            String id = null;
            Object result = SocketReceivedDataConverter.parseCustomerForSignUpSocial(body);

            return new SocketReceivedData(id, result);
        }
    }

    /**
     * Supplies the customer event list that this receiver works with.
     */
    protected SocketEvent[] getEvents() {
        return SocketEvent.getCustomerEvents();
    }

    /**
     * This accepts any socket controller.
     */
    public CustomerSocketReceiver(BaseSocketController controller) {
        super(controller);
    }

    /**
     * Creates a new handler tied to this receiver for the given event, which is how parseData's
     * switch learns which branch to take.
     */
    protected EventHandler newEventHandler(SocketEvent event) {
        return new CustomerEventHandler(this, event);
    }
}
