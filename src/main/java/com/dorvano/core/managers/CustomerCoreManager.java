package com.dorvano.core.managers;

import android.net.Uri;
import android.text.TextUtils;

import bridge.RetryBlock;
import app.chat.requests.CustomerAccount;
import app.chat.requests.CustomerNetworkManager;
import app.chat.requests.NetworkManager;
import requests.NetworkRequest;
import app.chat.requests.QueueTokenBlock;
import app.chat.requests.StringPersistTask;
import dispatch.DispatchTask;
import app.dispatch.ExpertCallbackBinder;
import app.dispatch.LogTagSupplier;
import app.dispatch.Logger2;
import com.dorvano.assistance.speech.ResponseHandler;
import com.dorvano.assistance.speech.TaskBlock;
import com.dorvano.client.dependencies.webrtc.activities.CallbackTask;
import com.dorvano.client.layout.activities.ActionBlock;
import com.dorvano.client.layout.activities.DeepLinkCompanyBlock;
import com.dorvano.client.layout.activities.DeferredTask;
import com.dorvano.client.layout.fragments.expert.ExpertCallbackRouter;
import com.dorvano.data.AssistanceMessage;
import com.dorvano.data.AssistanceOutgoingMessage;
import com.dorvano.data.ChatMessage2;
import com.dorvano.data.ChatRoomMessage;
import com.dorvano.data.ChatRoomMessage2;
import com.dorvano.data.Company;
import com.dorvano.data.CompanyInfo;
import com.dorvano.data.Customer;
import com.dorvano.data.MessageStatus;
import com.dorvano.data.MessageType;
import com.dorvano.data.NamedValue;
import com.dorvano.data.StringPair;
import com.dorvano.data.TranslationSettings;
import com.dorvano.persistence.ChatRoomsStore;
import com.dorvano.persistence.PersistenceManager;
import com.dorvano.persistence.PersistenceStore;
import com.jackfelle.jfkit.core.operations.AsynchronousBlockOperation;
import com.jackfelle.jfkit.core.operations.Operation;
import com.jackfelle.jfkit.core.operations.OperationQueue;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.data.Hook;
import com.jackfelle.jfkit.utilities.Executor;
import com.jackfelle.jfkit.utilities.Lazy;
import com.jackfelle.jfkit.utilities.Observers;
import com.jackfelle.jfkit.utilities.Utilities;

import com.dorvano.network.errors.ErrorCode;
import connection.ConnectionImpl;
import connection.ConnectionInfo;
import utils.BackgroundExecutor;
import utils.JsonUtils;
import text.Strings2;
import agreements.AgreementRepository;
import agreements.AgreementSelection;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONObject;

/**
 * {@link CustomerCoreManager} manages the customer side: the active company and customer, the
 * connection state, the workflows count and workflows JWT token, and chat messages.
 *
 * @see CustomerNetworkManager
 */
public final class CustomerCoreManager extends ActionHandler implements CustomerAccount
{
    /**
     * Number of seconds to wait before chat room message status update retries.
     */
    private static final int RETRY_DELAY_SECONDS = 1;

    /**
     * Maximum number of chat room message status update retries.
     */
    private static final int MAX_RETRY_COUNT = 5;

    public static final int roleType;

    /**
     * Lazy singleton instance of {@link CustomerCoreManager}.
     */
    private static final Lazy<CustomerCoreManager> INSTANCE;

    private com.dorvano.network.managers.CustomerNetworkManager networkInterface;

    static
    {
        roleType = 0;
        INSTANCE = Lazy.newSynchronizedInstance(new ExpertCallbackRouter(10));
    }

    /**
     * {@link OperationQueue} for chat room message updates.
     */
    private final OperationQueue chatRoomMessageQueue;

    /**
     * Listens for changes to {@link PersistenceStore} data.
     */
    private final DataObserver listener;

    /**
     * Active company; <tt>null</tt> for no active company.
     */
    private ValueWrapper activeCompany;

    /**
     * Current connection state.
     */
    protected TranslationSettings connectionState = TranslationSettings.INITIAL;

    /**
     * Number of workflows.
     */
    private int workflowsCount;

    /**
     * JWT token for workflows.
     */
    private String workflowsJwtToken;

    /**
     * Completion callbacks awaiting workflows count updates.
     */
    private final List<Blocks.Completion<Integer>> workflowsCountCompletions = new ArrayList<>();

    /**
     * Completion callbacks awaiting workflows JWT token updates.
     */
    private final List<Blocks.Completion<String>> workflowsTokenCompletions = new ArrayList<>();

    /**
     * Indicates workflows count updates are happening.
     */
    private boolean workflowsCountPending;

    /**
     * Indicates workflows JWT token updates are happening.
     */
    private boolean workflowsTokenPending;

    /**
     * Requested company; <tt>null</tt> when not queued for a company.
     */
    private ExpertQuery company;

    /**
     * Indicates a shutdown has been requested.
     */
    private boolean shutdownRequested;

    /**
     * Creates a {@link CustomerCoreManager}.
     */
    public CustomerCoreManager()
    {
        super();

        // Touches PersistenceStore so that it is initialized first
        int mPreviousCompanyId = PersistenceStore.NONE;
        // The cached workflows JWT token is restored from persisted storage at construction. A
        // null value makes the first workflows request ask for a new token.
        this.workflowsJwtToken = PersistenceManager.getString("workflows_jwt_token");

        DataObserver listener = new DataObserver(this);
        // A queue width of 1 keeps chat message status updates serialized.
        OperationQueue chatRoomMessageQueue = OperationQueue.n(1, "CustomerCoreManager.chatRoomMessageUpdateQueue");

        this.chatRoomMessageQueue = chatRoomMessageQueue;
        this.listener = listener;

        // The observer is registered for the life of the manager and removed only in finalize.
        PersistenceStore.addObserver(listener);

        BackgroundExecutor.execute(new DispatchTask(3));
    }

    /**
     * @return Singleton instance of {@link CustomerCoreManager}.
     */
    public static CustomerCoreManager getInstance()
    {
        return CustomerCoreManager.INSTANCE.get();
    }

    /**
     * Tells if the service agreement has been accepted.
     *
     * @return <tt>true</tt> if the stored service agreement is accepted; <tt>false</tt> otherwise.
     * @see AgreementRepository
     */
    public static boolean isServiceAgreementAccepted()
    {
        final int mPreviousCompanyId = PersistenceStore.NONE;
        final AgreementSelection selection = AgreementRepository.find(PersistenceManager.getJsonObject(
                "service_agreement"));

        // Only the item at index 1 of section 1 is checked. A missing stored agreement returns
        // false.
        return selection != null && selection.isAccepted(selection.sections.get(1).items.get(1));
    }

    /**
     * Tells if an error indicates an expired or invalid workflows JWT token.
     *
     * @param e {@link Throwable}.
     * @return <tt>true</tt> if the token expired or has an invalid signature; <tt>false</tt> otherwise.
     */
    public static boolean isJwtTokenExpiredError(final Throwable e)
    {
        // Only errors obtained as jfkit Error are inspected. Anything else returns false.
        final com.jackfelle.jfkit.data.Error error = Utilities.castOrNull(com.jackfelle.jfkit.data.Error.class, e);

        if (error != null)
        {
            final EnumSet<ErrorCode> codes = EnumSet.of(ErrorCode.WORKFLOWS_JWT_TOKEN_EXPIRED, ErrorCode.WORKFLOWS_JWT_TOKEN_INVALID_SIGNATURE);

            for (final ErrorCode code : codes)
            {
                // Either code matches, but only within the "Network" domain. The same numeric code
                // from another domain is not treated as a token error.
                if (error.a(code.getCode(), "Network"))
                {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Applies {@link #company} and notifies the completion.
     *
     * @param company    Value for {@link #company}.
     * @param completion {@link Blocks.Completion}.
     * @param result     {@link CompanyInfo}.
     * @param receiver   Manager to update.
     */
    public static void applyCompany(final ExpertQuery company, final Blocks.Completion completion, final CompanyInfo result, final CustomerCoreManager receiver)
    {
        receiver.company = company;

        completion.executeWithResult(result);
    }

    /**
     * Exits the company queue.
     *
     * @param sessionAction {@link SessionAction} to complete.
     * @param executor      {@link Executor}.
     * @param mFailure      Failure block.
     * @param receiver      Manager.
     */
    public static void exitQueue(final SessionAction sessionAction, final Executor executor, final Blocks.FailureBlock mFailure, final CustomerCoreManager receiver)
    {
        // Check if there is a company set
        final ExpertQuery company = receiver.company;

        // With no company queued there is nothing to leave, so the action completes without a
        // network request.
        if (company == null)
        {
            sessionAction.complete();
            return;
        }

        final String companyId = company.buildFilter();
        final LogTagSupplier logTag = receiver.getLogTag();

        Logger2.info(logTag, "Exiting company queue. [" + companyId + "]");

        // Send a request to leave the queue
        final NetworkManager mRequest = (CustomerNetworkManager) receiver.getNetworkManager();
        final DeferredTask task = new DeferredTask(logTag, companyId, executor, sessionAction, mFailure, 11);

        mRequest.getExecutor().execute(new NetworkRequest(0, task), Blocks.wrapInFailureBlock(task));
    }

    /**
     * Uploads the log file on behalf of the active customer.
     *
     * @param executor {@link Executor} on which the callback will be performed.
     * @param receiver Manager.
     */
    public static void uploadCustomerFile(final Executor executor, final CustomerCoreManager receiver)
    {
        // Check shutdown status
        if (receiver.shutdownRequested)
        {
            return;
        }

        // Get the active customer
        final Customer customer = receiver.getActiveCustomer();

        if (customer == null)
        {
            return;
        }

        final String sender = customer.code;

        if (TextUtils.isEmpty(sender))
        {
            return;
        }

        final String token = customer.webToken;

        if (TextUtils.isEmpty(token))
        {
            return;
        }

        // End the task if there is no log file
        final File logFile = Logger2.getLogFile();

        if (logFile == null)
        {
            return;
        }

        final LogTagSupplier logTag = receiver.getLogTag();
        final NetworkManager networkManager = (CustomerNetworkManager) receiver.getNetworkManager();
        final List<File> files = Collections.singletonList(logFile);
        final Blocks.SimpleCompletion completion = new Blocks.SimpleCompletion(new TaskBlock(executor, 15, logTag), new LoggingFailureBlock(logTag, 3));

        networkManager.getExecutor().execute(new CallbackTask(11, token, files, completion, sender), new CompletionFailureBlock(completion, 1));
    }

    /**
     * Stores an updated workflows JWT token and notifies the pending completions.
     *
     * @param receiver Manager.
     * @param token    Updated token.
     */
    public static void onWorkflowsJwtTokenUpdated(final CustomerCoreManager receiver, final String token)
    {
        Logger2.info(receiver, "Workflows JWT token updated.");

        receiver.setWorkflowsJwtToken(token);

        final List<Blocks.Completion<String>> completions;

        synchronized (receiver.workflowsTokenCompletions)
        {
            // Same drain pattern as the count queue. Every waiting token completion receives the
            // stored token once, and the next request starts a new token update.
            completions = new ArrayList<>(receiver.workflowsTokenCompletions);

            receiver.workflowsTokenCompletions.clear();
            receiver.workflowsTokenPending = false;
        }

        for (final Blocks.Completion<String> completion : completions)
        {
            completion.executeWithResult(token);
        }
    }

    /**
     * Answers a reconnect request while queued for a company.
     *
     * @param message  Received {@link AssistanceMessage}.
     * @param request  {@link CustomerNetworkManager}.
     * @param object   Payload of the received message.
     * @param receiver Manager.
     */
    public static void answerReconnectRequest(final AssistanceMessage message, final CustomerNetworkManager request, final JSONObject object, final CustomerCoreManager receiver)
    {
        // Reconnect requests are answered only while queued for a company; otherwise they are
        // ignored.
        if (receiver.company == null)
        {
            return;
        }

        final String sender = message.sender;

        Logger2.debug(receiver, String.format(Locale.US, "Answering reconnect request. [sender = '%s']", sender));

        request.postSocketEvent(new AssistanceOutgoingMessage(sender, object));
    }

    /**
     * Marks a shutdown as requested.
     */
    public static void markShutdown(final CustomerCoreManager receiver)
    {
        receiver.shutdownRequested = true;
    }

    /**
     * Forwards a request to the superclass handling.
     *
     * @param receiver Manager.
     * @param request  {@link CustomerNetworkManager}.
     */
    public static void handleRequestOnExecutor(final CustomerCoreManager receiver, final CustomerNetworkManager request)
    {
        receiver.superHandleRequest(request);
    }

    /**
     * Clears {@link #company}.
     *
     * @param sessionAction {@link SessionAction} to complete.
     * @param receiver      Manager.
     */
    public static void clearCompany(final SessionAction sessionAction, final CustomerCoreManager receiver)
    {
        receiver.company = null;

        sessionAction.complete();
    }

    /**
     * Stores an updated workflows count and notifies the pending completions.
     *
     * @param receiver Manager.
     * @param count    Updated count.
     */
    public static void onWorkflowsCountUpdated(final CustomerCoreManager receiver, final Integer count)
    {
        Logger2.info(receiver, "Workflows count updated. [count = '" + count + "']");

        receiver.setWorkflowsCount(count);

        final List<Blocks.Completion<Integer>> completions;

        synchronized (receiver.workflowsCountCompletions)
        {
            // Copy, clear and reset together under the lock, then notify outside it. A completion
            // added after this point starts a new update rather than being dropped.
            completions = new ArrayList<>(receiver.workflowsCountCompletions);

            receiver.workflowsCountCompletions.clear();
            receiver.workflowsCountPending = false;
        }

        for (final Blocks.Completion<Integer> completion : completions)
        {
            completion.executeWithResult(count);
        }
    }

    /**
     * @return Active {@link Customer}; <tt>null</tt> in case of none.
     */
    public final Customer getActiveCustomer()
    {
        // Get the active company
        final ValueWrapper company = this.getActiveCompany();

        if (company == null)
        {
            return null;
        }

        // Only reached when a company is active, since unwrap is never given null here.
        return ValueWrapper.unwrap(company);
    }

    /**
     * Callback; invoked when the active company changes.
     */
    @Override
    public final void onCompanyChanged()
    {
        this.getExecutor().execute(new ExpertCallbackRouter(14),
                null);
    }

    /**
     * @return {@link #activeCompany}.
     */
    public final synchronized ValueWrapper getActiveCompany()
    {
        return this.activeCompany;
    }

    /**
     * @return Workflows count.
     */
    public final synchronized int getWorkflowsCount()
    {
        return this.workflowsCount;
    }

    /**
     * @return Workflows JWT token.
     */
    public final synchronized String getWorkflowsJwtToken()
    {
        return this.workflowsJwtToken;
    }

    /**
     * Passes each pending workflows count completion to a block.
     *
     * @param mExecutor {@link ResultBlock}.
     */
    public final void notifyWorkflowsCountCompletions(final ResultBlock mExecutor)
    {
        final List<Blocks.Completion<Integer>> completions;

        synchronized (this.workflowsCountCompletions)
        {
            completions = new ArrayList<>(this.workflowsCountCompletions);

            this.workflowsCountCompletions.clear();
            this.workflowsCountPending = false;
        }

        for (final Blocks.Completion<Integer> completion : completions)
        {
            mExecutor.a_5(completion);
        }
    }

    /**
     * Fails workflows count completions, or refreshes the JWT token first if it has expired.
     *
     * @param e {@link Throwable} error.
     */
    public final void onWorkflowsCountError(final Throwable e)
    {
        // Check for expired JWT token
        if (CustomerCoreManager.isJwtTokenExpiredError(e))
        {
            // An expired or invalid token is not reported to callers. The queued count completions
            // stay in place and the pending flag stays set, so they are still waiting while a new
            // JWT token is requested.
            requestWorkflowsJwtToken(new Blocks.Completion<>(new WorkflowBlock(this, 4), new WorkflowBlock(this, 8)));
            return;
        }

        final List<Blocks.Completion<Integer>> failureCallbacks;

        // The queue is copied and cleared under the lock, and the callbacks run outside it. A
        // callback may therefore call requestWorkflowsCount again, which starts a fresh fetch
        // instead of joining the failed one.
        synchronized (this.workflowsCountCompletions)
        {
            failureCallbacks = new ArrayList<>(this.workflowsCountCompletions);

            this.workflowsCountCompletions.clear();
            this.workflowsCountPending = false;
        }

        for (final Blocks.Completion<Integer> fail : failureCallbacks)
        {
            fail.executeWithError(e, false);
        }
    }

    /**
     * The HTTP front end of the customer API (skin updates, chat room attachments and images,
     * speech to text), made on first use for the server the app talks to.
     */
    public final synchronized com.dorvano.network.managers.CustomerNetworkManager getNetworkInterface()
    {
        if (this.networkInterface == null)
        {
            this.networkInterface = new com.dorvano.network.managers.CustomerNetworkManager(getServerUri(), null);
        }
        return this.networkInterface;
    }

    @Override
    public final ConnectionInfo getConnection()
    {
        return (ConnectionImpl) this.getNetworkManager();
    }

    /**
     * Fails workflows JWT token completions.
     *
     * @param e {@link Throwable} error.
     */
    public final void failWorkflowsTokenCompletions(final Throwable e)
    {
        final List<Blocks.Completion<String>> failureCallbacks;

        synchronized (this.workflowsTokenCompletions)
        {
            failureCallbacks = new ArrayList<>(this.workflowsTokenCompletions);
            this.workflowsTokenCompletions.clear();
            this.workflowsTokenPending = false;
        }

        for (final Blocks.Completion<String> fail : failureCallbacks)
        {
            fail.executeWithError(e, false);
        }
    }

    /**
     * Sends a chat message (typically initiated by the user).
     *
     * @param message    {@link ChatMessage2}.
     * @param identity   Quote identifier.
     * @param completion {@link Blocks.Completion} to be notified once the message is saved; <tt>null</tt> if
     *                   not needed.
     */
    public final void sendChatMessage(final ChatMessage2 message, String identity, final Blocks.Completion<Void> completion)
    {
        final Company company = PersistenceStore.getDefaultCompany();
        final StringPair roomId;

        // A room id requires both a default company and a default customer; if either is missing,
        // the message is not saved.
        if (company != null)
        {
            final Customer customer = PersistenceStore.getDefaultCustomer();

            if (customer != null)
            {
                roomId = new StringPair(company.code, customer.code);
            }
            else
            {
                roomId = null;
            }
        }
        else
        {
            roomId = null;
        }

        if (roomId != null)
        {
            // The message is updated in place before saving, so the caller's object carries the
            // identifier, company and room id.
            message.setQuoteId(identity);
            message.setCompanyCode(roomId.first);
            message.setParticipant(roomId);

            ChatRoomsStore.saveMessageAsync(message, completion != null ? new TaskBlock(completion, 13, message) : null);
        }
        else
        {

            Logger2.error(this, "Failed to send message: missing roomID.");

            // Report the error to interested parties
            final com.jackfelle.jfkit.data.Error error = com.dorvano.core.errors.ErrorFactory.create(com.dorvano.core.errors.ErrorCode.CHAT_ROOM_ERROR, "RoomID is missing.", null);

            // With no completion, the failure is only logged.
            if (completion != null)
            {
                completion.executeWithError(error, false);
            }
        }
    }

    /**
     * Sets the active company; <tt>null</tt> for no active company.
     * <p>
     * Observers are notified when the active customer changes.
     *
     * @param activeCompany Value for {@link #activeCompany}.
     */
    public final synchronized void setActiveCompany(final ValueWrapper activeCompany)
    {
        // Check for update
        final ValueWrapper previousActiveCompany = this.activeCompany;

        // Setting an equal value is a no-op: it neither calls onCompanyChanged nor notifies
        // observers.
        if (Objects.equals(previousActiveCompany, activeCompany))
        {
            return;
        }

        // Apply the update
        this.activeCompany = activeCompany;

        // onCompanyChanged only dispatches onto the action executor, so the work it queues runs
        // after this synchronized method returns.
        this.onCompanyChanged();

        // Notify observers
        final Customer customer = activeCompany != null ? ValueWrapper.unwrap(activeCompany) :
                null;
        final Customer previousCustomer = previousActiveCompany != null ? ValueWrapper.unwrap(
                previousActiveCompany) : null;

        // Observers hear about a customer change only when the unwrapped customer differs. A new
        // company wrapping an equal customer notifies no one.
        if (!Objects.equals(customer, previousCustomer))
        {
            getObservers().notifyObservers(new androidx.camera.extensions.d_2(23, this, previousCustomer,
                            customer),
                    true);
        }
    }

    /**
     * Sets the workflows count.
     * <p>
     * Observers are notified of the change.
     *
     * @param workflowsCount Value for {@link #workflowsCount}.
     */
    public final synchronized void setWorkflowsCount(final int workflowsCount)
    {
        // Equal counts produce no observer notification.
        if (this.workflowsCount == workflowsCount)
        {
            return;
        }

        final int previousWorkflowsCount = this.workflowsCount;

        this.workflowsCount = workflowsCount;

        this.notifyObservers(new WorkflowBlock(this, workflowsCount, previousWorkflowsCount));
    }

    /**
     * Updates the workflows JWT token.
     *
     * @param workflowsJwtToken Updated token.
     */
    public final synchronized void setWorkflowsJwtToken(final String workflowsJwtToken)
    {
        // Check for update
        final String previousWorkflowsJwtToken = this.workflowsJwtToken;

        // An equal token is neither persisted nor reported to observers.
        if (Objects.equals(previousWorkflowsJwtToken, workflowsJwtToken))
        {
            return;
        }

        // Update the cache
        this.workflowsJwtToken = workflowsJwtToken;

        int mPreviousCompanyId = PersistenceStore.NONE;
        // The new token is persisted so that a later construction of the manager restores it.
        PersistenceManager.applyUpdate(new ExpertCallbackBinder(workflowsJwtToken, 29));

        // Notify observers
        this.notifyObservers(new WorkflowBlock(this, workflowsJwtToken, previousWorkflowsJwtToken));
    }

    @Override
    public final ExpertObserver createMessageHandler()
    {
        return new ExpertObserver(this);
    }

    @Override
    public final Executor createDispatcher()
    {
        return new Executor<>(this);
    }

    /**
     * Fetches the company list.
     *
     * @param limit           Currently ignored.
     * @param mLoadingVisible Flag passed to the fetch block.
     * @param completion      {@link Blocks.SimpleCompletion} to notify of the response or failure.
     */
    public final void fetchCompany(final boolean limit, final boolean mLoadingVisible, final Blocks.SimpleCompletion completion)
    {
        final Executor executor = this.getExecutor();
        executor.execute(new ActionBlock(completion, executor, mLoadingVisible, 1),
                new CompletionFailureBlock(completion, 1));
    }

    @Override
    public final NetworkManager createRequest(final Uri url)
    {
        return new CustomerNetworkManager(url, this);
    }

    /**
     * Updates the status of a chat message, retrying a few times if the message is not in the store yet.
     *
     * @param mTask      {@link NamedValue} with the message identifier and status.
     * @param retryCount Number of attempts made so far.
     * @param identity   {@link StringPersistTask}.
     * @param bHook      {@link CustomerActivityTask} completed when aborting.
     */
    public final void updateChatMessageStatus(final NamedValue mTask, final int retryCount, final StringPersistTask identity, final CustomerActivityTask bHook)
    {
        final String messageId = mTask.getName();
        final LogTagSupplier logTag = this.getLogTag();
        final MessageStatus status = mTask.getValue();

        Logger2.info(logTag, Strings2.concat("Updating chat message status. [identifier = '",
                messageId, "'; status = '", status.value, "']"));

        // Update the status of the retrieved message
        final ChatRoomMessage message = ChatRoomsStore.getMessage(messageId);
        final ChatMessage2 chat = message != null ? message.getAttachment() : null;

        // The status is applied only if the stored message has an attachment. Otherwise the
        // message is treated as not yet stored and the update is retried.
        if (chat != null)
        {
            chat.setState(status);
            ChatRoomsStore.saveMessageAsync(chat, new DeferredTask(logTag, messageId, status, identity, bHook, 9));

            return;
        }

        // Check for maximum retry count
        if (retryCount > MAX_RETRY_COUNT)
        {
            Logger2.error(logTag, "Failed to update chat message status: message not found in store; aborting. [identifier = '" + messageId + "']");

            bHook.complete();
            return;
        }

        // Retry after a delay
        Logger2.warn(logTag, "Failed to update chat message status: message not found in store; retrying after a delay. [identifier = '" + messageId + "'; delaySeconds = '" + RETRY_DELAY_SECONDS + "']");

        final Executor executor = this.getExecutor();

        // The product is computed as a long. With RETRY_DELAY_SECONDS = 1 the delay is 1000 ms.
        // The retry is handed the action executor rather than running on the background thread.
        BackgroundExecutor.executeDelayed(new RetryBlock(executor, mTask, retryCount, identity, bHook), RETRY_DELAY_SECONDS * 1000L);
    }

    /**
     * Requests the workflows count.
     *
     * @param completion {@link Blocks.Completion}.
     */
    public final void requestWorkflowsCount(final Blocks.Completion<Integer> completion)
    {
        // Add the completion callback to the queue
        synchronized (this.workflowsCountCompletions)
        {
            // Completions are coalesced: each caller is queued here, but only the caller that
            // finds no update pending goes on to start a fetch. Later callers return at once and
            // are answered by that same fetch.
            this.workflowsCountCompletions.add(completion);

            // Exit if the update is pending
            final boolean pending = this.workflowsCountPending;

            if (pending)
            {
                return;
            }

            // Mark the update as pending
            this.workflowsCountPending = true;
        }

        // Dispatch the workflows count request with the cached workflows JWT token
        this.fetchWorkflowsCount(this.getWorkflowsJwtToken());
    }

    @Override
    public final ConnectionState createCallbackHandler()
    {
        return new ConnectionState(this);
    }

    /**
     * Fetches the workflows count; requests a JWT token first if none is given.
     *
     * @param workflowsToken JWT token; <tt>null</tt> if none is available.
     */
    public final void fetchWorkflowsCount(final String workflowsToken)
    {
        if (workflowsToken == null)
        {
            this.requestWorkflowsJwtToken(new Blocks.Completion<>(new WorkflowBlock(this, 4), new WorkflowBlock(this, 5)));
            return;
        }

        // Send the request
        Logger2.info(this, "Updating workflows count.");

        final NetworkManager request = (CustomerNetworkManager) this.getNetworkManager();
        final Blocks.Completion<Integer> completion = new Blocks.Completion<>(new WorkflowBlock(this, 6), new WorkflowBlock(this, 7));

        request.getExecutor().execute(new ComposerStateTask(workflowsToken, completion, 3),
                new ResponseHandler(1, completion));
    }

    @Override
    public final Observers createObservers()
    {
        return new Observers<>();
    }

    /**
     * Requests a new workflows JWT token.
     *
     * @param completion {@link Blocks.Completion} to be notified of the JWT token.
     */
    public final void requestWorkflowsJwtToken(final Blocks.Completion<String> completion)
    {
        // Add the completion callback to the queue
        synchronized (this.workflowsTokenCompletions)
        {
            // Token requests are coalesced like count requests. Only the first caller goes on to
            // check the company and customer and send the network request.
            this.workflowsTokenCompletions.add(completion);

            // Exit if the update is pending
            final boolean workflowsTokenPending = this.workflowsTokenPending;

            if (workflowsTokenPending)
            {
                return;
            }

            // Mark the update as pending
            this.workflowsTokenPending = true;
        }

        // Get active company
        final Company company = PersistenceStore.getDefaultCompany();

        // Each missing-data exit drains the queue and clears the pending flag before failing the
        // callers. Without that, later token requests would wait forever on an update that was
        // never sent.
        if (company == null)
        {
            final com.jackfelle.jfkit.data.Error error = com.dorvano.core.errors.ErrorFactory.create(com.dorvano.core.errors.ErrorCode.MISSING_DATA, "Failed to update workflows JWT token: missing company.", null);
            final List<Blocks.Completion<String>> failureCallbacks;

            synchronized (this.workflowsTokenCompletions)
            {
                failureCallbacks = new ArrayList<>(this.workflowsTokenCompletions);

                this.workflowsTokenCompletions.clear();
                this.workflowsTokenPending = false;
            }

            for (final Blocks.Completion<String> cb : failureCallbacks)
            {
                cb.executeWithError(error, false);
            }

            return;
        }

        // Get customer
        final Customer customer = PersistenceStore.getDefaultCustomer();

        if (customer == null)
        {
            final com.jackfelle.jfkit.data.Error error = com.dorvano.core.errors.ErrorFactory.create(com.dorvano.core.errors.ErrorCode.MISSING_DATA, "Failed to update workflows JWT token: missing customer.", null);
            final List<Blocks.Completion<String>> failureCallbacks;

            synchronized (this.workflowsTokenCompletions)
            {
                failureCallbacks = new ArrayList<>(this.workflowsTokenCompletions);

                this.workflowsTokenCompletions.clear();
                this.workflowsTokenPending = false;
            }

            for (final Blocks.Completion<String> cb : failureCallbacks)
            {
                cb.executeWithError(error, false);
            }

            return;
        }

        // Get customer webToken
        final String webToken = customer.webToken;

        // An empty webToken is treated the same as a null one.
        if (TextUtils.isEmpty(webToken))
        {
            final com.jackfelle.jfkit.data.Error error = com.dorvano.core.errors.ErrorFactory.create(com.dorvano.core.errors.ErrorCode.MISSING_DATA, "Failed to update workflows JWT token: missing customer webToken.", null);
            final List<Blocks.Completion<String>> failureCallbacks;

            synchronized (this.workflowsTokenCompletions)
            {
                failureCallbacks = new ArrayList<>(this.workflowsTokenCompletions);

                this.workflowsTokenCompletions.clear();
                this.workflowsTokenPending = false;
            }

            for (final Blocks.Completion<String> cb : failureCallbacks)
            {
                cb.executeWithError(error, false);
            }

            return;
        }

        // Send a request to update the workflows JWT token
        Logger2.info(this, "Updating workflows JWT token.");

        final NetworkManager request = (CustomerNetworkManager) this.getNetworkManager();
        final Blocks.Completion<String> mFailureCompletion = new Blocks.Completion<>(new WorkflowBlock(this, 0), new WorkflowBlock(this, 1));
        request.getExecutor().execute(new QueueTokenBlock(customer.code, webToken, company.code, mFailureCompletion, 0), new ResponseHandler(1, mFailureCompletion));
    }

    /**
     * Handles a chat message received from the network.
     *
     * @param mRequest {@link NetworkManager}.
     * @param mTask    Received {@link ChatRoomMessage2}.
     * @param mHook    {@link StringPersistTask}.
     */
    @Override
    public final void handleChatMessage(final NetworkManager mRequest, final ChatRoomMessage2 mTask, final StringPersistTask mHook)
    {
        // Determine the active customer
        final Customer customer = this.getActiveCustomer();

        // Messages received with no active customer, or with an empty customer identifier, are
        // dropped without completing mHook.
        if (customer == null)
        {
            return;
        }

        final String sender = customer.code;

        if (TextUtils.isEmpty(sender))
        {
            return;
        }

        final ChatMessage2 mResponse = mTask.getChatMessage().getAttachment();

        // The room id keeps the incoming first element, but its second element is replaced with
        // the active customer's identifier. This matches the customer part of the room id that
        // sendChatMessage builds.
        mResponse.setParticipant(new StringPair(mResponse.getSender().first, sender));

        final boolean boardOpen = mTask.isBoardOpen();
        final String callId = mTask.getCallId();
        final Executor executor = this.getExecutor();
        final DeepLinkCompanyBlock deepLinkCompanyBlock = new DeepLinkCompanyBlock(mHook, executor, mResponse, callId, boardOpen);

        // Typing indicators are not saved
        if (mResponse.getType() == MessageType.WRITING)
        {
            deepLinkCompanyBlock.complete();
        }
        else
        {
            ChatRoomsStore.saveMessageAsync(mResponse, deepLinkCompanyBlock);
        }
    }

    /**
     * Handles a received message; reconnect requests are answered, others are forwarded.
     *
     * @param mRequest  {@link NetworkManager}.
     * @param mResponse Received {@link AssistanceMessage}.
     */
    @Override
    public final void onReceiveMessage(final NetworkManager mRequest, final AssistanceMessage mResponse)
    {
        final CustomerNetworkManager request = (CustomerNetworkManager) mRequest;
        final JSONObject requestObject = mResponse.payload;
        final String
                subtype = JsonUtils.optString(requestObject, "subtype", ""),
                mValue = "reconnect";
        final boolean requestsAssistance = subtype.equals(mValue);

        if (requestsAssistance)
        {
            // Reconnect requests are handled on the action executor instead of being passed to the
            // superclass.
            this.getExecutor().execute(new androidx.camera.extensions.d_2(20, mResponse, request, requestObject),
                    null);
        }
        else
        {
            super.onReceiveMessage(request, mResponse);
        }
    }

    /**
     * Stops listening for data changes.
     *
     * @throws Throwable Error that occurred during cleanup.
     */
    @Override
    public final void finalize() throws Throwable
    {
        // Stop listening for data changes
        PersistenceStore.removeObserver(this.listener);

        super.finalize();
    }

    /**
     * Asks the service to send a password recovery e-mail to the customer signed up with this
     * e-mail; connects first if needed.
     */
    public final void fetchCustomerByEmail(final String email, final Blocks.SimpleCompletion completion)
    {
        this.getExecutor().execute(new AssistanceNotifyBlock(email, completion, 1), new CompletionFailureBlock(completion, 1));
    }

    @Override
    public final void onShutdownRequested()
    {
        this.getExecutor().execute(new ExpertCallbackRouter(11),
                null);
    }

    /**
     * Callback; invoked when the account information is updated.
     */
    @Override
    public final void onAccountUpdated()
    {
        final Executor executor = this.getExecutor();

        executor.execute(new ManagerStepBlock(executor, 0),
                null);
    }

    /**
     * Calls {@link #fetchCompany(boolean, boolean, Blocks.SimpleCompletion)} with both flags unset.
     *
     * @param completion {@link Blocks.SimpleCompletion} to notify of the response or failure.
     */
    @Override
    public final void refreshCompany(final Blocks.SimpleCompletion completion)
    {
        this.fetchCompany(false, false, completion);
    }

    /**
     * Updates the connection state.
     *
     * @param mRequest {@link NetworkManager}.
     * @param state    Connection state update.
     */
    @Override
    public final void setConnectionState(final NetworkManager mRequest, final TranslationSettings state)
    {
        synchronized (this)
        {
            final TranslationSettings mPreviousConnectionState = this.connectionState;

            // A change is detected and recorded under the manager's lock. The notification itself
            // is dispatched to the action executor, and repeated equal states dispatch nothing.
            if (!Objects.equals(mPreviousConnectionState, state))
            {
                this.connectionState = state;

                this.getExecutor().execute(new CompositeBlock(state, 5, mPreviousConnectionState),
                        null);
            }
        }
    }

    /**
     * Queues a chat message status update.
     *
     * @param mRequest {@link NetworkManager}.
     * @param mTask    {@link NamedValue} with the message identifier and status.
     * @param identity {@link StringPersistTask}.
     */
    @Override
    public final void queueChatMessage(final NetworkManager mRequest, final NamedValue mTask, final StringPersistTask identity)
    {
        // The hook is filled before the operation is queued, so the block and the completion task
        // can reach their own operation once it runs.
        final Hook<Operation> operationHook = new Hook<>();
        final Operation operation = new AsynchronousBlockOperation(new ServiceBlock(this, mTask, identity, operationHook));

        operationHook.set(operation);
        operation.setCompletion(new CustomerActivityTask(operationHook, 6));

        // Queue the operation
        this.chatRoomMessageQueue.addOperation(operation, false);
    }

    /**
     * Handles a request on the action executor.
     *
     * @param mRequest {@link NetworkManager}.
     */
    @Override
    public final void handleRequest(final NetworkManager mRequest)
    {
        final CustomerNetworkManager request = (CustomerNetworkManager) mRequest;

        this.getExecutor().execute(new CompositeBlock(this, 4, request),
                null);
    }

    @Override
    public final String getTagName()
    {
        return "CustomerCoreManager";
    }

    /**
     * Sends a workflows request; requests a JWT token first if none is given.
     *
     * @param completion     {@link Blocks.Completion}.
     * @param workflowsToken JWT token; <tt>null</tt> if none is available.
     * @param companyId      Request argument.
     */
    public final void requestWorkflowsToken(final Blocks.Completion<String> completion, final String workflowsToken, final String companyId)
    {
        // With no token, a new JWT token is requested first and the caller's completion is passed
        // along with companyId. Failures of the token request go straight to the caller.
        if (workflowsToken == null)
        {
            this.requestWorkflowsJwtToken(new Blocks.Completion<>(new ManagerCompletion(this, companyId, completion, 3),
                    new ResponseHandler(1, completion)));

            return;
        }

        final NetworkManager request = (CustomerNetworkManager) this.getNetworkManager();
        final Blocks.Completion<Long> roomCompletion = new Blocks.Completion<>(new CompletionForwardBlock(0, completion),
                new ManagerCompletion(this, companyId, completion, 4));
        request.getExecutor().execute(new CompanyCallback(workflowsToken, companyId, roomCompletion, 3), new ResponseHandler(1, roomCompletion));
    }

    /**
     * Sends a workflows request; requests a JWT token first if none is given.
     *
     * @param completion     {@link Blocks.Completion}.
     * @param workflowsToken JWT token; <tt>null</tt> if none is available.
     * @param companyId      Request argument.
     */
    public final void requestCompanyToken(final Blocks.Completion<String> completion, final String workflowsToken, final String companyId)
    {
        // Same token-first pattern as requestWorkflowsToken, with different request and retry
        // arguments.
        if (workflowsToken == null)
        {
            this.requestWorkflowsJwtToken(new Blocks.Completion<>(new ManagerCompletion(this, companyId, completion, 1),
                    new ResponseHandler(1, completion)));

            return;
        }

        // Dispatch the request
        final NetworkManager request = (CustomerNetworkManager) this.getNetworkManager();
        final Blocks.Completion<Long> roomCompletion = new Blocks.Completion<>(new CompletionForwardBlock(0, completion),
                new ManagerCompletion(this, companyId, completion, 2));
        request.getExecutor().execute(new CompanyCallback(workflowsToken, companyId, roomCompletion, 2), new ResponseHandler(1, roomCompletion));
    }

    /**
     * Sends a company request on the action executor.
     *
     * @param company    {@link ExpertQuery}.
     * @param sessionId  Request argument.
     * @param completion {@link Blocks.Completion} to notify of the result or failure.
     */
    public final void sendCompanyRequest(final ExpertQuery company, final String sessionId, final Blocks.Completion<CompanyInfo> completion)
    {
        final Executor executor = this.getExecutor();

        executor.execute(new ChatChannelBlock(company, sessionId, executor, completion),
                new ResponseHandler(1, completion));
    }

    /**
     * Sends a workflows request; requests a JWT token first if none is given.
     *
     * @param completion     {@link Blocks.Completion}.
     * @param workflowsToken JWT token; <tt>null</tt> if none is available.
     * @param companyId      Request argument.
     */
    public final void requestWorkflowsAccess(final Blocks.Completion<String> completion, final String workflowsToken, final String companyId)
    {
        // Same token-first pattern as requestWorkflowsToken, with different request and retry
        // arguments.
        if (workflowsToken == null)
        {
            this.requestWorkflowsJwtToken(new Blocks.Completion<>(new ManagerCompletion(this, companyId, completion, 5),
                    new ResponseHandler(1, completion)));

            return;
        }

        // Dispatch the request
        final NetworkManager request = (CustomerNetworkManager) this.getNetworkManager();
        final Blocks.Completion<Long> roomCompletion = new Blocks.Completion<>(new CompletionForwardBlock(3, completion),
                new ManagerCompletion(this, companyId, completion, 0));
        request.getExecutor().execute(new CompanyCallback(workflowsToken, companyId, roomCompletion, 4), new ResponseHandler(1, roomCompletion));
    }

    /**
     * @return Connection state.
     */
    public final synchronized TranslationSettings getConnectionState()
    {
        return this.connectionState;
    }

    /**
     * Calls the superclass request handling.
     *
     * @param request {@link NetworkManager}.
     */
    private void superHandleRequest(final NetworkManager request)
    {
        // The superclass handling is exposed to handleRequestOnExecutor, so it can run on the
        // action executor after handleRequest dispatches there.
        super.handleRequest(request);
    }
}
