/*
 * Turns customer-side socket replies into SocketResult values. parse switches on the event type
 * the handler was built with and converts the message to a JSON object, or to a JSON array for
 * company search. It then hands the JSON to one builder, which pairs a data object with the
 * reply's "msgid" where it reads one. Event types without a case go to the parent parser, which
 * calls back into the assistance and chat-room hooks overridden here. Parsing a queue-PIN failure
 * downloads each link icon synchronously, so that event can hold the calling thread for the
 * network timeouts of every link.
 */
package com.dorvano.network.socket;

import static utils.JsonUtils.getBoolean;
import static utils.JsonUtils.getInteger;
import static utils.JsonUtils.getIntegerOrNull;
import static utils.JsonUtils.getJsonArray;
import static utils.JsonUtils.getJsonObject;
import static utils.JsonUtils.getJsonObjectAt;
import static utils.JsonUtils.getString;
import static utils.JsonUtils.getStringOr;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dorvano.core.managers.CompositeBlock;
import com.dorvano.data.AssistanceQueueExpert;
import com.dorvano.data.AssistanceQueueLists;
import com.dorvano.data.PresenceStatus;
import com.dorvano.data.CustomerAssistanceStoppedData;
import com.dorvano.data.ChatRoomMessage2;
import com.dorvano.data.Company;
import com.dorvano.data.CompanyInfo;
import com.dorvano.data.Customer;
import com.dorvano.data.SessionData;
import com.dorvano.data.SessionEnd;
import com.dorvano.data.SessionEndReason;
import com.dorvano.network.data.customer.AssistanceValidateQueuePINError;
import com.jackfelle.jfkit.utilities.Utilities;

import com.dorvano.network.errors.ErrorCode;
import utils.JsonUtils;
import models.ActionLink;
import auth.SignInResult;
import auth.SignUpResult;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CustomerSocketHandler extends SocketMessageParser {

    /**
     * Connect timeout and read timeout in milliseconds, 10 seconds each, applied to every icon
     * download; one slow link can stall the PIN-failure parse for both limits before it is
     * dropped.
     */
    private static final int ICON_TIMEOUT_MS = 10000;


    public CustomerSocketHandler(@NonNull SocketManager owner, @NonNull SocketEvent type) {
        super(owner, type);
    }

    /**
     * Only the event types listed below are parsed here; any other falls through default to
     * super.parse, so adding a case takes that event away from the parent's handling.
     */
    @Override
    @Nullable
    public final SocketResult parse(@Nullable Object message) {

        //
        // Dispatch based on message type
        //
        switch (type) {

            case CUSTOMER_GET_COMPANY_OK:
                return onCompanyReceived(asJson(message));

            case CUSTOMER_ASSISTANCE_ENTER_QUEUE_OK:
                return onCompanyInfoReceived(asJson(message));

            case CUSTOMER_ASSISTANCE_KICKED:
                return onSessionEndReceived(asJson(message));

            case CUSTOMER_MEMBER_SIGN_IN_OK:
                return onCustomerSignIn(asJson(message));

            case CUSTOMER_MEMBER_SIGN_UP_SMS_OK:
                return onCustomerSignUp(asJson(message));

            case CUSTOMER_MEMBER_SIGN_UP_SOCIAL_OK:
                return onCustomerUpdate(asJson(message));

            case CUSTOMER_SEARCH_COMPANY_DONE:
                return onCompaniesFound(JsonUtils.toJsonArray(message));

            case CUSTOMER_ASSISTANCE_VALIDATE_QUEUE_PIN_FAILED:
                return onAssistanceValidateQueuePINError(asJson(message));

            // CUSTOMER_GUEST_SIGN_UP_OK and CUSTOMER_GUEST_SIGN_IN_OK return only the string as the payload, or null when the key
            // is absent, and never a message ID.
            case CUSTOMER_GUEST_SIGN_UP_OK:
                return new SocketResult(getString(asJson(message), "numeriqid", null), null);

            case CUSTOMER_GUEST_SIGN_IN_OK:
                return new SocketResult(getString(asJson(message), "webtoken", null), null);

            // The register request reads whether the account is already validated (a Boolean).
            case CUSTOMER_MEMBER_SIGN_UP_EMAIL_OK:
            case CUSTOMER_MEMBER_SIGN_UP_EMAIL_OK_WAITING_VALIDATION:
                // Both email sign-up events share this case, and the Boolean is true only for the
                // plain OK event, e.g. CUSTOMER_MEMBER_SIGN_UP_EMAIL_OK_WAITING_VALIDATION yields
                // false.
                return new SocketResult(Boolean.valueOf(type == SocketEvent.CUSTOMER_MEMBER_SIGN_UP_EMAIL_OK), null);

            case CUSTOMER_GET_COMPANY_FAILED:
            case CUSTOMER_ASSISTANCE_FETCH_QUEUE_LISTS_FAILED:
                // Both failure events produce the same shape: the nested "error" object parsed
                // into an Error, plus the reply's message ID.
                return onErrorReceived(asJson(message));

            // The queue selection screen reads the lists as AssistanceQueueListsData.
            case CUSTOMER_ASSISTANCE_FETCH_QUEUE_LISTS_OK: {
                final JSONObject json = asJson(message);
                return new SocketResult(SocketReceivedDataConverter.parseFetchQueueListsResult(json), getString(json, "msgid", null));
            }

            default:
                break;
        }

        return super.parse(message);
    }

    @NonNull
    @Override
    public final SocketResult onAssistanceStarted(@Nullable JSONObject json) {
        // The chat configuration is built from the whole message, and no message ID is attached.
        return new SocketResult(ErrorParser.parseChatConfig(json), null);
    }

    @NonNull
    @Override
    public final SocketResult onAssistanceStopped(@Nullable JSONObject json) {
        // A missing assistance ID becomes an empty string rather than null; note that getBoolean
        // takes the key first and the JSON second, the reverse of getString.
        final String assistanceId = getStringOr(json, "assistanceid", "");
        final boolean iceDisconnected = getBoolean("iceDisconnected", json);

        return new SocketResult(new CustomerAssistanceStoppedData(assistanceId, iceDisconnected), null);
    }

    @NonNull
    @Override
    public final SocketResult onChatRoomMessageReceived(@Nullable JSONObject json) {

        //
        // Parse message ID and message
        //
        final String msgId = getString(json, "msgid", null);
        // With no owner the result carries a null message but still the parsed ID; otherwise the
        // value returned through the owner's delegate is cast to ChatRoomMessage2, so any other
        // type there throws ClassCastException.
        final SocketManager manager = getOwner();
        final ChatRoomMessage2 chatMsg = manager != null
                ? (ChatRoomMessage2) Utilities.j(manager.getDelegate(), new CompositeBlock(manager, 17, json))
                : null;

        return new SocketResult(chatMsg, msgId);
    }

    @NonNull
    private SocketResult onErrorReceived(@Nullable JSONObject json) {
        final String msgId = getString(json, "msgid", null);
        // The error comes from the nested "error" object, not from the top level of the reply.
        final com.jackfelle.jfkit.data.Error error = ErrorParser.parseError(getJsonObject("error", json));

        return new SocketResult(error, msgId);
    }

    /**
     * Builds AssistanceQueueLists from the "operators", "groups" and "phones" arrays, each parsed
     * independently, so a bad entry in one array never affects the others.
     */
    @NonNull
    private SocketResult onAssistanceQueueListsReceived(@Nullable JSONObject json) {

        //
        // Parse message ID
        //
        final String msgId = getString(json, "msgid", null);

        //
        // Parse operators list, skipping entries without email or with an unknown status
        //
        final JSONArray operatorsArray = getJsonArray("operators", json);
        List<AssistanceQueueExpert> expertList = null;
        if (operatorsArray != null) {
            final int size = operatorsArray.length();
            final List<AssistanceQueueExpert> experts = new ArrayList<>(size);
            expertList = experts;
            for (int i = 0; i < size; i++) {
                AssistanceQueueExpert expert = null;
                // An operator is kept only when its entry is an object with a non-empty
                // "operator_email" and a status PresenceStatus.fromValue recognises (non-null);
                // missing first or last names become "".
                final JSONObject o = getJsonObjectAt(operatorsArray, i);
                if (o != null) {
                    final String email = getString(o, "operator_email", null);
                    if (!TextUtils.isEmpty(email)) {
                        final PresenceStatus status = PresenceStatus.fromValue(getString(o, "status", null));
                        if (status != null) {
                            final String firstName = getStringOr(o, "operator_name", "");
                            final String lastName = getStringOr(o, "operator_lastname", "");
                            expert = new AssistanceQueueExpert(email, firstName, lastName, status);
                        }
                    }
                }
                if (expert != null) {
                    experts.add(expert);
                }
            }
        }
        // An absent array gives an immutable empty list, while a present one gives a new ArrayList
        // even if every entry was skipped; callers should not add to the result.
        if (expertList == null) {
            expertList = Collections.emptyList();
        }

        //
        // Parse groups list, skipping entries without ID or with an unknown status
        //
        final JSONArray groupsArray = getJsonArray("groups", json);
        List<SessionData> groupsList = null;
        if (groupsArray != null) {
            final int size = groupsArray.length();
            final List<SessionData> groups = new ArrayList<>(size);
            groupsList = groups;
            for (int i = 0; i < size; i++) {
                SessionData group = null;
                final JSONObject o = getJsonObjectAt(groupsArray, i);
                if (o != null) {
                    final String groupId = getString(o, "group_id", null);
                    if (!TextUtils.isEmpty(groupId)) {
                        final PresenceStatus status = PresenceStatus.fromValue(getString(o, "status", null));
                        if (status != null) {
                            // "info" may stay null while a missing group name becomes ""; entries
                            // need a non-empty "group_id" and a recognised status, as operators
                            // do.
                            final String info = getString(o, "info", null);
                            final String groupName = getStringOr(o, "group_name", "");
                            group = new SessionData(groupId, groupName, info, status);
                        }
                    }
                }
                if (group != null) {
                    groups.add(group);
                }
            }
        }
        if (groupsList == null) {
            groupsList = Collections.emptyList();
        }

        //
        // Parse phones list
        //
        final JSONArray phonesArray = getJsonArray("phones", json);
        List<String> phonesList = null;
        if (phonesArray != null) {
            final int size = phonesArray.length();
            final List<String> phones = new ArrayList<>(size);
            for (int i = 0; i < size; i++) {
                // Unlike experts and groups, phones are checked only for null, so an empty "phone"
                // string is kept, and non-object entries are passed straight to getString.
                final String phone = getString(getJsonObjectAt(phonesArray, i), "phone", null);
                if (phone != null) {
                    phones.add(phone);
                }
            }
            phonesList = phones;
        }
        if (phonesList == null) {
            phonesList = Collections.emptyList();
        }

        // The constructor takes groups first, then experts, then phones, which differs from the
        // order they are parsed above.
        return new SocketResult(new AssistanceQueueLists(groupsList, expertList, phonesList), msgId);
    }


    @NonNull
    private SocketResult onAssistanceValidateQueuePINError(@Nullable JSONObject json) {

        //
        // Parse message ID
        //
        final String msgId = getString(json, "msgid", null);

        //
        // Parse error
        //
        JSONObject errorJson = json.optJSONObject("error");
        // A missing or non-integer error code falls back to UNKNOWN_ERROR's code, so the resulting
        // error always has a code, while its text may be null.
        Integer code = getIntegerOrNull("code", errorJson);
        if (code == null) {
            code = ErrorCode.UNKNOWN_ERROR.getCode();
        }

        String text = getString(errorJson, "text", null);

        //
        // Parse links
        //
        List<ActionLink> linksList = null;
        // The links sit at the top level of the reply, beside "error", not inside it.
        JSONArray arr = json.optJSONArray("links");

        if (arr == null) {
            linksList = Collections.emptyList();

        } else {
            final int size = arr.length();
            linksList = new ArrayList<>(size);

            for (int i = 0; i < size; i++) {

                ActionLink actionLink = null;

                final JSONObject o = arr.optJSONObject(i);
                // A link is kept only if link_text, link_url and icon_url are all non-empty, both
                // URIs parse, and the icon downloads and decodes; each failed check logs through
                // logDecodeFailure and drops just that link.
                if (o != null) {

                    final String linkText = getString(o, "link_text", null);
                    if (TextUtils.isEmpty(linkText)) {
                        AssistanceValidateQueuePINError.logDecodeFailure("missing 'link_text'", "");

                    } else {
                        final String linkURL = getString(o, "link_url", null);
                        if (TextUtils.isEmpty(linkURL)) {
                            AssistanceValidateQueuePINError.logDecodeFailure("missing 'link_url'", "");

                        } else {
                            final String iconURL = getString(o, "icon_url", null);
                            if (TextUtils.isEmpty(iconURL)) {
                                AssistanceValidateQueuePINError.logDecodeFailure("missing 'icon_url'", "");

                            } else {
                                final Uri linkURI = Uri.parse(linkURL);

                                if (linkURI == null) {
                                    AssistanceValidateQueuePINError.logDecodeFailure("link URI not valid", "linkURI = '" + linkURL + "'");

                                } else {
                                    final Uri iconURI = Uri.parse(iconURL);

                                    if (iconURI == null) {
                                        AssistanceValidateQueuePINError.logDecodeFailure("icon URI not valid", "iconURI = '" + iconURL + "'");

                                    } else {
                                        // Download the icon; any failure leaves it null
                                        Bitmap iconBMP;
                                        // Any exception, such as a malformed URL, an IO error or a
                                        // timeout, is caught and treated as a missing icon; the
                                        // stream is closed by try-with-resources.
                                        try {
                                            final String link = iconURI.toString();
                                            final URLConnection connection = new URL(link).openConnection();
                                            connection.setConnectTimeout(ICON_TIMEOUT_MS);
                                            connection.setReadTimeout(ICON_TIMEOUT_MS);
                                            try (InputStream stream = connection.getInputStream()) {
                                                iconBMP = BitmapFactory.decodeStream(stream);
                                            }
                                        } catch (Exception e) {
                                            iconBMP = null;
                                        }

                                        // BitmapFactory.decodeStream returns null for data it
                                        // cannot decode, so both undecodable and failed downloads
                                        // end up logged as "icon not found".
                                        if (iconBMP == null) {
                                            AssistanceValidateQueuePINError.logDecodeFailure("icon not found", "iconURI = '" + iconURL + "'");

                                        } else {
                                            actionLink = new ActionLink(linkText, iconBMP, linkURI);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                if (actionLink != null) {
                    linksList.add(actionLink);
                }
            }
        }

        // The top-level "text" becomes the link-text argument, while the error's "text" above
        // becomes the error text; missing top-level values become "".
        String linkText = json.optString("text", "");
        String title = json.optString("title", "");

        AssistanceValidateQueuePINError pinError =
                new AssistanceValidateQueuePINError(code, text, title, linkText, linksList);

        SocketResult result = new SocketResult(pinError, msgId);
        return result;
    }

    @NonNull
    private SocketResult onCompanyReceived(@Nullable JSONObject json) {
        String msgId = getString(json, "msgid", null);
        // Company.fromJson reads the whole reply, the same object the message ID comes from.
        Company company = Company.fromJson(json);
        SocketResult socketResult = new SocketResult(company, msgId);
        return socketResult;
    }

    @NonNull
    private SocketResult onCompanyInfoReceived(@Nullable JSONObject json) {
        // The operator's names come from the nested "operator" object; this reply attaches no
        // message ID.
        String name = getString(json, "company_name", null);
        String groupName = getString(json, "group_name", null);
        Integer opersnum = getInteger("opersnum", json);
        JSONObject opObj = getJsonObject("operator", json);
        String first = getString(opObj, "first_name", null);
        String last = getString(opObj, "last_name", null);

        CompanyInfo info = new CompanyInfo(name, groupName, first, last, opersnum);

        SocketResult socketResult = new SocketResult(info, null);
        return socketResult;
    }

    @NonNull
    private SocketResult onSessionEndReceived(@Nullable JSONObject json) {
        boolean exitOnly = getBoolean("exitonly", json);
        String reasonType = getStringOr(json, "reason", "");

        // Match reason with one of list items, or keep null for unknown reason.
        SessionEndReason reason = null;
        // The first SessionEndReason whose code equals the "reason" string wins, and the loop
        // stops there.
        for (SessionEndReason r : SessionEndReason.values()) {
            if (r.code.equals(reasonType)) {
                reason = r;
                break;
            }
        }

        SessionEnd sessionEnd = new SessionEnd(exitOnly, reason);
        SocketResult socketResult = new SocketResult(sessionEnd, null);
        return socketResult;
    }

    @NonNull
    private SocketResult onCustomerSignIn(@NonNull JSONObject json) {
        // A missing "numeriqid" becomes ""; names and web token may stay null, and "shuser" and
        // "comforcomcode" go into the SignInResult beside the customer.
        String numeriqId = getStringOr(json, "numeriqid", "");
        Customer customer = new Customer(numeriqId);
        customer.firstName = getString(json, "firstname", null);
        customer.lastName = getString(json, "lastname", null);
        customer.webToken = getString(json, "webtoken", null);
        boolean isShUser = getBoolean("shuser", json);
        String forComCode = getString(json, "comforcomcode", null);
        SignInResult result = new SignInResult(customer, isShUser, forComCode);
        SocketResult msgResult = new SocketResult(result, null);
        return msgResult;
    }

    @NonNull
    private SocketResult onCustomerSignInGuest(@NonNull JSONObject json) {
        // Guest customers use the no-argument constructor, so they carry no ID, and they are never
        // marked with the flag read from "shuser" nor given a company code.
        Customer customer = new Customer();
        customer.firstName = getString(json, "firstname", null);
        customer.lastName = getString(json, "lastname", null);
        customer.guest = true;
        SignInResult result = new SignInResult(customer, false, null);
        SocketResult msgResult = new SocketResult(result, null);
        return msgResult;
    }

    @NonNull
    private SocketResult onCustomerSignUp(@NonNull JSONObject json) {
        // Sign-up reads the first name from "name", the user name from "email" and the company
        // code from "companycode", unlike sign-in's "firstname" and "comforcomcode".
        String numeriqId = getStringOr(json, "numeriqid", "");
        Customer customer = new Customer(numeriqId);
        customer.firstName = getString(json, "name", null);
        customer.lastName = getString(json, "lastname", null);
        customer.password = getString(json, "password", null);
        customer.userName = getString(json, "email", null);
        String forComCode = getString(json, "companycode", null);
        SignUpResult result = new SignUpResult(customer, forComCode);
        SocketResult msgResult = new SocketResult(result, null);
        return msgResult;
    }

    /**
     * Update reads the email from "username" and marks the customer social. The payload is the
     * Customer itself, not a sign-in result.
     */
    @NonNull
    private SocketResult onCustomerUpdate(@NonNull JSONObject json) {
        String numeriqId = getStringOr(json, "numeriqid", "");
        Customer customer = new Customer(numeriqId);
        customer.firstName = getString(json, "firstname", null);
        customer.lastName = getString(json, "lastname", null);
        customer.password = getString(json, "password", null);
        customer.social = true;
        customer.userName = getString(json, "username", null);
        SocketResult msgResult = new SocketResult(customer, null);
        return msgResult;
    }

    @NonNull
    private SocketResult onCompaniesFound(@Nullable JSONArray json) {
        // A null array is treated as empty and yields an empty Company[]; entries for which
        // fromJson returns null are dropped, so three entries with one unparseable give an array
        // of two.
        if (json == null)
            json = new JSONArray();

        //
        // Parse companies
        //
        final int size = json.length();
        List<Company> companiesList = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            final Company company = Company.fromJson(getJsonObjectAt(json, i));
            if (company != null) {
                companiesList.add(company);
            }
        }

        Company[] arr = companiesList.toArray(new Company[0]);
        SocketResult result = new SocketResult(arr, null);
        return result;
    }

}
