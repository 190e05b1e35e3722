/*
 * A single callback class whose behaviour is picked by an integer kind fixed at construction, with
 * up to three captured values cast to whatever types that kind expects. The value entry a_5
 * carries the success paths: forwarding speech and data changes, posting UI work, placing a drawn
 * shape, checking a member-removal result, sending invites, signing out and in, and by default
 * parsing a chat-session list and then counting sessions per company code on a background queue.
 * The Throwable entry i carries the failure paths: logging, wrapping errors and finishing hooked
 * asynchronous operations. Kinds 24 and 26 create a second instance with kind 25 or 27 as the
 * failure half of the same sign-in. Callers must pair each kind with values of the matching types,
 * or the casts throw ClassCastException.
 */
package androidx.camera.extensions;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;


import media.codec.TaskRunnable;

import app.dialog.EventBatch;
import app.dialog.EventBatchListener;

import com.dorvano.assistance.AssistanceListener;
import com.dorvano.assistance.AssistanceSession;
import com.dorvano.assistance.drawings.shapes.flat.FlatShape;
import com.dorvano.assistance.speech.SpeechState;
import com.dorvano.client.R;
import com.dorvano.client.application.AppConstantsProvider;
import com.dorvano.client.dependencies.webrtc.activities.AssistanceTaskRunnable;
import com.dorvano.client.dependencies.webrtc.activities.CallActivity;
import com.dorvano.client.dependencies.webrtc.fragments.RemoveViewAnimationListener;
import com.dorvano.client.dependencies.webrtc.fragments.AssistanceFragment;
import com.dorvano.client.dependencies.webrtc.CallControl;
import com.dorvano.client.dependencies.webrtc.PeerEventListener;
import com.dorvano.client.dependencies.webrtc.AssistanceContext;
import com.dorvano.client.layout.activities.DeepLinkObserver;
import com.dorvano.client.layout.fragments.customer.ResultLogBlock;
import com.dorvano.client.layout.fragments.expert.adapters.DeferredAction;
import com.dorvano.client.layout.fragments.expert.ExpertChatChannelInfoFragment;
import com.dorvano.client.layout.fragments.expert.ExpertChatRoomFragment;
import com.dorvano.client.layout.fragments.expert.ChannelOpenRunnable;
import com.dorvano.core.deeplinks.DeepLink;
import com.dorvano.core.deeplinks.DeepLinkRunnable;
import com.dorvano.core.managers.AppLifecycleManager;
import com.dorvano.core.managers.ExpertCoreManager;
import com.dorvano.core.managers.LoggingFailureBlock;
import com.dorvano.core.managers.RoomEntryBlock;
import com.dorvano.core.deeplinks.OperationHookBlock;
import com.dorvano.core.managers.ServerHostValidationBlock;
import com.dorvano.core.managers.ServiceBlock;
import com.dorvano.core.managers.SignInSuccessCallback;
import com.dorvano.core.managers.ManagerListener;
import com.dorvano.core.managers.ExpertQuery;
import com.dorvano.core.managers.ValueWrapper;
import com.dorvano.core.managers.CustomerCoreManager;
import com.dorvano.core.managers.SessionCallbacks;
import com.dorvano.data.AssistanceQueueExpert;
import com.dorvano.data.AssistanceStartSession;
import com.dorvano.data.ChatChannel;
import com.dorvano.data.CompanyInfo;
import com.dorvano.data.Expert;
import com.dorvano.data.CustomerCompany;
import com.dorvano.data.CustomerInfo;
import com.dorvano.data.AssistanceMessage;
import com.dorvano.data.OperatorInfo;
import com.dorvano.data.ChatSession;
import com.dorvano.data.SessionData;
import com.dorvano.data.ChatRoomMessage;
import com.dorvano.data.TranslationSettings;
import com.dorvano.data.Company;
import com.dorvano.data.ChannelMember;
import com.dorvano.data.Customer;
import com.dorvano.data.ChannelJoinResult;
import com.dorvano.network.http.ExpertWebServiceController;
import com.dorvano.network.http.HttpController;
import com.dorvano.network.http.ListFactory;
import com.dorvano.network.http.HTTPController;
import com.dorvano.persistence.OperationCompletion;
import com.dorvano.roots.AppContext;
import com.jackfelle.jfkit.core.operations.AsynchronousBlockOperation;
import com.jackfelle.jfkit.core.operations.BlockOperation;
import com.jackfelle.jfkit.core.operations.Operation;
import com.jackfelle.jfkit.core.operations.OperationQueue;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.data.Geometry;
import com.jackfelle.jfkit.data.Hook;
import com.jackfelle.jfkit.utilities.Executor;
import com.jackfelle.jfkit.utilities.Observers;
import com.jackfelle.jfkit.utilities.Utilities;

import app.dispatch.LogTagSupplier;

import app.chat.requests.ChatMessageSender;
import app.chat.requests.CustomerNetworkManager;
import app.chat.requests.ExpertNetworkManager;
import app.chat.requests.NetworkManager;

import e0.ExtensionsConfig;

import utils.DateFormatter;
import utils.JsonUtils;

import p4.Extra;
import p4.Listener;

import r1.AttachCompleter;

import u3.Notifier;

import v0.CameraExtensions;

import okhttp3.ResponseBody;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Shared callback whose behaviour is selected by {@code kind}; the three captured values are cast
 * according to that kind.
 */
public final class d_2
        implements
        AttachCompleter,
        Notifier,
        Observers.NotificationBlock,
        Blocks.FailureBlock,
        Blocks.SuccessBlock,
        Utilities.IfLetBlock,
        Executor.ExecutorBlock {
    /**
     * Captured values whose meaning depends on kind; for kind 25, for example, first is the
     * Customer, second the log tag and third the completion to report to.
     */
    public final Object first;
    public final Object second;
    public final Object third;
    /**
     * Selects the branch in a_5 and i; notifyListener and attachCompleter ignore it. Never changes
     * after construction.
     */
    public final int kind;

    /**
     * Dispatches on kind; any kind without its own case falls to default, which treats value as a
     * ResponseBody holding a JSON array of chat sessions.
     */
    @Override
    public void a_5(Object value) {
        int kind = this.kind;
        Object third = this.third;
        Object second = this.second;
        Object first = this.first;
        switch (kind) {
            // Here value is the listener, first the session, and second and third the two speech
            // states, passed on in that order.
            case 2:
                ((AssistanceListener) value).onSpeechStateChanged(
                        (AssistanceSession) first,
                        (SpeechState) second,
                        (SpeechState) third);
                return;
            // The listener is cast through PeerEventListener to CallActivity, so a listener of any
            // other class throws here. The runnable runs on the UI thread and gets the status,
            // message and URI stored by the kind-4 constructor.
            case 4: {
                CallActivity activity = (CallActivity) (PeerEventListener) value;
                activity.runOnUiThread(new AssistanceTaskRunnable(
                        (String) first, (String) second, (Uri) third));
                return;
            }
            // first holds the controller only weakly; if it has been collected, nothing happens at
            // all: the shape is not moved, answered or drawn.
            case 5: {
                WeakReference reference = (WeakReference) first;
                FlatShape flatShape = (FlatShape) second;
                CallControl control = (CallControl) third;
                Geometry.Point3D point = (Geometry.Point3D) value;
                Object target = Utilities.unwrapObject(reference);
                if (target != null) {
                    AssistanceContext controller = (AssistanceContext) target;
                    // The position is set before the response is sent, so the response carries the
                    // resolved 3D point, and the same positioned shape is then added to the call
                    // screen.
                    flatShape.setPosition(point);
                    // Kind 6 sends the same command name on failure, so the requester gets one
                    // reply whether or not the point could be converted.
                    controller.sendResponse(flatShape, "ardrawshaperesponse");
                    ((CallActivity) control).addShape(flatShape);
                }
                return;
            }
            // value is the join result of a member operation; the member counts as handled when
            // the errors map is null or has no entry for its member id.
            case 12: {
                ExpertChatChannelInfoFragment fragment =
                        (ExpertChatChannelInfoFragment) first;
                ChannelMember channelMember = (ChannelMember) second;
                DeferredAction deferredAction = (DeferredAction) third;
                ChannelJoinResult channelJoinResult = (ChannelJoinResult) value;
                java.util.Map<?, ?> errors = channelJoinResult.getErrors();
                // The null check comes first through short-circuiting, so a result without an
                // errors map never reaches containsKey.
                if (errors == null
                        || !errors.containsKey(channelMember.getMemberId())) {
                    deferredAction.b();
                } else {
                    // The toast uses the context returned by the fragment's own accessor; no other
                    // error detail is shown.
                    Toast.makeText(
                                    fragment.t(),
                                    "Kick exception.",
                                    Toast.LENGTH_SHORT)
                            .show();
                }
                return;
            }
            // The fragment and both sessions are handed to a TaskRunnable with mode 16, posted to
            // the view's message queue so it runs later on the UI thread.
            case 13: {
                ExpertChatRoomFragment fragment = (ExpertChatRoomFragment) first;
                ChatSession session = (ChatSession) second;
                ChatSession otherSession = (ChatSession) third;
                View view = (View) value;
                view.post(new TaskRunnable(16, fragment, session, otherSession));
                return;
            }
            // first must be a NetworkManager. The invite is sent with the code from second;
            // success logs a result built from tag and code, and failure goes through
            // LoggingFailureBlock.
            case 16: {
                String invitationCode = (String) second;
                LogTagSupplier tag = (LogTagSupplier) third;
                AppLifecycleManager lifecycleManager = (AppLifecycleManager) value;
                ((NetworkManager) first)
                        .sendExpertInvite(
                                invitationCode,
                                new Blocks.SimpleCompletion(
                                        new ResultLogBlock(tag, invitationCode, 4),
                                        new LoggingFailureBlock(
                                                tag, 1)));
                return;
            }
            // Signs out of the server the lifecycle manager currently points at.
            case 17: {
                LogTagSupplier tag = (LogTagSupplier) first;
                Hook connectedHook = (Hook) second;
                Hook completedHook = (Hook) third;
                AppLifecycleManager lifecycleManager = (AppLifecycleManager) value;
                // The host is read before signOut runs, so the log line and the validation block
                // both see the host that was in use; Uri.getHost yields null when the URI has no
                // host, and the log then shows 'null'.
                String serverHost = lifecycleManager.getNetworkManager().getServerUri().getHost();
                app.dispatch.Logger2.logInfo(
                        tag,
                        String.format(
                                Locale.US,
                                "Signing out from previous server host. [serverHost = '%s']",
                                serverHost));
                ResultLogBlock resultLog = new ResultLogBlock(tag, serverHost, 5);
                ServerHostValidationBlock serverHostValidation =
                        new ServerHostValidationBlock(
                                tag,
                                serverHost,
                                connectedHook,
                                2);
                // connectedHook goes to the host validation block and completedHook to the final
                // block, so each hook is driven only by its own block.
                OperationHookBlock hookFailure = new OperationHookBlock(completedHook, 5);
                lifecycleManager.signOut(
                        new Blocks.SimpleCompletion(
                                resultLog,
                                serverHostValidation,
                                hookFailure));
                return;
            }
            // Pure delegation: the three captured values and value are passed on in order.
            case 18:
                AppLifecycleManager.startSession(
                        (NetworkManager) first,
                        (String) second,
                        (AssistanceStartSession) third,
                        (AppLifecycleManager) value);
                return;
            // Same delegation pattern; third carries the JSON payload sent with the answer.
            case 20:
                CustomerCoreManager.answerReconnectRequest(
                        (AssistanceMessage) first,
                        (CustomerNetworkManager) second,
                        (JSONObject) third,
                        (CustomerCoreManager) value);
                return;
            // Same delegation; second is the executor and third the failure block that exitQueue
            // receives.
            case 21:
                CustomerCoreManager.exitQueue(
                        (com.dorvano.core.managers.SessionAction) first,
                        (Executor) second,
                        (Blocks.FailureBlock) third,
                        (CustomerCoreManager) value);
                return;
            // Same delegation; second is the completion the company query reports to.
            case 22:
                CustomerCoreManager.applyCompany(
                        (ExpertQuery) first,
                        (Blocks.Completion) second,
                        (CompanyInfo) third,
                        (CustomerCoreManager) value);
                return;
            // value is the listener; second is the previous customer and third the new one, passed
            // on in that order.
            case 23: {
                CustomerCoreManager customerCoreManager = (CustomerCoreManager) first;
                Customer oldVisitor = (Customer) second;
                Customer visitor = (Customer) third;
                ((ManagerListener) value).onDataChanged(oldVisitor, visitor);
                return;
            }
            // Customer sign-in. first wraps the customer, second is the executor for the success
            // callback and third the caller's completion.
            case 24: {
                ValueWrapper wrapper = (ValueWrapper) first;
                Executor executor = (Executor) second;
                Blocks.Completion completion = (Blocks.Completion) third;
                CustomerCoreManager customerCoreManager = (CustomerCoreManager) value;
                LogTagSupplier tag = customerCoreManager.getLogTag();
                Customer visitor = (Customer) ValueWrapper.unwrap(wrapper);
                // Success goes to SignInSuccessCallback, failure to a new instance of kind 25 that
                // captures visitor, tag and completion, so every failure below is logged with the
                // customer code and guest flag and reported as SIGN_IN_FAILED.
                Blocks.Completion connectionCompletion =
                        new Blocks.Completion(
                                new SignInSuccessCallback(tag, executor, completion, 0),
                                new d_2(
                                        25,
                                        visitor,
                                        tag,
                                        completion));
                // Guests log in by guest login, which also carries the current service-agreement
                // flag; members take the credential path below.
                if (visitor.guest) {
                    boolean serviceAgreementAccepted =
                            CustomerCoreManager.isServiceAgreementAccepted();
                    ((CustomerNetworkManager) customerCoreManager.getNetworkManager())
                            .loginGuest(visitor, serviceAgreementAccepted, connectionCompletion);
                } else {
                    AppContext.ensureInitialized();
                    AppConstantsProvider.getInstance();
                    CustomerNetworkManager customerNetworkManager =
                            (CustomerNetworkManager) customerCoreManager.getNetworkManager();
                    // Both blocks capture connectionCompletion, so each outcome of the credential
                    // path reaches the same sign-in result as the guest path.
                    Blocks.Completion customerCompletion =
                            new Blocks.Completion(
                                    new RoomEntryBlock(2, connectionCompletion),
                                    new com.dorvano.assistance.speech.ResponseHandler(
                                            1, connectionCompletion));
                    if (visitor.guest) {
                        customerCompletion.executeWithError(
                                com.dorvano.network.errors.ErrorFactory.create(
                                        com.dorvano.network.errors.ErrorCode.WRONG_TYPE,
                                        "Customer is not a member.",
                                        null),
                                true);
                    } else {
                        String userName = visitor.userName;
                        // TextUtils.isEmpty treats null and "" alike; either one fails at once
                        // with MISSING_DATA and sends no request.
                        if (TextUtils.isEmpty(userName)) {
                            customerCompletion.executeWithError(
                                    com.dorvano.network.errors.ErrorFactory.create(
                                            com.dorvano.network.errors.ErrorCode.MISSING_DATA,
                                            "Missing user name.",
                                            null),
                                    true);
                        } else {
                            String password = visitor.password;
                            // Checked only after the user name, so a customer missing both fields
                            // gets "Missing user name.".
                            if (TextUtils.isEmpty(password)) {
                                customerCompletion.executeWithError(
                                        com.dorvano.network.errors.ErrorFactory.create(
                                                com.dorvano.network.errors.ErrorCode.MISSING_DATA,
                                                "Missing password.",
                                                null),
                                        true);
                            } else {
                                LogTagSupplier networkTag = customerNetworkManager.getLogTag();
                                // Credentials, the network log tag and the completion go into a
                                // sender with mode 0; kind 26 builds the same sender with mode 9.
                                ChatMessageSender messageSender =
                                        new ChatMessageSender(
                                                userName,
                                                password,
                                                networkTag,
                                                customerCompletion,
                                                0);
                                // Runs on the network manager's own executor; the ResponseHandler
                                // with mode 1 is passed alongside and also captures
                                // customerCompletion.
                                customerNetworkManager.getExecutor().execute(
                                        messageSender,
                                        new com.dorvano.assistance.speech.ResponseHandler(
                                                1, customerCompletion));
                            }
                        }
                    }
                }
                return;
            }
            // Expert sign-in, shaped like the customer credential path but with no guest branch;
            // failures go to a new instance of kind 27.
            case 26: {
                Expert expert = (Expert) first;
                Executor executor = (Executor) second;
                Blocks.Completion completion = (Blocks.Completion) third;
                ExpertCoreManager expertCoreManager = (ExpertCoreManager) value;
                LogTagSupplier tag = expertCoreManager.getLogTag();
                ExpertNetworkManager networkManager =
                        (ExpertNetworkManager) expertCoreManager.getNetworkManager();
                Blocks.Completion connectionCompletion =
                        new Blocks.Completion(
                                new SignInSuccessCallback(tag, executor, completion, 1),
                                new d_2(
                                        27,
                                        expert,
                                        tag,
                                        completion));
                String userName = expert.userName;
                // A null or empty user name fails at once with MISSING_DATA and sends no request.
                if (TextUtils.isEmpty(userName)) {
                    connectionCompletion.executeWithError(
                            com.dorvano.network.errors.ErrorFactory.create(
                                    com.dorvano.network.errors.ErrorCode.MISSING_DATA,
                                    "Missing user name.",
                                    null),
                            true);
                } else {
                    String password = expert.password;
                    // The password is checked only when a user name is present; an empty one fails
                    // the same way.
                    if (TextUtils.isEmpty(password)) {
                        connectionCompletion.executeWithError(
                                com.dorvano.network.errors.ErrorFactory.create(
                                        com.dorvano.network.errors.ErrorCode.MISSING_DATA,
                                        "Missing password.",
                                        null),
                                true);
                    } else {
                        LogTagSupplier networkTag = networkManager.getLogTag();
                        ChatMessageSender messageSender =
                                new ChatMessageSender(
                                        userName,
                                        password,
                                        networkTag,
                                        connectionCompletion,
                                        9);
                        // Runs on the expert network manager's executor; both the sender and the
                        // ResponseHandler report into connectionCompletion.
                        networkManager.getExecutor().execute(
                                messageSender,
                                new com.dorvano.assistance.speech.ResponseHandler(
                                        1, connectionCompletion));
                    }
                }
                return;
            }
            // Default: parses a chat-session list. first is the completion, second a weak
            // reference to the web service controller and third the auth info used for the
            // per-company count requests.
            default: {
                Blocks.Completion completion = (Blocks.Completion) first;
                WeakReference expertWebServiceControllerRef =
                        (WeakReference) second;
                HTTPController.AuthInfo params = (HTTPController.AuthInfo) third;
                org.json.JSONArray jsonArray =
                        JsonUtils.parseArray(
                                HttpController.readBodyString(
                                        (ResponseBody) value));
                // A body that does not parse as a JSON array fails the completion with
                // REQUEST_FAILED and "Fetched chat rooms are corrupted.".
                if (jsonArray != null) {
                    int jsonLength = jsonArray.length();
                    // Both containers are sized to the array length; the map can never hold more
                    // keys than there are items.
                    java.util.ArrayList<ChatSession> sessions =
                            new java.util.ArrayList<>(jsonLength);
                    java.util.Map<String, java.util.List<ChatSession>> sessionsByCompanyCode =
                            new java.util.HashMap<>(jsonLength);
                    for (int i = 0; i < jsonLength; i++) {
                        JSONObject item = JsonUtils.getObject(jsonArray, i);
                        ChatSession session;
                        // Entries that are not JSON objects become null and are skipped, so the
                        // result can be shorter than the array: an array of three whose second
                        // entry is a number yields two sessions.
                        if (item == null) {
                            session = null;
                        } else {
                            ChatSession chatSession = new ChatSession();
                            // A missing last_message_date reaches the date parser as null; the
                            // text defaults to null as well.
                            chatSession.setLastMessageDate(
                                    DateFormatter.parse(
                                            JsonUtils.getString(item, "last_message_date", null)));
                            chatSession.setLastMessageText(
                                    JsonUtils.getString(item, "last_message_text", null));
                            chatSession.setUnreadCount(JsonUtils.getInt("unread_messages", item));
                            JSONObject customerCompanyObject =
                                    JsonUtils.getJsonObject("customer_company", item);
                            // Each nested object is optional; when it is absent, the matching
                            // field on the session is simply left unset.
                            if (customerCompanyObject != null) {
                                CustomerCompany customerCompany = new CustomerCompany();
                                String name = JsonUtils.getString(customerCompanyObject, "name", null);
                                customerCompany.setName(name);
                                chatSession.setCustomerCompany(customerCompany);
                            }
                            JSONObject customerObject = JsonUtils.getJsonObject("customer", item);
                            if (customerObject != null) {
                                CustomerInfo customer = new CustomerInfo();
                                String stickyCode =
                                        JsonUtils.getString(customerObject, "sticky_code", null);
                                customer.setStickyCode(stickyCode);
                                String firstName =
                                        JsonUtils.getString(customerObject, "first_name", null);
                                customer.setFirstName(firstName);
                                String lastName =
                                        JsonUtils.getString(customerObject, "last_name", null);
                                customer.setLastName(lastName);
                                chatSession.setCustomer(customer);
                            }
                            JSONObject operatorObject = JsonUtils.getJsonObject("operator", item);
                            if (operatorObject != null) {
                                operatorObject.isNull("");
                                OperatorInfo operator = new OperatorInfo();
                                String email = JsonUtils.getString(operatorObject, "email", null);
                                operator.setEmail(email);
                                String firstName =
                                        JsonUtils.getString(operatorObject, "first_name", null);
                                operator.setFirstName(firstName);
                                String lastName =
                                        JsonUtils.getString(operatorObject, "last_name", null);
                                operator.setLastName(lastName);
                                String operatorId =
                                        JsonUtils.getString(operatorObject, "operator_id", null);
                                operator.setOperatorId(operatorId);
                                chatSession.setOperator(operator);
                            }
                            // Translation settings are read from the session item itself, not from
                            // a nested object.
                            TranslationSettings translationSettings =
                                    TranslationSettings.fromJson(item, true);
                            chatSession.setTranslationSettings(translationSettings);
                            session = chatSession;
                        }
                        if (session != null) {
                            // Sessions are grouped by getKey; one with an empty key still goes
                            // into the flat list but into no group, so no count request is made
                            // for it.
                            String companyCode = session.getKey();
                            if (!TextUtils.isEmpty(companyCode)) {
                                ListFactory listFactory =
                                        new ListFactory(0);
                                // computeIfAbsent creates a list the first time a code appears,
                                // and later sessions append to it. Keys A, B, A give {A: [s1, s3],
                                // B: [s2]}.
                                java.util.List<ChatSession> list =
                                        (java.util.List<ChatSession>)
                                                sessionsByCompanyCode.computeIfAbsent(
                                                        companyCode, listFactory);
                                list.add(session);
                            }
                            sessions.add(session);
                        }
                    }
                    // The controller is held weakly. If it has been collected, the completion gets
                    // the parsed sessions at once, with no per-company counts.
                    ExpertWebServiceController expertWebServiceController =
                            (ExpertWebServiceController) expertWebServiceControllerRef.get();
                    if (expertWebServiceController == null) {
                        ChatSession[] result = sessions.toArray(new ChatSession[0]);
                        completion.executeWithResult(result);
                    } else {
                        // Otherwise there is one count operation per company code plus a gathering
                        // operation that depends on all of them. countsByCompanyCode is shared:
                        // the count tasks write into it and the gathering block reads it.
                        java.util.Set<String> companyCodes = sessionsByCompanyCode.keySet();
                        java.util.HashMap countsByCompanyCode = new java.util.HashMap(companyCodes.size());
                        Operation operation = new BlockOperation(
                                new com.dorvano.client.application.ActionBlock(20,
                                        companyCodes, countsByCompanyCode, sessionsByCompanyCode));
                        com.dorvano.assistance.speech.TaskBlock containedHandler =
                                new com.dorvano.assistance.speech.TaskBlock(completion, 18, sessions);
                        // The TaskBlock with mode 18 captures the caller's completion and the flat
                        // session list, and runs when the gathering operation completes.
                        operation.setCompletion(containedHandler);
                        OperationQueue queue = OperationQueue.getBackgroundQueue();
                        for (String companyCode : companyCodes) {
                            // The hook is filled only after the operation exists, so the task and
                            // its completion block get a handle on the operation they run in; an
                            // asynchronous operation is finished explicitly, as kind 3 does
                            // through its hook.
                            Hook hook = new Hook();
                            Operation countSessionsOperation =
                                    new AsynchronousBlockOperation(
                                            new com.dorvano.client.layout.activities.DeferredTask(
                                                    expertWebServiceControllerRef,
                                                    hook,
                                                    params,
                                                    companyCode,
                                                    countsByCompanyCode));
                            com.dorvano.client.layout.fragments.customer.HookedBlock afterFinish =
                                    new com.dorvano.client.layout.fragments.customer.HookedBlock(hook, 11);
                            countSessionsOperation.setCompletion(afterFinish);
                            hook.set(countSessionsOperation);
                            // The dependency is added before either operation is queued, so the
                            // gathering operation cannot start until every count operation has
                            // finished.
                            operation.addDependency(countSessionsOperation);
                            queue.addOperation(countSessionsOperation, false);
                        }
                        // Queued last. With no company codes it has no dependencies and runs
                        // straight away with an empty counts map.
                        queue.addOperation(operation, false);
                    }
                } else {
                    // This error passes false as its flag, while the sign-in validation errors
                    // pass true.
                    completion.executeWithError(
                            com.dorvano.network.errors.ErrorFactory.create(
                                    com.dorvano.network.errors.ErrorCode.REQUEST_FAILED,
                                    "Fetched chat rooms are corrupted.",
                                    null),
                            false);
                }
            }
        }
    }

    /**
     * Ignores kind and always casts first, second and third as the kind-1 constructor stores them;
     * an instance built any other way fails the casts.
     */
    @Override
    public void notifyListener(Object listener) {
        EventBatch batch = (EventBatch) first;
        Listener loadData = (Listener) second;
        IOException error = (IOException) third;
        ((EventBatchListener) listener).onError(batch, loadData, error);
    }

    /**
     * Failure entry; kinds without their own case fall to default, which treats the captured
     * values as a chat-message sync.
     */
    @Override
    public void i(Throwable error) {
        int kind = this.kind;
        Object third = this.third;
        Object second = this.second;
        Object first = this.first;
        switch (kind) {
            // Kind 3 runs inside a hooked asynchronous operation: it logs the company code and
            // then stores the error in errorHook.
            case 3: {
                String companyCode = (String) first;
                Hook errorHook = (Hook) second;
                Hook operationHook = (Hook) third;
                helpers.EditTextHelper.logErrorValues(
                        "Failed to install app skin updates. [companyCode = '",
                        companyCode,
                        "']",
                        "AppSkin");
                // The error is stored before the operation is finished, so anything reacting to
                // the finish already sees it in errorHook.
                errorHook.set(error);
                // The operation is fetched from the hook rather than captured directly, because
                // the hook is set only after the operation exists.
                AsynchronousBlockOperation.finishOperation((AsynchronousBlockOperation) operationHook.get());
                return;
            }
            // Failure half of kind 5. If the controller is still alive, it logs the request JSON
            // and sends the shape back under the same response command, without a position.
            case 6: {
                WeakReference reference = (WeakReference) first;
                JSONObject jsonObject = (JSONObject) second;
                FlatShape shape = (FlatShape) third;
                Object target = Utilities.unwrapObject(reference);
                if (target != null) {
                    AssistanceContext controller = (AssistanceContext) target;
                    app.dispatch.Logger2.logError(
                            controller,
                            String.format(
                                    Locale.US,
                                    "Failed to convert point 2D to 3D. [command = '%s'; jsonObject = '%s']",
                                    "ardrawshaperequest",
                                    jsonObject));
                    controller.sendResponse(shape, "ardrawshaperesponse");
                }
                return;
            }
            // Only logs the message's client id and the content URI; no caller is notified.
            case 10: {
                LogTagSupplier tag = (LogTagSupplier) first;
                ChatRoomMessage chatMessage = (ChatRoomMessage) second;
                Uri contentUri = (Uri) third;
                app.dispatch.Logger2.logError(
                        tag,
                        String.format(
                                Locale.US,
                                "Failed to import file. [chatMessage = '%s'; contentURI = '%s']",
                                chatMessage.getClientId(),
                                contentUri));
                return;
            }
            // Logs, then reopens the channel through a runnable with mode 1 if the fragment is
            // still alive; a collected fragment ends the work after the log.
            case 11: {
                LogTagSupplier tag = (LogTagSupplier) first;
                WeakReference reference = (WeakReference<?>) second;
                ChatChannel chatChannel = (ChatChannel) third;
                app.dispatch.Logger2.logError(tag, "Failed to enter chat channel.");
                com.dorvano.client.layout.fragments.expert.ExpertChatChannelFragment fragment =
                        (com.dorvano.client.layout.fragments.expert.ExpertChatChannelFragment) reference.get();
                if (fragment != null) {
                    // runWhenReady takes the runnable, so the reopen is left to the fragment's own
                    // readiness handling rather than run inline here.
                    fragment.runWhenReady(new ChannelOpenRunnable(fragment, chatChannel, 1));
                }
                return;
            }
            // Turns an invitation fetch failure into a user message. The continuation is built
            // once and passed to whichever message is chosen.
            case 14: {
                DeepLink deepLink = (DeepLink) first;
                DeepLinkObserver observer = (DeepLinkObserver) second;
                Hook hook = (Hook) third;
                app.dispatch.Logger2.logWarning(
                        "AppLinks",
                        "Failed to fetch invitation parameters: discarding deep link. [deepLink = '"
                                + deepLink
                                + "']");
                DeepLinkRunnable continuation = new DeepLinkRunnable(hook, 2);
                // Only errors of the library Error type whose domain is "Network" are matched by
                // code; for example, a Network error whose code equals
                // MEETING_INVITATION_TOO_EARLY shows the too-early message.
                if (error instanceof com.jackfelle.jfkit.data.Error) {
                    com.jackfelle.jfkit.data.Error jfError = (com.jackfelle.jfkit.data.Error) error;
                    String type = jfError.getDomain();
                    if (type.equals("Network")) {
                        int code = jfError.getCode();
                        if (code == com.dorvano.network.errors.ErrorCode.INVITATION_EXPIRED.getCode()) {
                            observer.requestDeepLink(
                                    R.string.error_invite_link_expired, continuation);
                            return;
                        } else if (code
                                == com.dorvano.network.errors.ErrorCode.MEETING_INVITATION_EXPIRED.getCode()) {
                            observer.requestDeepLink(
                                    R.string.error_invite_link_expired_calendar, continuation);
                            return;
                        } else if (code
                                == com.dorvano.network.errors.ErrorCode.MEETING_INVITATION_TOO_EARLY.getCode()) {
                            observer.requestDeepLink(
                                    R.string.error_invite_link_too_early, continuation);
                            return;
                        }
                    }
                }
                // Any other error, including a Network error with some other code, shows the
                // not-found message.
                observer.requestDeepLink(R.string.error_invite_link_not_found, continuation);
                return;
            }
            // Wraps the original error as the cause of a CONNECT_FAILED error whose message
            // matches the logged one, then hands it to the captured failure callback.
            case 19: {
                com.dorvano.core.managers.ConnectionFailureCallback connectionFailureCallback =
                        (com.dorvano.core.managers.ConnectionFailureCallback) third;
                LogTagSupplier tag = (LogTagSupplier) second;
                String server = (String) first;
                String message =
                        String.format(
                                Locale.US,
                                "Failed to connect to the service. [server = '%s']",
                                server);
                app.dispatch.Logger2.logError(tag, message);
                connectionFailureCallback.i(
                        com.dorvano.core.errors.ErrorFactory.create(
                                com.dorvano.core.errors.ErrorCode.CONNECT_FAILED,
                                message,
                                error));
                return;
            }
            // Failure half of kind 24: the message carries the customer code and guest flag, and
            // the original error becomes the cause of SIGN_IN_FAILED.
            case 25: {
                Customer visitor = (Customer) first;
                LogTagSupplier tag = (LogTagSupplier) second;
                Blocks.Completion completion = (Blocks.Completion) third;
                String message =
                        String.format(
                                Locale.US,
                                "Failed to sign in. [customerCode = '%s'; isGuest = '%s']",
                                visitor.code,
                                visitor.guest);
                app.dispatch.Logger2.logError(tag, message);
                completion.executeWithError(
                        com.dorvano.core.errors.ErrorFactory.create(
                                com.dorvano.core.errors.ErrorCode.SIGN_IN_FAILED,
                                message,
                                error),
                        false);
                return;
            }
            // Failure half of kind 26: only the user name goes into the message, never the
            // password.
            case 27: {
                Expert expert = (Expert) first;
                LogTagSupplier tag = (LogTagSupplier) second;
                Blocks.Completion completion = (Blocks.Completion) third;
                String message =
                        String.format(
                                Locale.US,
                                "Failed to sign in. [userName = '%s']",
                                expert.userName);
                app.dispatch.Logger2.logError(tag, message);
                completion.executeWithError(
                        com.dorvano.core.errors.ErrorFactory.create(
                                com.dorvano.core.errors.ErrorCode.SIGN_IN_FAILED,
                                message,
                                error),
                        false);
                return;
            }
            // Default covers a chat-message sync failure: it logs the client id with the process
            // identifier and then calls the completion's f with false.
            default: {
                String processIdentifier = (String) first;
                ChatRoomMessage chatMessage = (ChatRoomMessage) second;
                OperationCompletion operationCompletion = (OperationCompletion) third;
                helpers.EditTextHelper.logErrorValues(
                        "Failed to sync chat message state. [identifier = '",
                        chatMessage.getClientId(),
                        "']",
                        processIdentifier);
                operationCompletion.f(false);
            }
        }
    }

    /**
     * Sets kind 1 and stores batch, listener and error in the slots notifyListener reads them
     * from.
     */
    public d_2(EventBatch batch, Extra extra, Listener listener, IOException error, boolean checkOnly) {
        this.kind = 1;
        this.first = batch;
        this.second = listener;
        this.third = error;
    }

    /**
     * Ignores kind and passes first, second and third, with the completer, on as extensions,
     * context and config.
     */
    @Override
    public Object attachCompleter(androidx.concurrent.futures.b_2 completer) {
        e_2.f((CameraExtensions) first, (Context) second, (ExtensionsConfig) third, completer);
        return "Initialize extensions";
    }

    /**
     * Sets kind 4; the manager is not stored, and status, message and URL fill the slots case 4
     * reads.
     */
    public d_2(AssistanceContext manager, String status, String message, Uri url) {
        this.kind = 4;
        this.first = status;
        this.second = message;
        this.third = url;
    }

    /**
     * General constructor. Nothing checks that kind has a case, so an unhandled kind reaches the
     * default branch of whichever entry is called.
     */
    public d_2(int kind, Object first, Object second, Object third) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }
}
