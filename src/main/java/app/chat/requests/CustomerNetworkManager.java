/*
 * Network manager for the customer role: it builds the customer HTTP front end, the socket
 * controller and an executor, and adds a separate workflow HTTP controller rooted at the workf
 * segment of the base URI. The four workflow calls send GET requests with the access token in an
 * x-access-token header and wire two layers of completions, the inner one taking the HTTP response
 * or error and the outer one forwarding the result or handing the error to WorkflowErrorBlock.
 * Login, sign-out and company requests queue blocks on the executor, and onEvent turns customer
 * socket events into executor blocks.
 */
package app.chat.requests;

import android.net.Uri;
import android.text.TextUtils;

import app.chat.api.NetworkApi;
import app.dispatch.LogTagSupplier;
import app.dispatch.Logger2;
import com.dorvano.network.errors.ErrorCode;
import com.dorvano.network.errors.ErrorFactory;
import text.Strings2;
import com.dorvano.assistance.speech.ResponseHandler;
import com.dorvano.client.layout.activities.ActionBlock;
import com.dorvano.client.layout.fragments.expert.DispatchingBlock;
import com.dorvano.core.managers.CustomerCoreManager;
import com.dorvano.core.managers.ResultForwardBlock;
import com.dorvano.core.utilities.MultiRoleHandler;
import com.dorvano.data.SessionEnd;
import com.dorvano.data.CustomerAssistanceStoppedData;
import com.dorvano.data.Customer;
import com.dorvano.network.http.BaseFrontEndController;
import com.dorvano.network.http.CustomerFrontEndController;
import com.dorvano.network.http.HttpController;
import com.dorvano.network.http.WorkflowHttpController;
import com.dorvano.network.socket.BaseSocketController;
import com.dorvano.network.socket.CustomerSocketController;
import com.dorvano.network.socket.CustomerSocketEmitter;
import com.dorvano.network.socket.SocketManager;
import com.dorvano.network.socket.SocketCommand;
import com.dorvano.network.socket.SocketEvent;
import com.dorvano.network.socket.SocketResult;
import com.dorvano.network.utilities.URIs;
import com.dorvano.persistence.ChatActionBlock;
import com.dorvano.persistence.PersistenceManager;
import com.dorvano.persistence.PersistenceStore;
import com.google.android.gms.internal.measurement.t3_2;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.utilities.Executor;
import com.jackfelle.jfkit.utilities.Utilities;

import java.util.HashMap;
import java.util.Locale;

public final class CustomerNetworkManager extends NetworkManager implements NetworkApi {
    /**
     * Created once in the constructor and shared by the four static workflow calls; it is separate
     * from the front-end client made by createHttpClient.
     */
    private final WorkflowHttpController workflowController;

    public CustomerNetworkManager(Uri uri, CustomerCoreManager customerCoreManager) {
        super(uri, customerCoreManager);
        this.workflowController = new WorkflowHttpController(URIs.buildURI(uri, "workf"));
    }

    /**
     * Wraps the caller's completion twice: the HTTP response goes to a network ResponseHandler of
     * kind 5 built on completion2, which forwards success through ResultForwardBlock kind 0 and
     * sends failures to WorkflowErrorBlock kind 0. The sibling calls differ only in these kind
     * numbers and the path.
     */
    public static void checkExecutionExists(String token, String executionId, Blocks.Completion completion, CustomerNetworkManager manager) {
        HttpController controller = manager.workflowController;
        Blocks.Completion completion2 = new Blocks.Completion<>(new ResultForwardBlock(0, completion),
                new WorkflowErrorBlock(completion, manager, 0));
        Locale locale = Locale.US;
        String path = t3_2.l("v1/executions/", executionId, "/exists");
        HashMap headers = new HashMap<>();
        headers.put("x-access-token", token);
        // The failure side of the HTTP completion is the speech-package ResponseHandler, a
        // different class from the network one written out in full.
        controller.get(path, headers,
                new Blocks.Completion<>(new com.dorvano.network.http.ResponseHandler(5, completion2),
                new ResponseHandler(1, completion2)));
    }

    public static void fetchExecution(String token, String executionId, Blocks.Completion completion, CustomerNetworkManager manager) {
        HttpController controller = manager.workflowController;
        // Result forwarder kind 3 and error kind 2, where both exists checks use forwarder kind 0
        // with error kinds 0 and 1.
        Blocks.Completion completion2 = new Blocks.Completion<>(new ResultForwardBlock(3, completion),
                new WorkflowErrorBlock(completion, manager, 2));
        Locale locale = Locale.US;
        String path = Strings2.concat("v1/executions/", executionId);
        HashMap headers = new HashMap<>();
        headers.put("x-access-token", token);
        controller.get(path, headers,
                new Blocks.Completion<>(new com.dorvano.network.http.ResponseHandler(6, completion2),
                new ResponseHandler(1, completion2)));
    }

    public static void checkWorkflowExists(String token, String workflowId, Blocks.Completion completion, CustomerNetworkManager manager) {
        HttpController controller = manager.workflowController;
        Blocks.Completion completion2 = new Blocks.Completion<>(new ResultForwardBlock(0, completion),
                new WorkflowErrorBlock(completion, manager, 1));
        Locale locale = Locale.US;
        String path = t3_2.l("v1/workflows/", workflowId, "/exists");
        HashMap headers = new HashMap<>();
        headers.put("x-access-token", token);
        controller.get(path, headers,
                new Blocks.Completion<>(new com.dorvano.network.http.ResponseHandler(4, completion2),
                new ResponseHandler(1, completion2)));
    }

    /**
     * Unlike the other workflow calls, success reaches the caller through a second
     * network ResponseHandler, not through a ResultForwardBlock.
     */
    public static void fetchWorkflowCount(String token, Blocks.Completion completion, CustomerNetworkManager manager) {
        HttpController controller = manager.workflowController;
        // completion2's success side is the network ResponseHandler kind 10 on the caller's
        // completion, while the raw HTTP response goes to kind 7.
        Blocks.Completion completion2 = new Blocks.Completion<>(new com.dorvano.network.http.ResponseHandler(10, completion),
                new WorkflowErrorBlock(completion, manager, 3));
        HashMap headers = new HashMap<>();
        headers.put("x-access-token", token);
        controller.get("v1/workflows/count", headers,
                new Blocks.Completion<>(new com.dorvano.network.http.ResponseHandler(7, completion2),
                new ResponseHandler(1, completion2)));
    }

    /**
     * Asks the server whether sessionCode is a session code it issued; the completion gets
     * Boolean.TRUE or Boolean.FALSE.
     */
    public static void sendCodeRequest(String sessionCode, Blocks.Completion completion, CustomerNetworkManager manager) {
        // The lambda puts the code into the outgoing JSON under the sessionid key; Boolean.class
        // is the expected result type and the fourth argument is null.
        manager.getSocketClient().sendOperation(SocketCommand.CUSTOMER_CHECK_SESSION_CODE,
                (sender, json) -> json.put("sessionid", sessionCode), Boolean.class, null, completion);
    }

    public static Throwable unwrapError(Throwable error) {
        MultiRoleHandler mapper = new MultiRoleHandler(29);
        Throwable unwrapped = (Throwable) Utilities.j(Utilities.castOrNull(com.jackfelle.jfkit.data.Error.class, error), mapper);
        // Falls back to the original throwable when nothing could be extracted.
        if (unwrapped == null) {
            return error;
        }
        return unwrapped;
    }

    @Override
    public final Executor createExecutor() {
        // The executor is built around this manager, and blocks written for it, such as
        // ExecutionTask kind 0, cast their a_5 target to CustomerNetworkManager.
        return new Executor<>(this);
    }

    @Override
    public final BaseFrontEndController createHttpClient(Uri uri) {
        return new CustomerFrontEndController(uri);
    }

    @Override
    public final BaseSocketController createSocket(Uri uri) {
        // The socket URI is the base URI with the fecliio segment added, while the HTTP front end
        // gets the base URI unchanged.
        return new CustomerSocketController(URIs.buildURI(uri, "fecliio"));
    }

    @Override
    public final String getDescription() {
        // Returns the stored default_customer string only while a listener is attached and null
        // otherwise; getName yields the same value.
        return (CustomerAccount) getListener() != null ? PersistenceManager.getString("default_customer") : null;
    }

    @Override
    public final String getManagerName() {
        return "CustomerNetworkManager";
    }

    @Override
    public final String getName() {
        String str;
        CustomerAccount account = (CustomerAccount) getListener();
        if (account != null) {
            int mode = PersistenceStore.NONE;
            str = PersistenceManager.getString("default_customer");
        } else {
            str = null;
        }
        return str;
    }

    /**
     * The customer account this manager works for: its listener, the customer core manager (null
     * when none is attached).
     */
    public final CustomerAccount getAccount() {
        return (CustomerAccount) getListener();
    }

    @Override
    public final CustomerSocketEmitter getSocketClient() {
        // Assumes the handler was created by createSocket. Any other controller type throws
        // ClassCastException.
        return (CustomerSocketEmitter) ((CustomerSocketController) getHandler()).getSession();
    }

    /**
     * Sends the sign-out request, telling the service whether the customer stays reachable on
     * mobile, before the caller signs the customer out.
     */
    public final void disconnect(boolean mobile, Blocks.SimpleCompletion completion) {
        // completion::executeWithError is the second argument to execute, the slot the other calls
        // here fill with a ResponseHandler or null; ActionBlock kind 11 carries the flag, log tag
        // and completion.
        getExecutor().execute(new ActionBlock(mobile, getLogTag(), completion, 11), completion::executeWithError);
    }

    /**
     * Handles a guest customer by one of four routes: a non-guest fails at once with WRONG_TYPE; a
     * guest with no user name runs ActionBlock kind 8, whose success goes to ActionBlock kind 10
     * with the executor, flag and caller's completion; a user name without a password fails with
     * MISSING_DATA; otherwise user name and password go to ChatMessageSender kind 1.
     */
    public final void loginGuest(Customer customer, boolean z10, Blocks.Completion completion) {
        if (!customer.guest) {
            completion.executeWithError(ErrorFactory.create(ErrorCode.WRONG_TYPE, "Customer is not a guest.", null), true);
            return;
        }
        Executor executor = getExecutor();
        String str = customer.userName;
        // TextUtils.isEmpty treats null and the empty string alike, so a guest with either takes
        // the two-step route.
        if (TextUtils.isEmpty(str)) {
            Blocks.Completion completion2 = new Blocks.Completion<>(new ActionBlock(executor, z10, completion, 10),
                    new ResponseHandler(1, completion));
            LogTagSupplier logTag = getLogTag();
            getExecutor().execute(new ActionBlock(z10, logTag, completion2, 8), new ResponseHandler(1, completion2));
            return;
        }
        String str2 = customer.password;
        // A password is checked only once a user name exists; a null or empty one fails before
        // anything is queued.
        if (TextUtils.isEmpty(str2)) {
            completion.executeWithError(ErrorFactory.create(ErrorCode.MISSING_DATA, "Missing guest password.", null), true);
            return;
        }
        LogTagSupplier logTag2 = getLogTag();
        executor.execute(new ChatMessageSender(str, str2, logTag2, completion, 1), new ResponseHandler(1, completion));
    }

    @Override
    public final void onEvent(SocketManager sender, SocketEvent type, SocketResult result) {
        // Each handled event queues one block with a null failure handler; only the stopped and
        // kicked events check for a missing payload, logging a warning and queuing nothing.
        if (type == SocketEvent.ASSISTANCE_MEETING_STARTED) {
            getExecutor().execute(new ChatActionBlock((String) result.getDataAs(String.class), 6), null);
        } else if (type == SocketEvent.ASSISTANCE_MEETING_STOPPED) {
            getExecutor().execute(new MultiRoleHandler(27), null);
        } else if (type == SocketEvent.ASSISTANCE_STOPPED) {
            CustomerAssistanceStoppedData stoppedData = (CustomerAssistanceStoppedData) result.getDataAs(CustomerAssistanceStoppedData.class);
            if (stoppedData == null) {
                Logger2.logWarning(this, "Failed to notify delegate that assistance stopped: missing data.");
            } else {
                getExecutor().execute(new DispatchingBlock(28, stoppedData), null);
            }
        } else if (type == SocketEvent.CUSTOMER_ASSISTANCE_KICKED) {
            SessionEnd kickData = (SessionEnd) result.getDataAs(SessionEnd.class);
            if (kickData == null) {
                Logger2.logWarning(this, "Failed to notify delegate that assistance kicked: missing data.");
                return;
            }
            getExecutor().execute(new DispatchingBlock(27, kickData), null);
        } else if (type == SocketEvent.CUSTOMER_ASSISTANCE_PAUSED) {
            getExecutor().execute(new MultiRoleHandler(26), null);
        } else {
            // Every other event goes to the superclass, so this override only adds the five
            // customer events above.
            super.onEvent(sender, type, result);
        }
    }

    /**
     * Fetches a company by its code (and the QR code it was read from, if any). Note the parameter
     * order: completion comes first.
     */
    public final void sendCredentials(Blocks.Completion completion, String companyCode, String qrCode) {
        // CompanyCallback kind 5 gets both codes and the completion; failures on the execute call
        // go to ResponseHandler kind 1 on the same completion.
        getExecutor().execute(new com.dorvano.core.managers.CompanyCallback(companyCode, qrCode, completion, 5), new ResponseHandler(1, completion));
    }
}
