/*
 * Expert-side network manager that reaches the server through three HTTP bases and one socket.
 * Image uploads go through a controller on the server URI itself, most REST calls through one on
 * the "wsope" segment, the front-end client uses "feope" and the socket uses "feopeio". Static
 * helpers take the manager as their last argument, build AuthInfo from companyCode and credential,
 * and wrap the caller's completion in a result/failure pair. Instance methods check required
 * input, log, and schedule request blocks on an executor bound to this manager. onEvent turns
 * expert socket events into executor blocks and passes every other event to the superclass.
 */
package app.chat.requests;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import api.ApiProvider;

import app.dispatch.LogTagSupplier;
import app.dispatch.Logger2;

import callbacks.AttachmentCallback;

import com.dorvano.assistance.CompletionCallback;
import com.dorvano.assistance.speech.ResponseHandler;
import com.dorvano.client.layout.fragments.expert.ChannelEventHandler;
import com.dorvano.core.managers.CompanyCallback;
import com.dorvano.core.managers.ExpertCoreManager;
import com.dorvano.core.managers.NetworkCallback;
import com.dorvano.core.managers.CompletionFailureBlock;
import com.dorvano.data.OperatorAssistanceStoppedData;
import com.dorvano.data.ChannelJoinResult;
import com.dorvano.data.ChatMessage;
import com.dorvano.data.ChatRoomCustomerUpdate;
import com.dorvano.data.ChatRoomMessage;
import com.dorvano.data.Company;
import com.dorvano.data.Expert;
import com.dorvano.data.ExpertRecord;
import com.dorvano.data.ChatRoomMessage2;
import com.dorvano.data.MessageType;
import com.dorvano.data.QueuedCustomer;
import com.dorvano.network.http.BaseFrontEndController;
import com.dorvano.network.http.CustomerFrontEndController;
import com.dorvano.network.http.ExpertFrontEndController;
import com.dorvano.network.http.ExpertWebServiceController;
import com.dorvano.network.http.HttpController;
import com.dorvano.network.http.HTTPController;
import com.dorvano.network.socket.BaseSocketController;
import com.dorvano.network.socket.ExpertSocketController;
import com.dorvano.network.socket.ExpertSocketEmitter;
import com.dorvano.network.socket.SocketEvent;
import com.dorvano.network.socket.SocketResult;
import com.dorvano.network.socket.SocketManager;
import com.dorvano.network.utilities.URIs;
import com.dorvano.persistence.IdentifierEventBlock;
import com.google.android.gms.internal.measurement.t3_2;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.utilities.Executor;

import com.dorvano.network.errors.ErrorCode;
import com.dorvano.network.errors.ErrorFactory;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import text.Strings2;

public final class ExpertNetworkManager extends NetworkManager implements ApiProvider {
    /**
     * Built on the bare server URI; in this class only sendImageMessage uses it.
     */
    private final CustomerFrontEndController httpFiles;
    /**
     * Built on the "wsope" segment; serves every other static HTTP helper here.
     */
    private final ExpertWebServiceController httpApi;

    public ExpertNetworkManager(Uri serverUrl, ExpertCoreManager expertCoreManager) {
        super(serverUrl, expertCoreManager);
        this.httpFiles = new CustomerFrontEndController(serverUrl);
        this.httpApi = new ExpertWebServiceController(URIs.buildURI(serverUrl, "wsope"));
    }

    /**
     * GET "chats/languages-for-translation" with auth headers; ResponseHandler 18 and 19 are the
     * result and failure halves, both reporting to completion.
     */
    public static void getLanguagesForTranslation(String companyCode, String credential, Blocks.Completion completion, ExpertNetworkManager expertNetworkManager) {
        HttpController httpController = expertNetworkManager.httpApi;
        HTTPController.AuthInfo credentials = new HTTPController.AuthInfo(companyCode, credential);
        httpController.get("chats/languages-for-translation", credentials.toHeaders(), new Blocks.Completion<>(new ResponseHandler(18, completion), new ResponseHandler(19, completion)));
    }

    /**
     * GET "messages". The result block receives a WeakReference to the controller, so holding that
     * block does not by itself keep the controller reachable, together with the same credentials
     * for any follow-up use.
     */
    public static void getMessages(String companyCode, String credential, Blocks.Completion completion, ExpertNetworkManager expertNetworkManager) {
        HttpController httpController = expertNetworkManager.httpApi;
        HTTPController.AuthInfo credentials = new HTTPController.AuthInfo(companyCode, credential);
        WeakReference reference = new WeakReference<>(httpController);
        httpController.get("messages", credentials.toHeaders(), new Blocks.Completion<>(new androidx.camera.extensions.d_2(28, completion, reference, credentials), new ResponseHandler(16, completion)));
    }

    /**
     * Uploads through httpFiles. ImageMessageSentHandler handles success; on failure,
     * ChatMessageSender kind 5 logs the image-send error with customerCode in its companyCode
     * field and forwards the throwable to completion.
     */
    public static void sendImageMessage(String companyCode, String credential, String customerCode, Bitmap image, Date date, String reference, LogTagSupplier logTag, String identifier, ChatRoomMessage message, Blocks.Completion completion, ExpertNetworkManager expertNetworkManager) {
        expertNetworkManager.httpFiles.sendImageMessage(new HTTPController.AuthInfo(companyCode, credential), customerCode, image, date, reference, new Blocks.Completion<>(new ImageMessageSentHandler(logTag, customerCode, identifier, message, date, reference, completion, 1), new ChatMessageSender(logTag, customerCode, identifier, completion, 5)));
    }

    /**
     * Builds the body {"noSms": true, "phoneNumber": ""} and posts it through sendSms. If the JSON
     * cannot be built, no request is made and completion gets JSON_CONVERSION_ERROR with true.
     */
    public static void disableSms(String companyCode, String credential, String customerCode, String identifier, boolean notify, Blocks.Completion completion, ExpertNetworkManager expertNetworkManager) {
        ExpertWebServiceController expertWebServiceController = expertNetworkManager.httpApi;
        HTTPController.AuthInfo credentials = new HTTPController.AuthInfo(companyCode, credential);
        // Stays null unless both puts succeed, which is how the failure branch below is detected.
        JSONObject json = null;
        try {
            JSONObject newJson = new JSONObject();
            newJson.put("noSms", true);
            newJson.put("phoneNumber", "");
            json = newJson;
        } catch (JSONException e) {
            Logger2.warning("JSON", "Failed to prepare new JSON object.");
        }
        if (json == null) {
            completion.executeWithError(ErrorFactory.create(ErrorCode.JSON_CONVERSION_ERROR, "Failed to prepare JSON object.", null), true);
        } else {
            expertWebServiceController.sendSms(credentials, json, customerCode, identifier, notify, new Blocks.Completion<>(new ResponseHandler(23, completion), new ResponseHandler(1, completion)));
        }
    }

    /**
     * Example: customerCode "c1", attachmentId "a9" and thumbnail true give
     * "attachment/c1/a9/thumbnail"; false gives ".../original". The same flag also goes to
     * AttachmentCallback.
     */
    public static void downloadAttachment(String companyCode, String credential, String customerCode, String attachmentId, boolean thumbnail, Blocks.Completion completion, ExpertNetworkManager expertNetworkManager) {
        HttpController httpController = expertNetworkManager.httpApi;
        HTTPController.AuthInfo credentials = new HTTPController.AuthInfo(companyCode, credential);
        String size = thumbnail ? "thumbnail" : "original";
        Locale locale = Locale.US;
        httpController.get(Strings2.builder("attachment/", customerCode, "/", attachmentId, "/").append(size).toString(), credentials.toHeaders(), new Blocks.Completion<>(new AttachmentCallback(completion, thumbnail, 4), new ResponseHandler(20, completion)));
    }

    /**
     * Example path: "messages/channelphoto/c1/p2". completion is passed straight to getWithParams
     * without a result/failure wrapper.
     */
    public static void getChannelPhoto(String companyCode, String credential, String customerCode, String photoId, Blocks.Completion completion, ExpertNetworkManager expertNetworkManager) {
        HttpController httpController = expertNetworkManager.httpApi;
        HTTPController.AuthInfo credentials = new HTTPController.AuthInfo(companyCode, credential);
        Locale locale = Locale.US;
        httpController.getWithParams(credentials, Strings2.concat("messages/channelphoto/", customerCode, "/", photoId), completion);
    }

    /**
     * Only messageId enters the path ("messages/m5"); customerCode and companyCode go only to
     * CompanyCallback, which handles the result.
     */
    public static void getMessage(String companyCode, String credential, String customerCode, String messageId, Blocks.Completion completion, ExpertNetworkManager expertNetworkManager) {
        HttpController httpController = expertNetworkManager.httpApi;
        HTTPController.AuthInfo credentials = new HTTPController.AuthInfo(companyCode, credential);
        Locale locale = Locale.US;
        httpController.get(Strings2.concat("messages/", messageId), credentials.toHeaders(), new Blocks.Completion<>(new CompanyCallback(completion, customerCode, companyCode), new ResponseHandler(14, completion)));
    }

    /**
     * Same shape as getChannelPhoto but on "messages/photo/<customerCode>/<photoId>".
     */
    public static void getPhoto(String companyCode, String credential, String customerCode, String photoId, Blocks.Completion completion, ExpertNetworkManager expertNetworkManager) {
        HttpController httpController = expertNetworkManager.httpApi;
        HTTPController.AuthInfo credentials = new HTTPController.AuthInfo(companyCode, credential);
        Locale locale = Locale.US;
        httpController.getWithParams(credentials, Strings2.concat("messages/photo/", customerCode, "/", photoId), completion);
    }

    /**
     * GET "messages/status" with handlers 21 and 22 as the result and failure halves.
     */
    public static void getMessageStatus(String companyCode, String credential, Blocks.Completion completion, ExpertNetworkManager expertNetworkManager) {
        HttpController httpController = expertNetworkManager.httpApi;
        HTTPController.AuthInfo credentials = new HTTPController.AuthInfo(companyCode, credential);
        httpController.get("messages/status", credentials.toHeaders(), new Blocks.Completion<>(new ResponseHandler(21, completion), new ResponseHandler(22, completion)));
    }

    /**
     * Example: roomId "r1", messageId "m5" and around false give "messages/r1/m5?around=false".
     * customerCode is not part of the URL; it only goes to CompanyCallback.
     */
    public static void getMessagesAround(String companyCode, String credential, String customerCode, String roomId, String messageId, boolean around, Blocks.Completion completion, ExpertNetworkManager expertNetworkManager) {
        HttpController httpController = expertNetworkManager.httpApi;
        HTTPController.AuthInfo credentials = new HTTPController.AuthInfo(companyCode, credential);
        String aroundValue = around ? "true" : "false";
        Locale locale = Locale.US;
        httpController.get(Strings2.builder("messages/", roomId, "/", messageId, "?around=").append(aroundValue).toString(), credentials.toHeaders(), new Blocks.Completion<>(new CompanyCallback(completion, customerCode, companyCode), new ResponseHandler(14, completion)));
    }

    /**
     * Uses the same sendSms route as disableSms, but the body holds only phoneNumber. With
     * org.json, a null phoneNumber removes the key, so the body is then {}. The SimpleCompletion
     * is adapted through CompletionCallback and CompletionFailureBlock.
     */
    public static void updatePhoneNumber(String companyCode, String credential, String phoneNumber, String customerCode, String identifier, boolean notify, Blocks.SimpleCompletion completion, ExpertNetworkManager expertNetworkManager) {
        ExpertWebServiceController expertWebServiceController = expertNetworkManager.httpApi;
        HTTPController.AuthInfo credentials = new HTTPController.AuthInfo(companyCode, credential);
        JSONObject json;
        try {
            json = new JSONObject();
            json.put("phoneNumber", phoneNumber);
        } catch (JSONException e) {
            Logger2.warning("JSON", "Failed to prepare new JSON object.");
            json = null;
        }
        if (json == null) {
            completion.executeWithError(ErrorFactory.create(ErrorCode.JSON_CONVERSION_ERROR, "Failed to prepare JSON object.", null), true);
        } else {
            expertWebServiceController.sendSms(credentials, json, customerCode, identifier, notify, new Blocks.Completion<>(new CompletionCallback(completion, 5), new CompletionFailureBlock(completion, 1)));
        }
    }

    /**
     * Runs CustomerRequestBlock on the executor; ResponseHandler 1 is the failure block reporting
     * to the same completion.
     */
    public final void sendCustomerRequest(String companyCode, String credential, String customerCode, String identifier, boolean notify, Blocks.Completion completion) {
        getExecutor().execute(new CustomerRequestBlock(companyCode, credential, customerCode, identifier, notify, completion, 1), new ResponseHandler(1, completion));
    }

    /**
     * Each recognised event decodes its payload into a typed object and schedules one block with
     * no failure block. If decoding gives null, the event is dropped and not passed to super. Only
     * events outside this list reach super.onEvent.
     */
    @Override
    public final void onEvent(SocketManager source, SocketEvent eventType, SocketResult socketResult) {
        if (eventType == SocketEvent.ASSISTANCE_STOPPED) {
            OperatorAssistanceStoppedData assistanceStopInfo = (OperatorAssistanceStoppedData) socketResult.getDataAs(OperatorAssistanceStoppedData.class);
            if (assistanceStopInfo != null) {
                getExecutor().execute(new ComponentFactory2(assistanceStopInfo), null);
                return;
            }
        } else if (eventType == SocketEvent.EXPERT_CHAT_CHANNEL_DELETE_OK) {
            String name = (String) socketResult.getDataAs(String.class);
            if (name != null) {
                getExecutor().execute(new IdentifierEventBlock(name, 9), null);
                return;
            }
        } else if (eventType == SocketEvent.EXPERT_CHAT_CHANNEL_MESSAGE_AVAILABLE) {
            String value = (String) socketResult.getDataAs(String.class);
            if (value != null) {
                getExecutor().execute(new IdentifierEventBlock(value, 7), null);
                return;
            }
        } else if (eventType == SocketEvent.EXPERT_CHAT_CHANNEL_JOIN_OK) {
            ChannelJoinResult channelJoinResult = (ChannelJoinResult) socketResult.getDataAs(ChannelJoinResult.class);
            // A missing join result and a result without an identifier are treated the same way:
            // nothing is scheduled.
            String identifier = channelJoinResult == null ? null : channelJoinResult.getIdentifier();
            if (identifier != null) {
                getExecutor().execute(new IdentifierEventBlock(identifier, 8), null);
                return;
            }
        } else if (eventType == SocketEvent.CHAT_ROOM_MESSAGE_RECEIVED) {
            // The message id comes from the socket result, not the decoded message; it is passed
            // to the block together with the executor itself.
            String msgId = socketResult.getMsgId();
            ChatRoomMessage2 message = (ChatRoomMessage2) socketResult.getDataAs(ChatRoomMessage2.class);
            if (message != null) {
                Executor executor = getExecutor();
                executor.execute(new com.google.firebase.messaging.m_2(4, message, msgId, executor), null);
                return;
            }
        } else if (eventType == SocketEvent.EXPERT_CHAT_ROOM_CUSTOMER_UPDATED) {
            ChatRoomCustomerUpdate chatRoomCustomerUpdate = (ChatRoomCustomerUpdate) socketResult.getDataAs(ChatRoomCustomerUpdate.class);
            if (chatRoomCustomerUpdate != null) {
                getExecutor().execute(new ChannelEventHandler(chatRoomCustomerUpdate, 1), null);
                return;
            }
        } else if (eventType == SocketEvent.EXPERT_CHAT_ROOM_MESSAGES_WAITING) {
            ExpertRecord expertRecord = (ExpertRecord) socketResult.getDataAs(ExpertRecord.class);
            if (expertRecord != null) {
                getExecutor().execute(new ExpertEventBlock(2, expertRecord), null);
                return;
            }
        } else {
            // This last branch handles only the queue update; any other event is delegated to the
            // superclass.
            if (eventType != SocketEvent.EXPERT_CUSTOMER_QUEUE_UPDATED) {
                super.onEvent(source, eventType, socketResult);
                return;
            }
            QueuedCustomer[] queuedCustomers = (QueuedCustomer[]) socketResult.getDataAs(QueuedCustomer[].class);
            if (queuedCustomers != null) {
                getExecutor().execute(new ExpertEventBlock(1, queuedCustomers), null);
            }
        }
    }

    /**
     * Follows listener, then expert, then company, and returns the company name. The result is
     * null when the listener, expert or company is missing, because name is never assigned. A
     * listener that is not both an ExpertSession and an ExpertCoreManager throws
     * ClassCastException.
     */
    @Override
    public final String getDescription() {
        ExpertSession session = (ExpertSession) getListener();
        String name = null;
        if (session != null) {
            ExpertCoreManager coreManager = (ExpertCoreManager) session;
            Expert expert = coreManager.getExpert();
            if (expert != null) {
                Company company = expert.company;
                if (company != null) {
                    return company.name;
                }
            }
        }
        return name;
    }

    /**
     * Always returns null, but the cast still runs, so a listener that is not an ExpertSession
     * throws ClassCastException.
     */
    @Override
    public final String getName() {
        ExpertSession session = (ExpertSession) getListener();
        return null;
    }

    /**
     * A null or empty roomId fails with MISSING_DATA before any log or send. Otherwise the room id
     * becomes ChatMessageSender's companyCode and the detail string its identifier. Through the
     * kind-6 constructor, a_5, run against this manager, sends EXPERT_CHAT_ROOM_ENTER with that
     * room id.
     */
    public final void enterChatRoom(Blocks.Completion completion, String roomId) {
        if (TextUtils.isEmpty(roomId)) {
            completion.executeWithError(ErrorFactory.create(ErrorCode.MISSING_DATA, "Missing room identifier.", null), true);
            return;
        }
        Locale locale = Locale.US;
        String details = t3_2.l("roomID = '", roomId, "'");
        LogTagSupplier logTag = getLogTag();
        Logger2.info(logTag, "Entering in chat room. [" + details + "]");
        getExecutor().execute(new ChatMessageSender(roomId, logTag, details, completion), new ResponseHandler(1, completion));
    }

    /**
     * Same validation and logging as enterChatRoom, but runs ChatActionBlock kind 2, with
     * CompletionFailureBlock adapting failures to the SimpleCompletion.
     */
    public final void exitChatRoom(String roomId, Blocks.SimpleCompletion simpleCompletion) {
        if (TextUtils.isEmpty(roomId)) {
            simpleCompletion.executeWithError(ErrorFactory.create(ErrorCode.MISSING_DATA, "Missing room identifier.", null), true);
            return;
        }
        Locale locale = Locale.US;
        String details = t3_2.l("roomID = '", roomId, "'");
        LogTagSupplier logTag = getLogTag();
        Logger2.info(logTag, "Exiting from chat room. [" + details + "]");
        getExecutor().execute(new ChatActionBlock(roomId, logTag, details, simpleCompletion, 2), new CompletionFailureBlock(simpleCompletion, 1));
    }

    @Override
    public final ExpertSocketEmitter getSocketClient() {
        // Requires the socket controller to be an ExpertSocketController, as
        // createSocket returns, and its listener to be an ExpertSocketEmitter.
        return (ExpertSocketEmitter) ((ExpertSocketController) getHandler()).getSession();
    }

    @Override
    public final String getManagerName() {
        // Fixed name, independent of the server URI or session.
        return "ExpertNetworkManager";
    }

    @Override
    public final Executor createExecutor() {
        // The executor is bound to this manager; ChatMessageSender kind 6 casts its target to
        // ExpertNetworkManager.
        return new Executor<>(this);
    }

    @Override
    public final BaseFrontEndController createHttpClient(Uri uri) {
        // Front-end HTTP client on the "feope" segment of the given URI.
        return new ExpertFrontEndController(URIs.buildURI(uri, "feope"));
    }

    /**
     * roomId is passed unchecked, unlike enter and exit; NetworkCallback kind 7 runs on the
     * executor with ResponseHandler 1 for failures.
     */
    public final void getChatRoomInfo(Blocks.Completion completion, String roomId) {
        getExecutor().execute(new NetworkCallback(roomId, completion, 7), new ResponseHandler(1, completion));
    }

    @Override
    public final BaseSocketController createSocket(Uri uri) {
        // Socket controller on the "feopeio" segment; getSocketClient casts back to
        // ExpertSocketController.
        return new ExpertSocketController(URIs.buildURI(uri, "feopeio"));
    }

    /**
     * Only IMAGE and TEXT messages are sent; any other type, including a null type, fails with
     * WRONG_TYPE and true. Each branch reads getType() a second time and reports UNEXPECTED_ERROR
     * with false only when the second read differs.
     */
    public final void sendChatRoomMessage(String companyCode, String credential, ChatRoomMessage message, Blocks.Completion completion) {
        MessageType type = message.getType();
        MessageType imageType = MessageType.IMAGE;
        if (type == imageType) {
            if (message.getType() != imageType) {
                completion.executeWithError(ErrorFactory.create(ErrorCode.UNEXPECTED_ERROR, "Wrong chat room message type.", null), false);
                return;
            }
            // getSender() is dereferenced directly, so the message must carry a sender. Only
            // an empty code is reported as MISSING_DATA.
            String customerCode = message.getSender().second;
            if (TextUtils.isEmpty(customerCode)) {
                completion.executeWithError(ErrorFactory.create(ErrorCode.MISSING_DATA, "Missing customer code.", null), true);
                return;
            }
            Bitmap image = message.getImage();
            if (image == null) {
                completion.executeWithError(ErrorFactory.create(ErrorCode.MISSING_DATA, "Missing image.", null), true);
                return;
            }
            // Date, client id and quote id are copied from the message; the quote id is passed on
            // as reference.
            Date creationTime = message.getDate();
            LogTagSupplier logTag = getLogTag();
            String identifier = message.getClientId();
            String reference = message.getQuoteId();
            // The image goes to SendImageMessageBlock kind 0 with the caller's companyCode and
            // credential, and ResponseHandler 1 handles failure.
            getExecutor().execute(new SendImageMessageBlock(companyCode, credential, customerCode, image, creationTime, reference, logTag, identifier, message, completion, 0), new ResponseHandler(1, completion));
            return;
        }
        MessageType textType = MessageType.TEXT;
        if (type == textType) {
            if (message.getType() != textType) {
                completion.executeWithError(ErrorFactory.create(ErrorCode.UNEXPECTED_ERROR, "Wrong chat room message type.", null), false);
                return;
            }
            // The text branch needs a sender in the same way, and an empty customer code again
            // gives MISSING_DATA.
            String customerCode = message.getSender().second;
            if (TextUtils.isEmpty(customerCode)) {
                completion.executeWithError(ErrorFactory.create(ErrorCode.MISSING_DATA, "Missing customer code.", null), true);
                return;
            }
            String text = message.getText();
            // TextUtils.isEmpty rejects only null or zero-length text, so whitespace-only text is
            // sent.
            if (TextUtils.isEmpty(text)) {
                completion.executeWithError(ErrorFactory.create(ErrorCode.MISSING_DATA, "Missing text.", null), true);
                return;
            }
            Date creationTime = message.getDate();
            LogTagSupplier logTag = getLogTag();
            String identifier = message.getClientId();
            String reference = message.getQuoteId();
            // This branch passes customerCode to CompanyCodeLookupBlock but passes neither
            // companyCode nor credential.
            getExecutor().execute(new CompanyCodeLookupBlock(customerCode, text, creationTime, reference, logTag, identifier, message, completion, 1), new ResponseHandler(1, completion));
            return;
        }
        completion.executeWithError(ErrorFactory.create(ErrorCode.WRONG_TYPE, "Unsupported chat room message type.", null), true);
    }
}
