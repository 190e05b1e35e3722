/*
 * A single callback object whose kind, fixed at construction, decides which interface method
 * applies and how its three Object slots and its flag are read. As an execution block, a_5
 * receives a target object and does one of several things: it prepares a customer queue owner,
 * posts a ToggleAdminRunnable to a fragment's UI thread, forwards a session notice, or sends one
 * of three socket requests. As a ShapeVisitor, visit draws flat shapes onto a Canvas using the
 * Context and bounds held in the slots. The constructors differ only in parameter order, and the
 * first one fixes kind 3.
 */
package com.dorvano.client.dependencies.webrtc.views;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextUtils;

import agreements.Agreement;

import com.dorvano.assistance.drawings.shapes.flat.FlatShape;
import com.dorvano.client.layout.activities.ActionBlock;
import com.dorvano.client.layout.activities.ActivityCallbackBlock;
import com.dorvano.client.layout.activities.ActivityDispatchRunnable;
import com.dorvano.client.layout.activities.AuthRequestBlock;
import com.dorvano.client.layout.activities.CustomerActivity;
import com.dorvano.client.layout.activities.QueueOwner;
import com.dorvano.client.layout.fragments.expert.ExpertChatChannelInfoFragment;
import com.dorvano.client.layout.fragments.expert.ToggleAdminRunnable;
import com.dorvano.client.layout.fragments.expert.adapters.CurrentUserRemovableAdapter;
import com.dorvano.core.managers.AppLifecycleManager;
import com.dorvano.core.managers.ChatChannelCallback;
import com.dorvano.core.managers.SessionObserver;
import com.dorvano.core.utilities.UserStatus;
import com.dorvano.data.AssistanceQueueExpert;
import com.dorvano.data.AssistanceStarted;
import com.dorvano.data.ChannelJoinResult;
import com.dorvano.data.ChannelMember;
import com.dorvano.data.ChatRoomMessage;
import com.dorvano.data.Company;
import com.dorvano.data.Customer;
import com.dorvano.data.PresenceStatus;
import com.dorvano.data.SessionData;
import com.dorvano.data.SessionInfo;
import com.dorvano.network.socket.SocketCommand;
import com.dorvano.network.socket.SocketEmitter;
import com.dorvano.persistence.PersistenceStore;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.data.Geometry;
import com.jackfelle.jfkit.utilities.BaseObserver;
import com.jackfelle.jfkit.utilities.Executor;
import com.jackfelle.jfkit.utilities.Observers;
import com.jackfelle.jfkit.utilities.Utilities;

import app.shapes.ShapeVisitor;

import app.dispatch.LogTagSupplier;

import app.chat.requests.CustomerNetworkManager;
import app.chat.requests.ExpertNetworkManager;
import app.chat.requests.NetworkManager;
import app.chat.requests.SessionCallback;

import app.drawing.Shape;


public final class TaskDispatcher implements ShapeVisitor, BaseObserver.ExecutionBlock, Blocks.SuccessBlock,
        Observers.NotificationBlock, Executor.ExecutorBlock
{

    // Properties
    public final int kind;
    /**
     * The slots are untyped. Each a_5 case and visit cast them to the types they expect, so a slot
     * holding another type throws ClassCastException when used.
     */
    public final Object primary;
    public final Object secondary;
    public final Object tertiary;
    /**
     * In a_5 the flag is passed on to the objects each case builds; in visit it limits drawing to
     * debug passes.
     */
    public final boolean flag;


    // Constructor(s)
    public TaskDispatcher(AppLifecycleManager manager, ChatRoomMessage message, String text, boolean flag)
    {
        // Kind 3 makes a_5 forward the manager, message, text and flag to a SessionObserver.
        this.kind = 3;
        this.primary = manager;
        this.secondary = message;
        this.tertiary = text;
        this.flag = flag;
    }

    /**
     * Stores the same fields as the other constructors; only the argument order differs, so
     * callers pick the overload that matches their argument types.
     */
    public TaskDispatcher(Object primary, Object secondary, boolean flag, Object tertiary, int kind)
    {
        this.kind = kind;
        this.primary = primary;
        this.secondary = secondary;
        this.flag = flag;
        this.tertiary = tertiary;
    }

    public TaskDispatcher(Object primary, boolean flag, Object secondary, Object tertiary, int kind)
    {
        this.kind = kind;
        this.primary = primary;
        this.flag = flag;
        this.secondary = secondary;
        this.tertiary = tertiary;
    }

    public TaskDispatcher(boolean flag, Object primary, Object secondary, Object tertiary, int kind)
    {
        this.kind = kind;
        this.flag = flag;
        this.primary = primary;
        this.secondary = secondary;
        this.tertiary = tertiary;
    }

    @Override
    public void a_5(Object o)
    {
        // The object o has a different type in each case: CustomerActivity, ChannelJoinResult,
        // SessionObserver, CustomerNetworkManager, ExpertNetworkManager, or a NetworkManager in
        // the default case. Kinds without a case, such as 0 or 4, take the default path.
        switch(this.kind){
            case 1:{
                String caseId = (String) this.primary;
                String expertName = (String) this.secondary;
                String expertId = (String) this.tertiary;
                CustomerActivity activity = (CustomerActivity) o;
                // The ringing mark and the finish-after-leave flag are set before the company
                // check, so they apply even when there is no default company and nothing else
                // happens.
                CustomerActivity.markRingingPending(activity);
                CustomerActivity.setFinishAfterLeave(activity, this.flag);
                Company company = PersistenceStore.getDefaultCompany();
                if (company != null) {
                    // A non-empty case id builds a customer session. An expert is built only when
                    // there is no customer and the expert name is non-empty, so at most one of the
                    // two is set. Example: caseId "c1" gives a customer only; caseId "" with
                    // expertName "e1" gives an expert only; both empty gives neither.
                    SessionData customer = TextUtils.isEmpty(caseId) ? null : new SessionData(caseId, "", null, PresenceStatus.ONLINE);
                    AssistanceQueueExpert expert = customer == null && !TextUtils.isEmpty(expertName) ? new AssistanceQueueExpert(expertName, "", "", PresenceStatus.ONLINE) : null;
                    // An empty expert id is stored as null in the owner.
                    QueueOwner owner = new QueueOwner(company, customer, expert, null, TextUtils.isEmpty(expertId) ? null : expertId);
                    // If the customer is connected, an ActivityDispatchRunnable of kind 6 carrying
                    // the owner runs on the UI thread now; otherwise the owner is stored on the
                    // activity through setQueuedSession.
                    if (UserStatus.isCustomerConnected()) {
                        Runnable action = new ActivityDispatchRunnable(activity, 6, owner);
                        activity.runOnUiThread(action);
                    } else {
                        CustomerActivity.setQueuedSession(activity, owner);
                    }
                }
                return;
            }
            case 2:{
                ExpertChatChannelInfoFragment fragment = (ExpertChatChannelInfoFragment) this.primary;
                ChannelMember member = (ChannelMember) this.secondary;
                CurrentUserRemovableAdapter adapter = (CurrentUserRemovableAdapter) this.tertiary;
                // The join result delivered to this block travels with the stored member, adapter
                // and flag into the runnable.
                ChannelJoinResult result = (ChannelJoinResult) o;
                ToggleAdminRunnable runnable = new ToggleAdminRunnable(fragment, result, member, this.flag, adapter);
                // The toggle result is handed to fragment.runOnUiThread rather than applied here.
                fragment.runOnUiThread(runnable);
                return;
            }
            case 3:{
                AppLifecycleManager lifecycleManager = (AppLifecycleManager)this.primary;
                ChatRoomMessage message = (ChatRoomMessage)this.secondary;
                String text = (String)this.tertiary;
                // All four stored values are forwarded unchanged to the observer.
                boolean flag = this.flag;
                ((SessionObserver) o).onSessionNotice(lifecycleManager, message, text, flag);
                return;
            }
            case 5:{
                String argument = (String) this.primary;
                LogTagSupplier tagSupplier = (LogTagSupplier) this.secondary;
                Blocks.Completion outerCompletion = (Blocks.Completion) this.tertiary;
                CustomerNetworkManager manager = (CustomerNetworkManager) o;
                SocketEmitter socket = manager.getSocketClient();
                // The caller's completion is wrapped twice, in a SessionCallback of kind 4 and a
                // ChatChannelCallback of kind 3 that also carries the argument, and the two are
                // combined into the completion sent with the request.
                SessionCallback callback = new SessionCallback(tagSupplier, outerCompletion, 4);
                ChatChannelCallback callback2 = new ChatChannelCallback(argument, tagSupplier, outerCompletion, 3);
                Blocks.Completion completion = new Blocks.Completion<>(callback, callback2);
                SocketCommand messageType = SocketCommand.CUSTOMER_MEMBER_SIGN_UP_SOCIAL;
                AuthRequestBlock block = new AuthRequestBlock(this.flag, argument, 1);
                // The reply is expected as a Customer.
                socket.sendOperation(messageType, block, Customer.class, null, completion);
                return;
            }
            case 6:{
                String argument = (String) this.primary;
                SessionInfo sessionInfo = (SessionInfo) this.secondary;
                Blocks.Completion completion = (Blocks.Completion) this.tertiary;
                ExpertNetworkManager manager = (ExpertNetworkManager) o;
                SocketEmitter socket = manager.getSocketClient();
                SocketCommand messageType = SocketCommand.EXPERT_ASSISTANCE_START;
                // Unlike case 5, the caller's completion goes straight to the socket, with the
                // reply typed as AssistanceStarted.
                ActionBlock block = new ActionBlock(this.flag, argument, sessionInfo, 5);
                socket.sendOperation(messageType, block, AssistanceStarted.class, null, completion);
                return;
            }
            default:{
                String argument = (String) this.primary;
                Agreement agreement = (Agreement) this.secondary;
                Blocks.SimpleCompletion simpleCompletion = (Blocks.SimpleCompletion) this.tertiary;
                NetworkManager manager = (NetworkManager) o;
                SocketEmitter socketClient = manager.getSocketClient();
                // This path uses sendRequest with no reply type, and the caller's simple
                // completion is wrapped in an ActivityCallbackBlock of kind 6.
                ActivityCallbackBlock completion = new ActivityCallbackBlock(6, simpleCompletion);
                ActionBlock block = new ActionBlock(this.flag, argument, agreement, 6);
                SocketCommand messageType = SocketCommand.ASSISTANCE_NOTIFY_START_ACCEPTED;
                socketClient.sendRequest(messageType, block, completion);
                return;
            }
        }

    }

    @Override
    public void visit(Shape shape, boolean debug)
    {
        // Local variables
        Context context = (Context)this.primary;
        Canvas canvas = (Canvas)this.secondary;
        Geometry.Rect bounds = (Geometry.Rect)this.tertiary;
        int count = BoardView.DEFAULT_VALUE;

        // Validation
        if (debug == false && this.flag == true)
        {
            return;
        }

        // Local variables
        FlatShape flatShape = Utilities.castOrNull(FlatShape.class, shape);

        // Shapes that are not FlatShape are skipped.
        if (flatShape != null)
        {
            count = BoardView.DEFAULT_VALUE;
            flatShape.draw(context, canvas, bounds);
        }

    }
}
