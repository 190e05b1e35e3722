/*
 * Runs one deferred action chosen by an integer kind when b() is called, reading its three inputs
 * from the untyped first, second and third fields. Each case casts those fields to the types it
 * expects, so a caller must pair each kind with matching argument types or b() throws
 * ClassCastException. Most cases hand work on. Some deliver a hook's value to a completion, some
 * forward to a fragment that is still alive, and some pass a block plus a callback to an Executor.
 * Kind 20 copies router positions into chat sessions, and any kind outside 0 to 20 runs a query
 * for stored chat messages.
 */
package com.dorvano.client.application;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import app.chat.requests.StringPersistTask;
import com.dorvano.core.deeplinks.DeepLink;
import app.dispatch.LogTagSupplier;
import app.dispatch.Logger2;
import media.codec.TaskRunnable;
import com.dorvano.client.dependencies.webrtc.fragments.AssistanceFragment;
import com.dorvano.client.dependencies.webrtc.fragments.ActionHandler;
import com.dorvano.client.layout.activities.DeepLinkObserver;
import com.dorvano.client.layout.fragments.common.ItemCallback;
import com.dorvano.client.layout.fragments.customer.CustomerChatRoomFragment;
import com.dorvano.client.layout.fragments.expert.ExpertChatChannelFragment;
import com.dorvano.client.layout.fragments.expert.ExpertChatRoomFragment;
import com.dorvano.client.layout.fragments.expert.ExpertChatRoomTask;
import com.dorvano.core.deeplinks.OperationHookBlock;
import com.dorvano.core.managers.CompositeBlock;
import com.dorvano.core.managers.AssistanceNotifyBlock;
import com.dorvano.core.managers.NetworkCallback;
import com.dorvano.core.managers.ResultBlock;
import com.dorvano.core.managers.MultiMessageUpdateTask;
import com.dorvano.core.managers.CustomerTask;
import com.dorvano.core.managers.SessionCallback;
import com.dorvano.core.managers.ValueWrapper;
import com.dorvano.core.utilities.PermissionUtils;
import com.dorvano.data.ChatMessage;
import com.dorvano.data.ChatMessage2;
import com.dorvano.data.ChatRoomMessage;
import com.dorvano.data.ChatSession;
import com.dorvano.data.Company;
import com.dorvano.data.Expert;
import com.dorvano.data.Positioning;
import com.dorvano.data.Router;
import com.dorvano.data.Workflow;
import com.dorvano.data.WorkflowExecution;
import com.dorvano.persistence.ChatRoomsStore;
import com.dorvano.persistence.Database;
import com.dorvano.persistence.ImageStore;
import com.dorvano.persistence.PersistenceStore;
import com.dorvano.roots.AppContext;
import com.jackfelle.jfkit.core.operations.AsynchronousBlockOperation;
import com.jackfelle.jfkit.core.operations.AsynchronousOperation;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.data.Hook;
import com.jackfelle.jfkit.utilities.Executor;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Block that runs one of several deferred actions, selected by its kind.
 */

public final class ActionBlock implements Blocks.Block {

    /**
     * Selects the branch of b(). The values 0 to 20 each have their own case, and every other
     * value, negative ones included, runs the chat message query.
     */
    public final int kind;
    /**
     * What first, second and third hold depends on kind. For example, kind 0 keeps the session
     * code hook here, while kind 20 keeps the set of company codes.
     */
    public final Object first;
    public final Object second;
    public final Object third;

    /* Constructors */

    public ActionBlock(Hook sessionCodeHook, Blocks.Completion
                connectionCallback, Hook connectionHook) { this.kind = 0;
        // Kind 0 stores the completion in third and the connection hook in second, the reverse of
        // the parameter order. Case 0 reads them back in this layout.
        this.first = sessionCodeHook;
        this.third = connectionCallback;
        this.second = connectionHook; }

    public ActionBlock(WeakReference fragmentReference, Hook resultHook, ActionHandler listener) {
        // Kind 1 keeps the hook in first and the weak fragment reference in second. Case 1 passes
        // them to handleReferenceResult in that same arrangement.
        this.kind = 1;
        this.second = fragmentReference;
        this.first = resultHook;
        this.third = listener;
    }

    /**
     * The caller must place the values in the positions and types that the case for this kind
     * casts to.
     */
    public ActionBlock(int kind, Object first, Object second, Object third) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final void b() {
        final int kind = this.kind;
        final Object first = this.first;
        final Object second = this.second;
        final Object third = this.third;

        switch (kind) {
            case 0: {
                Hook sessionCodeHook = (Hook) first;
                Blocks.Completion connectionCallback = (Blocks.Completion) third;
                Hook connectionHook = (Hook) second;

                // A non-null value in the session code hook is treated as the failure of an
                // earlier step and is passed on as the error. Only when it is null is the
                // connection hook's company delivered.
                Throwable e = (Throwable) sessionCodeHook.get();

                if (e == null) {
                    Company company = (Company) connectionHook.get();
                    // A missing company is replaced with an empty Company, so on success the
                    // completion always receives a non-null result.
                    if (company == null) {
                        company = new Company();
                    }

                    connectionCallback.executeWithResult(company);
                } else {
                    connectionCallback.executeWithError(e, false);
                }

                break;
            }
            case 1: {
                AssistanceFragment.handleReferenceResult(
                        (WeakReference) second, (Hook) first, (ActionHandler) third);
                break;
            }
            case 2: {
                CustomerChatRoomFragment contextFragment = (CustomerChatRoomFragment) first;
                WeakReference<CustomerChatRoomFragment> fragmentReference = ((WeakReference<CustomerChatRoomFragment>) second);
                Date date = (Date) third;

                // The target fragment is held weakly, and if it has been collected the load is
                // skipped. The strongly held fragment in first goes in as the context fragment,
                // together with the live one.
                CustomerChatRoomFragment fragment = fragmentReference.get();
                if (fragment != null) {
                    CustomerChatRoomFragment.loadMessagesForDate(contextFragment, date, fragment);
                }

                break;
            }
            case 3: {
                CustomerChatRoomFragment fragment = (CustomerChatRoomFragment) first;
                ChatMessage2 message = (ChatMessage2) second;
                Bitmap image = (Bitmap) third;

                // getContext returns null once the fragment is detached from its host, and in that
                // case nothing is added or saved.
                Context context = fragment.getContext();
                if (context != null) {
                    // The order of steps is fixed. The message is first shown as temporary, then
                    // its image is stored under the message's client id with the "chat" tag, and
                    // only then is the message saved asynchronously with a TaskBlock of kind 3 as
                    // the callback.
                    fragment.addTemporaryMessage(message);
                    ImageStore.saveBitmap(context, image, message.getClientId(), "chat");

                    ChatRoomsStore.saveMessageAsync(message, new com.dorvano.assistance.speech.TaskBlock(fragment, 3, message));
                }

                break;
            }
            case 4: {
                ItemCallback callback = (ItemCallback) second;
                WorkflowExecution execution = (WorkflowExecution) third;

                // Kinds 4 and 5 ignore first and only forward third to the callback held in
                // second.
                callback.onResult(execution);
                break;
            }
            case 5: {
                ItemCallback callback = (ItemCallback) second;
                Workflow workflow = (Workflow) third;

                callback.onItemRemoved(workflow);
                break;
            }
            case 6: {
                ExpertChatChannelFragment fragment = (ExpertChatChannelFragment) first;
                Bitmap[] images = (Bitmap[]) second;
                int[] resultIds = (int[]) third;

                // getClass() throws NullPointerException when fragment is null, so that check
                // happens before the images are touched.
                fragment.getClass();

                // Only the first image and the first result id are used. A null image skips
                // processing, and an empty array throws ArrayIndexOutOfBoundsException.
                if (images[0] != null) {
                    fragment.processPicture(resultIds[0], images[0]);
                }

                break;
            }
            case 7: {
                LogTagSupplier logger = (LogTagSupplier) first;
                String roomCode = (String) second;
                Reference<ExpertChatRoomFragment> fragmentReference = (WeakReference<ExpertChatRoomFragment>) third;

                // The exit is logged even when the fragment has been collected. The follow-up
                // ExpertChatRoomTask of kind 0 goes through executeOnMainThread only while the
                // fragment is still alive.
                Logger2.logFrom(logger, String.format(Locale.US,
                        "Exited from chat room. [%s]", roomCode));

                ExpertChatRoomFragment fragment = fragmentReference.get();
                if (fragment != null) {
                    fragment.executeOnMainThread(new ExpertChatRoomTask(fragment, 0));
                }

                break;
            }
            case 8: {
                Hook actionHook = (Hook) first;
                Hook parentHook = (Hook) second;
                DeepLinkObserver caller = (DeepLinkObserver) third;

                DeepLink action = (DeepLink) actionHook.get();

                // If there is no deep link, or it lacks an assistance code or a customer code, the
                // parent operation is finished at once. TextUtils.isEmpty treats null and empty
                // strings alike.
                if (action == null) {
                    AsynchronousBlockOperation.finishOperation((AsynchronousBlockOperation) parentHook.get());
                    break;
                }

                String assistanceCode = action.assistanceCode;
                String customerCode = action.customerCode;
                if (TextUtils.isEmpty(assistanceCode) || TextUtils.isEmpty(customerCode)) {
                    AsynchronousBlockOperation.finishOperation((AsynchronousBlockOperation) parentHook.get());
                    break;
                }

                // Otherwise the default customer is fetched, with an OperationHookBlock of kind 0
                // on the parent hook as the callback.
                caller.fetchDefaultCustomer(assistanceCode, customerCode, new OperationHookBlock(parentHook, 0));
                break;
            }
            case 9: {
                Executor executor = (Executor) first;
                String recordKey = (String) second;
                Blocks.SimpleCompletion completion = (Blocks.SimpleCompletion) third;

                // The same completion goes into the work block and into the SessionCallback of
                // kind 1 that the executor receives as its second argument.
                executor.execute(new AssistanceNotifyBlock(recordKey, completion, 0),
                        new SessionCallback(completion, 1));
                break;
            }
            case 10: {
                Executor executor = (Executor) first;
                MultiMessageUpdateTask executorBlock = (MultiMessageUpdateTask) second;
                CustomerTask completion = (CustomerTask) third;

                // Kinds 10 and 11 differ only in the block they submit: a CompositeBlock wrapping
                // the update task, or a ResultBlock of kind 4. In both, the CustomerTask is the
                // executor's second argument.
                executor.execute(new CompositeBlock(
                        executorBlock, 0, completion), completion);
                break;
            }
            case 11: {
                Executor executor = (Executor) first;
                MultiMessageUpdateTask executorBlock = (MultiMessageUpdateTask) second;
                CustomerTask completion = (CustomerTask) third;

                executor.execute(new ResultBlock(4, executorBlock), completion);
                break;
            }
            case 12: {
                LogTagSupplier logger = (LogTagSupplier) first;
                String serverUrl = (String) second;
                MultiMessageUpdateTask executorBlock = (MultiMessageUpdateTask) third;

                // Kinds 12 and 13 log the connection change together with the server URL and then
                // call b() on the update task. They differ only in the log message.
                Logger2.logFrom(logger, String.format(Locale.US,
                        "Connected to the service. [server = '%s']", serverUrl));
                executorBlock.b();
                break;
            }
            case 13: {
                LogTagSupplier logger = (LogTagSupplier) first;
                String serverUrl = (String) second;
                MultiMessageUpdateTask executorBlock = (MultiMessageUpdateTask) third;

                Logger2.logFrom(logger, String.format(Locale.US,
                        "Disconnected from the service. [server = '%s']", serverUrl));
                executorBlock.b();
                break;
            }
            case 14: {
                Executor executor = (Executor) first;
                String sessionCode = (String) second;
                Blocks.Completion completion = (Blocks.Completion) third;

                // Kinds 14, 15 and 17 all submit a work block alongside a ResponseHandler of kind
                // 1 that wraps the same completion. Kinds 15 and 17 also pass the executor itself
                // into their d_2 block.
                executor.execute(new NetworkCallback(
                        sessionCode, completion, 0), new com.dorvano.assistance.speech.ResponseHandler(1, completion));
                break;
            }
            case 15: {
                Executor executor = (Executor) first;
                ValueWrapper wrapper = (ValueWrapper) second;
                Blocks.Completion completion = (Blocks.Completion) third;

                executor.execute(new androidx.camera.extensions.d_2(24, wrapper, executor, completion), new com.dorvano.assistance.speech.ResponseHandler(1, completion));
                break;
            }
            case 16: {
                StringPersistTask task = (StringPersistTask) first;
                Executor executor = (Executor) second;
                ChatMessage message = (ChatMessage) third;

                // task.b() runs synchronously on the calling thread before the ResultBlock of kind
                // 11 is submitted. Here the executor gets null as its second argument.
                task.b();

                executor.execute(new ResultBlock(11, message), null);
                break;
            }
            case 17: {
                Executor executor = (Executor) first;
                Expert expert = (Expert) second;
                Blocks.Completion completion = (Blocks.Completion) third;

                executor.execute(new androidx.camera.extensions.d_2(26, expert, executor, completion), new com.dorvano.assistance.speech.ResponseHandler(1, completion));
                break;
            }
            case 18: {
                Activity activity = (Activity) first;
                String chatBody = (String) second;
                HashSet fragmentSet = (HashSet) third;

                // The TaskRunnable of kind 17 is posted to the activity's UI thread, and
                // runOnUiThread runs it immediately if the caller is already on that thread.
                activity.runOnUiThread(new TaskRunnable(17, chatBody, activity, fragmentSet));
                break;
            }
            case 19: {
                PermissionUtils.deliverResults(
                        (Hook) first, (HashMap) second, (Blocks.BlockWithObject) third);
                break;
            }
            case 20: {
                Set<String> companyCodes = (Set<String>) first;
                HashMap<String, Router> routers = (HashMap<String, Router>) second;
                HashMap<String, List<ChatSession>> sessionGroups = (HashMap<String, List<ChatSession>>) third;

                // A company code is skipped unless it has both a router and a session list, and
                // sessions without a Positioning are left alone. For example, with codes {A, B}
                // and a router only for A, just A's sessions are updated, each taking A's router
                // position and count.
                for (String companyCode : companyCodes) {
                    Router router = routers.get(companyCode);
                    if (router == null) {
                        continue;
                    }

                    List<ChatSession> sessions = sessionGroups.get(companyCode);
                    if (sessions == null) {
                        continue;
                    }

                    for (ChatSession session : sessions) {
                        Positioning positioning = session.getPositioning();
                        if (positioning == null) {
                            continue;
                        }

                        // The Positioning objects are changed in place, so the new values are seen
                        // wherever those sessions are referenced.
                        positioning.setPosition(router.getPosition());
                        positioning.setCount(router.getCount());
                    }
                }

                break;
            }
            default: {
                Date date = (Date) first;
                ArrayList<ChatRoomMessage> messages = (ArrayList<ChatRoomMessage>) second;
                AsynchronousOperation operation = (AsynchronousOperation) third;

                Uri uri = Database.CHAT_MESSAGE_URI;
                ArrayList<String> parameters = new ArrayList<>();

                // The date is bound to the first placeholder as its epoch milliseconds in string
                // form.
                parameters.add(Long.toString(date.getTime()));

                String selection = "date >= ?";

                // Each optional filter appends its clause and its argument within the same branch,
                // which keeps placeholders and arguments aligned. With both codes set, the
                // selection is "date >= ? AND user_code = ? AND company_code = ?" with arguments
                // [millis, user code, company code]. With neither set, only the date filter
                // remains.
                String userCode = ChatRoomsStore.getCustomerCode();
                if (!TextUtils.isEmpty(userCode)) {
                    parameters.add(userCode);

                    selection += " AND user_code = ?";
                }

                String companyCode = PersistenceStore.getDefaultCompanyCode();
                if (!TextUtils.isEmpty(companyCode)) {
                    selection += " AND company_code = ?";

                    parameters.add(companyCode);
                }

                ContentResolver resolver = AppContext.getContext().getContentResolver();
                // Rows are ordered oldest first. A null cursor leaves the messages list unchanged.
                Cursor cursor = resolver.query(uri, null, selection, parameters.toArray(new String[0]), "date ASC");
                if (cursor != null) {
                    // Matching rows are appended to the caller's messages list, with true passed
                    // to readMessagesFromCursor, and the cursor is closed afterwards.
                    ChatRoomsStore.readMessagesFromCursor(messages, cursor, true);
                    cursor.close();
                }

                // f() is called on the operation whether or not the query returned a cursor.
                operation.f();
                break;
            }
        }
    }
}
