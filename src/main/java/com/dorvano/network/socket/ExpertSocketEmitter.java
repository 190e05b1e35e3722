/*
 * Builds the expert side's socket requests and turns the server's replies back into completions.
 * Each emit method fills a request JSON, mostly in a lambda given the message id and the object,
 * and hands it to the inherited sendOperation, sendRequest or sendRequestSimple with a command, an
 * expected result class where needed, and a completion. Replies return through handleResponse,
 * which special-cases only the send-message command, and through onEvent. onEvent sorts the events
 * it lists into success with data, success without data, or failure with an ErrorCode, and hands
 * every other event to SocketEmitter. Two static helpers shape the operator lists that the channel
 * requests carry.
 */
package com.dorvano.network.socket;

import android.text.TextUtils;

import app.bridge.MessageQuery;
import app.dispatch.ExpertCallbackBinder;
import com.dorvano.client.dependencies.webrtc.PayloadBuilder;
import com.dorvano.data.AssistanceConfiguration;
import com.dorvano.data.Bandwidth;
import com.dorvano.data.ChannelInvite;
import com.dorvano.data.ChatChannel;
import com.dorvano.data.ChatChannelCreatedData;
import com.dorvano.data.ChatChannelInviteOrUpdate;
import com.dorvano.data.ChatChannelInvitedOrKickedOrUpdatedData;
import com.dorvano.data.ChatChannelOperator;
import com.dorvano.data.ChatO2OMessage;
import com.dorvano.data.ChatRoomCustomerUpdate;
import com.dorvano.data.ChatRoomSendTextMessageResult;
import com.dorvano.data.ChatRoomTranslationSettings;
import com.dorvano.data.CountryLanguage;
import com.dorvano.data.Expert;
import com.dorvano.data.LanguageTag;
import com.dorvano.data.LocalePair;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.data.Error;
import com.jackfelle.jfkit.utilities.Utilities;

import java.util.Collection;
import java.util.Date;
import java.util.EnumSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.dorvano.network.errors.ErrorCode;
import com.dorvano.network.errors.ErrorFactory;
import payloads.RoomPayload;
import utils.DateFormatter;
import utils.DeviceInfo;
import utils.JsonUtils;

/**
 * Socket emitter for the expert side.
 */
public final class ExpertSocketEmitter extends SocketEmitter {

    /**
     * Only forwards the controller to SocketEmitter; this class declares no fields of its own.
     */
    public ExpertSocketEmitter(BaseSocketController controller) {
        super(controller);
    }

    // Users without an email are skipped.
    public static JSONArray toJsonUsers(Collection<ChannelInvite> chatChannelUsers) throws JSONException {
        // Null entries, and entries whose email is null or empty, add nothing, so the array can be
        // shorter than the collection: an admin invite with an email plus one with an empty email
        // gives a one-element array. The collection itself is iterated without a null check,
        // unlike in toJsonInvites.
        JSONArray data = new JSONArray();

        // json is reset to null on both skip paths, so the check before data.put adds only objects
        // built in this pass.
        JSONObject json;
        for (ChannelInvite dc : chatChannelUsers) {
            if (dc != null) {
                String email = dc.getEmail();
                if (!TextUtils.isEmpty(email)) {
                    json = new JSONObject();
                    // putOpt would drop a null value, but the isEmpty check above already
                    // guarantees a non-empty email here.
                    json.putOpt("email", email);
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
        // Fixed label that does not depend on the controller.
        return "ExpertSocketEmitter";
    }

    /**
     * Only EXPERT_CHAT_CHANNEL_SEND_MESSAGE is handled here; every other command is passed to
     * SocketEmitter.handleResponse unchanged.
     */
    @Override
    public final void handleResponse(SocketCommand type, ResultOperation operation, JSONObject object) {
        String uID;
        Error jsonError;

        if (type == SocketCommand.EXPERT_CHAT_CHANNEL_SEND_MESSAGE) {

            // A reply with no body completes the operation with a null result rather than an
            // error.
            if (object == null) {
                SocketEmitter.notifyResult(operation, null);
                return;
            }
            // The id is checked before any error, so a reply carrying both "chatmsgid" and "error"
            // counts as success; a reply of {"chatmsgid":"m1"} completes with "m1".
            uID = JsonUtils.getString(object, "chatmsgid", null);

            if (uID != null) {
                SocketEmitter.notifyResult(operation, uID);
                return;
            }

            // Reached only without a message id. When ErrorParser yields no Error from the "error"
            // object, the operation still completes, with a null result.
            jsonError = ErrorParser.parseError(JsonUtils.getObject("error", object));
            if (jsonError != null) {
                SocketEmitter.notifyError(operation, jsonError);
                return;
            }

            SocketEmitter.notifyResult(operation, null);
            return;
        }

        super.handleResponse(type, operation, object);
    }


    /**
     * Every case in the switch completes the pending operations itself and returns, so only events
     * the switch does not name reach SocketEmitter.onEvent.
     */
    @Override
    public final void onEvent(SocketManager company, SocketEvent type, SocketResult result) {
        Error error;
        String messageIdentifier;
        EnumSet requestTypes;

        // requestTypes and messageIdentifier are passed together to notifyOperations or
        // failOperations in every branch below.
        requestTypes = type.getCommands();
        // error holds whatever castOrNull gives for the event data as an Error. The failure
        // branches pass it as the last argument to ErrorFactory.create; the success branches
        // ignore it.
        error = Utilities.castOrNull(Error.class, result.getData());
        messageIdentifier = result.getMsgId();

        switch (type) {

            // Success events that carry data: result.getData() goes to notifyOperations unchanged.
            // emitSignIn, for instance, was sent with Expert.class as its result type.
            case EXPERT_CHAT_CHANNEL_FETCH_COMPANY_EXPERTS_OK:
            case EXPERT_CHAT_CHANNEL_FETCH_INFO_OK:
            case EXPERT_CHAT_CHANNEL_FETCH_JOINED_CHANNELS_OK:
            case EXPERT_CHAT_CHANNEL_FETCH_MESSAGES_OK:
            case EXPERT_CHAT_CHANNEL_INVITE_OK:
            case EXPERT_CHAT_CHANNEL_KICK_OK:
            case EXPERT_CHAT_CHANNEL_RENAME_OK:
            case EXPERT_CHAT_CHANNEL_SEARCH_OK:
            case EXPERT_CHAT_CHANNEL_UPDATE_OK:
            case EXPERT_CHAT_ROOM_CUSTOMER_UPDATED:
            case CHAT_ROOM_TRANSLATION_SETTINGS_UPDATED:
            case EXPERT_CHAT_CHANNEL_CREATE_OK:
            case EXPERT_SIGN_IN_OK:
                notifyOperations(requestTypes, messageIdentifier, result.getData());
                return;

            // Success events with nothing to return pass null as the data. These match the delete,
            // enter, exit, join and quit requests sent through sendRequestSimple, and the room
            // exit sent with a plain Block.
            case EXPERT_CHAT_CHANNEL_DELETE_OK:
            case EXPERT_CHAT_CHANNEL_ENTER_OK:
            case EXPERT_CHAT_CHANNEL_EXIT_OK:
            case EXPERT_CHAT_CHANNEL_JOIN_OK:
            case EXPERT_CHAT_CHANNEL_QUIT_OK:
            case EXPERT_CHAT_ROOM_EXIT_DONE:
                notifyOperations(requestTypes, messageIdentifier, null);

                return;
            // All sixteen generic failures share REQUEST_FAILED and "Server error."; only the
            // error passed in differs between them.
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

                failOperations(requestTypes, messageIdentifier, ErrorFactory.create(ErrorCode.REQUEST_FAILED, "Server error.", error));

                return;
            // From here on each failure gets its own ErrorCode and message, so callers can branch
            // on the code rather than on the text.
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
                failOperations(requestTypes, messageIdentifier, ErrorFactory.create(ErrorCode.WRONG_PASSWORD, "Wrong credential.", error));

                return;


            // The three remaining assistance-start refusals each keep a distinct code:
            // CUSTOMER_BANNED, CUSTOMER_BUSY and ASSISTANCE_DENIED.
            case EXPERT_ASSISTANCE_START_FAILED_CUSTOMER_BANNED:
                failOperations(requestTypes, messageIdentifier, ErrorFactory.create(ErrorCode.CUSTOMER_BANNED, "Customer banned.", error));

                return;
            case EXPERT_ASSISTANCE_START_FAILED_CUSTOMER_BUSY:
                failOperations(requestTypes, messageIdentifier, ErrorFactory.create(ErrorCode.CUSTOMER_BUSY, "Customer busy.", error));

                return;
            case EXPERT_ASSISTANCE_START_FAILED_CUSTOMER_DENIED:
                failOperations(requestTypes, messageIdentifier, ErrorFactory.create(ErrorCode.ASSISTANCE_DENIED, "Assistance denied.", error));

                return;

            // EXPERT_CHAT_ROOM_ENTER_FAILED shares this branch, so a failed chat-room enter is
            // reported as INVALID_LICENSE with the same "License is not valid." text as a sign-in
            // failure.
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

        // Reached only for events without a case above, since every case returns first.
        super.onEvent(company, type, result);
    }


    // ---------------------------------------------------------------------------------------------
    // Requests in the operator network manager's form
    // ---------------------------------------------------------------------------------------------

    // Invites and updates without an operator email are skipped, as in toJsonUsers.
    public static JSONArray toJsonInvites(Collection<ChatChannelInviteOrUpdate> invites) throws JSONException {
        // A null collection gives an empty array instead of failing. Each kept entry becomes an
        // object with "email" and "admin", for example an admin entry gives its email plus
        // "admin": true.
        JSONArray data = new JSONArray();
        if (invites == null)
            return data;
        for (ChatChannelInviteOrUpdate invite : invites) {
            if (invite == null || TextUtils.isEmpty(invite.getOperatorEmail()))
                continue;
            JSONObject json = new JSONObject();
            json.put("email", invite.getOperatorEmail());
            json.put("admin", invite.isAdmin());
            data.put(json);
        }
        return data;
    }

    /**
     * The user name goes into the request through ExpertCallbackBinder rather than a lambda, and
     * the completion is a plain Block.
     */
    public final void emitAssistanceKick(String userName, Blocks.Block completionBlock) {
        sendRequest(SocketCommand.EXPERT_ASSISTANCE_KICK, new ExpertCallbackBinder(userName, 17), completionBlock);
    }

    /**
     * The command goes out with no payload builder at all.
     */
    public final void emitAssistancePause(Blocks.Block completionBlock) {
        sendRequest(SocketCommand.EXPERT_ASSISTANCE_PAUSE, null, completionBlock);
    }

    /**
     * The customer's user name and, when known, the video bandwidth settings.
     */
    public final void emitAssistanceStart(String assistanceID, Bandwidth bandwidth,
                                          Blocks.Completion<AssistanceConfiguration> completion) {
        // The user name is always written. Without a bandwidth the lambda stops here, so the
        // request carries no "videoParm".
        sendOperation(SocketCommand.EXPERT_ASSISTANCE_START, (messageId, json) -> {
            json.put("username", assistanceID);
            if (bandwidth == null)
                return;
            JSONObject parameters = new JSONObject();
            // The answer block, and its pcscreen and videoEnabled parts, are each added only when
            // present; a bandwidth without an answer sends "videoParm" with no "answer" key.
            Bandwidth.Answer answer = bandwidth.getAnswer();
            if (answer != null) {
                JSONObject answerJson = new JSONObject();
                if (answer.getPCScreen() != null) {
                    JSONObject pcScreenJson = new JSONObject();
                    pcScreenJson.put("max", answer.getPCScreen().getMax());
                    pcScreenJson.put("min", answer.getPCScreen().getMin());
                    answerJson.put("pcscreen", pcScreenJson);
                }
                if (answer.getVideoEnabled() != null) {
                    JSONObject videoJson = new JSONObject();
                    videoJson.put("max", answer.getVideoEnabled().getMax());
                    videoJson.put("min", answer.getVideoEnabled().getMin());
                    answerJson.put("videoEnabled", videoJson);
                }
                parameters.put("answer", answerJson);
            }
            parameters.put("audioBitRate", bandwidth.getAudioBitRate());
            parameters.put("height", bandwidth.getHeight());
            // level is written with putOpt, so a null level simply leaves the key out.
            parameters.putOpt("level", bandwidth.getLevel());
            parameters.put("max", bandwidth.getMax());
            parameters.put("min", bandwidth.getMin());
            parameters.put("startBitRate", bandwidth.getStartBitRate());
            parameters.put("videoBitRate", bandwidth.getVideoBitRate());
            parameters.put("width", bandwidth.getWidth());
            json.put("videoParm", parameters);
        }, AssistanceConfiguration.class, null, completion);
    }

    public final void emitAssistanceStartMeeting(int bitRate, Blocks.Completion<String> completion) {
        // Only the bit rate is sent, and the reply is expected as a String.
        sendOperation(SocketCommand.EXPERT_ASSISTANCE_MEETING_START, (messageId, json) -> json.put("bitrate", bitRate),
                String.class, null, completion);
    }

    public final void emitAssistanceStopMeeting(Blocks.SimpleCompletion completion) {
        sendRequestSimple(SocketCommand.EXPERT_ASSISTANCE_MEETING_STOP, null, completion);
    }

    public final void emitChatChannelCreate(String name, boolean isPublic, Collection<ChatChannelInviteOrUpdate> invites,
                                            Blocks.Completion<ChatChannelCreatedData> completion) {
        sendOperation(SocketCommand.EXPERT_CHAT_CHANNEL_CREATE, (messageId, json) -> {
            // putMessageId runs before the request fields in every lambda that uses it.
            putMessageId(messageId, json);
            json.put("channelname", name);
            json.put("public", isPublic);
            // Invites pass through toJsonInvites, so null or email-less entries are dropped, and a
            // null collection sends an empty "operators" array.
            json.put("operators", toJsonInvites(invites));
        }, ChatChannelCreatedData.class, null, completion);
    }

    /**
     * Delete, enter, exit, join and quit differ only in their command; each sends the channel id
     * through the same ExpertCallbackBinder form and expects no result data.
     */
    public final void emitChatChannelDelete(String channelID, Blocks.SimpleCompletion completion) {
        sendRequestSimple(SocketCommand.EXPERT_CHAT_CHANNEL_DELETE, new ExpertCallbackBinder(channelID, 12), completion);
    }

    public final void emitChatChannelEnter(String channelID, Blocks.SimpleCompletion completion) {
        sendRequestSimple(SocketCommand.EXPERT_CHAT_CHANNEL_ENTER, new ExpertCallbackBinder(channelID, 12), completion);
    }

    public final void emitChatChannelExit(String channelID, Blocks.SimpleCompletion completion) {
        sendRequestSimple(SocketCommand.EXPERT_CHAT_CHANNEL_EXIT, new ExpertCallbackBinder(channelID, 12), completion);
    }

    public final void emitChatChannelJoin(String channelID, Blocks.SimpleCompletion completion) {
        sendRequestSimple(SocketCommand.EXPERT_CHAT_CHANNEL_JOIN, new ExpertCallbackBinder(channelID, 12), completion);
    }

    public final void emitChatChannelQuit(String channelID, Blocks.SimpleCompletion completion) {
        sendRequestSimple(SocketCommand.EXPERT_CHAT_CHANNEL_QUIT, new ExpertCallbackBinder(channelID, 12), completion);
    }

    /**
     * Uses the same channel-id payload as the five calls above, but expects a ChatChannel back.
     */
    public final void emitChatChannelFetchInfo(String channelID, Blocks.Completion<ChatChannel> completion) {
        sendOperation(SocketCommand.EXPERT_CHAT_CHANNEL_FETCH_INFO, new ExpertCallbackBinder(channelID, 12),
                ChatChannel.class, null, completion);
    }

    /**
     * Asks for up to count messages sent before beforeDate.
     */
    public final void emitChatChannelFetchMessages(String channelID, Date beforeDate, int count,
                                                   Blocks.Completion<ChatO2OMessage[]> completion) {
        sendOperation(SocketCommand.EXPERT_CHAT_CHANNEL_FETCH_MESSAGES, (messageId, json) -> {
            putMessageId(messageId, json);
            // MessageQuery writes its fields into the same json after the message id. The date is
            // added last, and only when beforeDate is given, so a null date sends no "date" key.
            new MessageQuery(channelID, count, 6).onEvent(messageId, json);
            if (beforeDate != null)
                json.put("date", DateFormatter.format(beforeDate, true));
        }, ChatO2OMessage[].class, null, completion);
    }

    public final void emitChatChannelFetchJoinedChannels(Blocks.Completion<ChatChannel[]> completion) {
        // No payload at all; the reply is expected as a ChatChannel array.
        sendOperation(SocketCommand.EXPERT_CHAT_CHANNEL_FETCH_JOINED_CHANNELS, null, ChatChannel[].class, null, completion);
    }

    public final void emitChatChannelFetchCompanyOperators(String pattern, Blocks.Completion<ChatChannelOperator[]> completion) {
        sendOperation(SocketCommand.EXPERT_CHAT_CHANNEL_FETCH_COMPANY_EXPERTS, new ExpertCallbackBinder(pattern, 11),
                ChatChannelOperator[].class, null, completion);
    }

    public final void emitChatChannelSearch(String pattern, boolean canRetrievePublicChannelsOnly,
                                            Blocks.Completion<ChatChannel[]> completion) {
        // Sends the same binder form as the company-operator fetch; the second argument changes
        // only when canRetrievePublicChannelsOnly is true.
        sendOperation(SocketCommand.EXPERT_CHAT_CHANNEL_SEARCH,
                new ExpertCallbackBinder(pattern, canRetrievePublicChannelsOnly ? 13 : 11), ChatChannel[].class, null, completion);
    }

    public final void emitChatChannelInvite(String channelID, Collection<ChatChannelInviteOrUpdate> invites,
                                            Blocks.Completion<ChatChannelInvitedOrKickedOrUpdatedData> completion) {
        // Invite and update share one path and differ only in the command; both send full entries
        // with the admin flag.
        emitChatChannelOperators(SocketCommand.EXPERT_CHAT_CHANNEL_INVITE, channelID, invites, null, completion);
    }

    public final void emitChatChannelUpdate(String channelID, Collection<ChatChannelInviteOrUpdate> updates,
                                            Blocks.Completion<ChatChannelInvitedOrKickedOrUpdatedData> completion) {
        emitChatChannelOperators(SocketCommand.EXPERT_CHAT_CHANNEL_UPDATE, channelID, updates, null, completion);
    }

    /**
     * The kicked operators go by their emails.
     */
    public final void emitChatChannelKick(String channelID, Collection<String> userNames,
                                          Blocks.Completion<ChatChannelInvitedOrKickedOrUpdatedData> completion) {
        // userNames must not be null, since it is iterated directly; each name is copied into a
        // plain string array in order.
        JSONArray operators = new JSONArray();
        for (String userName : userNames)
            operators.put(userName);
        // invites is null here, which makes emitChatChannelOperators send this array as
        // "operators".
        emitChatChannelOperators(SocketCommand.EXPERT_CHAT_CHANNEL_KICK, channelID, null, operators, completion);
    }

    public final void emitChatRoomEnter(String chatRoomID, Blocks.Completion<ChatRoomCustomerUpdate> completion) {
        // RoomPayload carries the room id for both enter and exit; only enter expects a result, a
        // ChatRoomCustomerUpdate.
        sendOperation(SocketCommand.EXPERT_CHAT_ROOM_ENTER, new RoomPayload(chatRoomID), ChatRoomCustomerUpdate.class,
                null, completion);
    }

    public final void emitChatRoomExit(String chatRoomID, Blocks.Block completionBlock) {
        sendRequest(SocketCommand.EXPERT_CHAT_ROOM_EXIT, new RoomPayload(chatRoomID), completionBlock);
    }

    public final void emitChatRoomLoadTranslationSettings(String chatRoomID,
                                                          Blocks.Completion<ChatRoomTranslationSettings> completion) {
        sendOperation(SocketCommand.EXPERT_CHAT_ROOM_LOAD_TRANSLATION_SETTINGS, (messageId, json) -> {
            putMessageId(messageId, json);
            // The room id goes under "numeriqid", the same key the save request below uses.
            json.put("numeriqid", chatRoomID);
        }, ChatRoomTranslationSettings.class, null, completion);
    }

    /**
     * The server answers with the new message's identifier.
     */
    public final void emitChatChannelSendMessage(String channelID, String text, Date date,
                                                 Blocks.Completion<String> completion) {
        // SocketMessageBlock builds the payload from the date, channel id and text. The String
        // result is the "chatmsgid" that handleResponse pulls out of the reply.
        sendOperation(SocketCommand.EXPERT_CHAT_CHANNEL_SEND_MESSAGE, new SocketMessageBlock(3, date, channelID, text),
                String.class, null, completion);
    }

    /**
     * Languages travel as "en_US"-style strings under "translation", the form the reply carries
     * them in; a side without a language is left out.
     */
    public final void emitChatRoomSaveTranslationSettings(String chatRoomID, CountryLanguage companyLanguage,
                                                          CountryLanguage customerLanguage,
                                                          Blocks.Completion<ChatRoomTranslationSettings> completion) {
        sendOperation(SocketCommand.EXPERT_CHAT_ROOM_SAVE_TRANSLATION_SETTINGS, (messageId, json) -> {
            putMessageId(messageId, json);
            // translation is always sent, as an empty object when both languages are null; with
            // only a customer language it holds just "customer_lang".
            JSONObject translation = new JSONObject();
            if (companyLanguage != null)
                translation.put("company_lang", companyLanguage.toString());
            if (customerLanguage != null)
                translation.put("customer_lang", customerLanguage.toString());
            json.put("translation", translation);
            json.put("numeriqid", chatRoomID);
        }, ChatRoomTranslationSettings.class, null, completion);
    }

    public final void emitChatRoomSendTextMessageAsCustomer(String companyCode, String text, Date date,
                                                            Blocks.Completion<ChatRoomSendTextMessageResult> completion) {
        // The customer variant names its target by company code under "company_code", and the
        // expert variant below uses "receiver". Both pass null in the fifth position and share one
        // result conversion.
        sendChatMessage("company_code", companyCode, text, date, null, newSendTextMessageCompletion(completion));
    }

    public final void emitChatRoomSendTextMessageAsExpert(String customerCode, String text, Date date,
                                                          Blocks.Completion<ChatRoomSendTextMessageResult> completion) {
        sendChatMessage("receiver", customerCode, text, date, null, newSendTextMessageCompletion(completion));
    }

    /**
     * sendChatMessage answers with a LocalePair: the message ID, the text's language, the
     * translation and its language.
     */
    private static Blocks.Completion<LocalePair> newSendTextMessageCompletion(
            Blocks.Completion<ChatRoomSendTextMessageResult> completion) {
        // On success the pair is rebuilt into a ChatRoomSendTextMessageResult, with both
        // LanguageTags turned into CountryLanguage. Errors reach the caller's completion
        // unchanged.
        return new Blocks.Completion<>(pair -> completion.executeWithResult(new ChatRoomSendTextMessageResult(
                pair.getSourceName(), toCountryLanguage(pair.getSourceLocale()), pair.getTargetName(),
                toCountryLanguage(pair.getTargetLocale()))), completion::executeWithError);
    }

    private static CountryLanguage toCountryLanguage(LanguageTag tag) {
        // A null tag maps to null, so a reply without a language still converts. Language comes
        // before country: language "fr" with country "CA" gives CountryLanguage("fr", "CA").
        return tag == null ? null : new CountryLanguage(tag.language, tag.country);
    }

    public final void emitChatRoomWritingMessage(String customerCode, Blocks.SimpleCompletion completion) {
        // Typing notice for the customer named under "receiver", the same key the expert send
        // uses.
        sendWritingStatus("receiver", customerCode, completion);
    }

    /**
     * Of the requests here, only sign-in passes a non-null fourth argument to sendOperation: a
     * PayloadBuilder built from the same credentials the JSON carries.
     */
    public final void emitSignIn(String userName, String password, Blocks.Completion<Expert> completion) {
        sendOperation(SocketCommand.EXPERT_SIGN_IN, (messageId, json) -> {
            // putAppInfo runs first, so any of its keys that share a name with the fields below
            // are replaced by them.
            putAppInfo(json);
            json.put("customer", true);
            json.put("force_logon", true);
            json.put("macaddresses", DeviceInfo.macAddresses);
            json.put("mobile", true);
            json.put("password", password);
            json.put("username", userName);
        }, Expert.class, new PayloadBuilder(8, userName, password), completion);
    }

    /**
     * Invites and updates carry each operator's email and admin flag; kicks carry only the emails.
     */
    private void emitChatChannelOperators(SocketCommand type, String channelID,
                                          Collection<ChatChannelInviteOrUpdate> invites, JSONArray userNames,
                                          Blocks.Completion<ChatChannelInvitedOrKickedOrUpdatedData> completion) {
        // A non-null invites collection wins and userNames is ignored. With null invites the array
        // is sent as is; if that is also null, org.json's put with a null value leaves "operators"
        // out.
        sendOperation(type, (messageId, json) -> {
            putMessageId(messageId, json);
            json.put("channelid", channelID);
            json.put("operators", invites != null ? toJsonInvites(invites) : userNames);
        }, ChatChannelInvitedOrKickedOrUpdatedData.class, null, completion);
    }
}
