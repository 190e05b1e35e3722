/*
 * Packs many unrelated callbacks into one class: the int type given at construction picks the
 * branch that a_5, j and a run, while build, onError, handleException and onEvent ignore it. a_5
 * acts on the object it is handed, such as timing out a VoIP connection, drawing a window edge to
 * edge or forwarding to a network listener. j derives a value from its argument, such as an expert
 * label or a wired-up socket helper, and a maps a jfkit Error to an app-specific error or to null.
 * Instances share no state beyond type, and the type must match the object later passed in,
 * because each branch casts it without a check.
 */
package com.dorvano.core.utilities;

import android.os.Build;
import android.telecom.DisconnectCause;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.view.WindowCompat;

import com.dorvano.client.layout.fragments.customer.RowsRefreshTask;
import com.dorvano.client.layout.fragments.expert.DispatchingBlock;
import com.dorvano.core.managers.ChannelMarker;
import com.dorvano.core.managers.CustomerCoreManager;
import com.dorvano.core.notifications.RingingNotifications;
import com.dorvano.core.voip.VoIPCallActivity;
import com.dorvano.core.voip.VoIPConnection;
import com.dorvano.core.voip.VoIPService;
import com.dorvano.core.voip.VoIPServiceRef;
import com.dorvano.data.AssistanceQueueExpert;
import com.dorvano.network.socket.BaseSocketController;
import com.dorvano.network.socket.JsonEventCallback;
import com.dorvano.network.socket.SocketEmitter;
import com.dorvano.network.socket.SocketHolder;
import com.dorvano.network.socket.SocketManager;
import com.dorvano.network.utilities.ConnectionManager;
import com.dorvano.roots.BaseActivity;
import com.dorvano.video.backend.WikitudeBackend;
import com.facebook.react.bridge.queue.QueueThreadExceptionHandler;
import com.jackfelle.jfkit.data.Strings;
import com.jackfelle.jfkit.persistence.Logger;
import com.jackfelle.jfkit.utilities.Executor;
import com.jackfelle.jfkit.utilities.Lazy;
import com.jackfelle.jfkit.utilities.Observers;
import com.jackfelle.jfkit.utilities.ParameterizedLazy;
import com.jackfelle.jfkit.utilities.Utilities;
import com.swmansion.worklets.WorkletsMessageQueueThreadBase;
import com.wikitude.common.ErrorCallback;
import com.wikitude.common.WikitudeError;

import databinding.ActivityLayoutBinding;

import com.dorvano.network.errors.ErrorCode;
import com.dorvano.network.errors.ErrorFactory;

import utils.JsonUtils;
import utils.ViewUtils;

import java.io.ByteArrayOutputStream;
import java.util.Date;

import app.callbacks.ListenerCall;
import app.dispatch.LogTagged;

import app.chat.requests.CustomerAccount;
import app.chat.requests.CustomerNetworkManager;
import app.chat.requests.NetworkListener;
import app.chat.requests.NetworkManager;

import org.json.JSONException;
import org.json.JSONObject;

import app.rtc.core.RtcClient;

import helpers.EditTextHelper;


public final class MultiRoleHandler implements Observers.NotificationBlock, Utilities.IfLetBlock, ParameterizedLazy.Builder, JsonEventCallback, Lazy.Builder, Executor.ExecutorBlock, ErrorCallback, QueueThreadExceptionHandler, Utilities.IfLetGetBlock {
    // Selects which behaviour each callback method runs.
    public final int type;

    public MultiRoleHandler(int i) {
        this.type = i;
    }

    public MultiRoleHandler(int i, Object obj) {
        this.type = i;
    }

    /**
     * Fixes type 21, so calling a_5 on an instance built this way always throws the exception that
     * EditTextHelper.createException builds from the argument.
     */
    public MultiRoleHandler(Logger logger, String str, Date date) {
        this.type = 21;
    }

    /**
     * Creates a new SocketHolder on each call.
     */
    @Override // com.jackfelle.jfkit.utilities.Lazy.Builder
    public final Object build() {
        return new SocketHolder();
    }

    @Override // com.wikitude.common.ErrorCallback
    public final void onError(WikitudeError wikitudeError) {
        WikitudeBackend.throwPluginLoadFailure(wikitudeError);
    }

    @Override
    public final void a_5(Object obj) {
        // Types without their own case here, including those meant for j or a, fall to the default
        // branch, which expects a CustomerNetworkManager.
        switch (this.type) {
            case 0:
            case 1:
                ((UserStatusListener) obj).getClass();
                return;
            case 2:
                VoIPConnection voIPConnection = (VoIPConnection) obj;
                // Returns early for a connection that is already disconnected, so a timeout firing
                // after the call ended changes nothing.
                if (voIPConnection.isDisconnected()) {
                    return;
                }
                LogTagged.logFor(voIPConnection, "Call timed out.");
                VoIPServiceRef service = voIPConnection.getService();
                // Ringing notifications are cancelled only while the connection still has a
                // service, and that service must be a VoIPService for the cast to succeed.
                if (service != null) {
                    RingingNotifications.cancel(voIPConnection.data, (VoIPService) service);
                }
                voIPConnection.tearDown(new DisconnectCause(4));
                return;
            case 3:
                String str = VoIPCallActivity.ACTION_ANSWER;
                ((VoIPCallActivity) obj).requestKeyguardDismissal();
                return;
            case 4:
                VoIPCallActivity.handleRejectPress((VoIPCallActivity) obj);
                return;
            case 11:
                ConnectionManager.scheduleReconnect((ConnectionManager) obj);
                return;
            case 12:
                ((BaseActivity) obj).refreshLayoutIfReady();
                return;
            case 13:
                // Draw edge to edge behind transparent system bars.
                Window window = (Window) obj;
                window.getDecorView();
                WindowCompat.setDecorFitsSystemWindows(window, false);
                window.setStatusBarColor(0);
                window.setNavigationBarColor(0);
                // Cutout mode needs API 28; below API 30 it uses 1 (short edges) and from 30 on 3
                // (always), e.g. API 29 gives 1 and API 33 gives 3.
                int i = Build.VERSION.SDK_INT;
                if (i >= 28) {
                    int i2 = i < 30 ? 1 : 3;
                    WindowManager.LayoutParams attributes = window.getAttributes();
                    // Writes the attributes back only when the mode differs, so a window already
                    // set up skips a redundant setAttributes call.
                    if (attributes.layoutInDisplayCutoutMode != i2) {
                        attributes.layoutInDisplayCutoutMode = i2;
                        window.setAttributes(attributes);
                    }
                }
                // Contrast enforcement exists from API 29; switching it off stops the system from
                // drawing a scrim behind the transparent bars.
                if (i >= 29) {
                    window.setStatusBarContrastEnforced(false);
                    window.setNavigationBarContrastEnforced(false);
                    return;
                }
                return;
            case 14:
                ActivityLayoutBinding activityLayoutBinding = (ActivityLayoutBinding) obj;
                // Tasks 1 to 4 go to the top-left, top-right, bottom-left and bottom-right corner.
                ViewUtils.apply(activityLayoutBinding.topLeftCorner, new RowsRefreshTask(1));
                ViewUtils.apply(activityLayoutBinding.topRightCorner, new RowsRefreshTask(2));
                ViewUtils.apply(activityLayoutBinding.bottomLeftCorner, new RowsRefreshTask(3));
                ViewUtils.apply(activityLayoutBinding.bottomRightCorner, new RowsRefreshTask(4));
                return;
            case 21:
                // This branch always throws and never returns.
                throw EditTextHelper.createException(obj);
            case 22:
                Observers.a((Observers) obj);
                return;
            case 26:
                // Runs DispatchingBlock type 29, bound to this manager, on the current listener;
                // without a listener nothing happens.
                NetworkManager customerNetworkManager = (CustomerNetworkManager) obj;
                DispatchingBlock dispatchingBlock = new DispatchingBlock(29, customerNetworkManager);
                NetworkListener listener = customerNetworkManager.getListener();
                if (listener != null) {
                    dispatchingBlock.a_5(listener);
                    return;
                }
                return;
            default:
                // The listener must be a CustomerCoreManager, since it is cast through
                // CustomerAccount without a check, and a non-null channel marker must be an
                // RtcClient.
                NetworkListener listener2 = ((CustomerNetworkManager) obj).getListener();
                if (listener2 != null) {
                    ChannelMarker channelMarker = ((CustomerCoreManager) ((CustomerAccount) listener2)).getChannelMarker();
                    if (channelMarker != null) {
                        ((RtcClient) channelMarker).runOnListener(new ListenerCall(13, null));
                        return;
                    }
                    return;
                }
                return;
        }
    }

    @Override // com.facebook.react.bridge.queue.QueueThreadExceptionHandler
    public final void handleException(Exception exc) {
        WorkletsMessageQueueThreadBase.a(exc);
    }

    @Override
    public final Object j(Object obj) {
        // Shares the type field with a_5; only 5, 6 and 8 have their own branches, and every other
        // type builds a SocketManager.
        switch (this.type) {
            case 5:
                AssistanceQueueExpert assistanceQueueExpert = (AssistanceQueueExpert) obj;
                String name = Strings.e(assistanceQueueExpert.expertName, assistanceQueueExpert.department);
                // Whatever Strings.e returns for name and department, null is turned into an empty
                // string, so this branch never returns null.
                return name == null ? "" : name;
            case 6:
                AssistanceQueueExpert assistanceQueueExpert2 = (AssistanceQueueExpert) obj;
                String str = assistanceQueueExpert2.expertName;
                String str2 = assistanceQueueExpert2.department;
                // An empty name returns the department unchanged; otherwise the department comes
                // first, e.g. department "Billing" and name "Rep 7" give "Billing, Rep 7", while
                // an empty department returns just the name.
                return TextUtils.isEmpty(str) ? str2 : !TextUtils.isEmpty(str2) ? new StringBuilder(str2).append(", ").append(str).toString() : str;
            case 8:
                BaseSocketController baseSocketController = (BaseSocketController) obj;
                SocketEmitter emitter = baseSocketController.createSession();
                // The emitter is registered as an observer of the controller's handler before it
                // is returned, so it is already subscribed when the caller receives it.
                baseSocketController.getHandler().addObserver(emitter);
                return emitter;
            default:
                BaseSocketController baseSocketController2 = (BaseSocketController) obj;
                SocketManager manager = baseSocketController2.createEventHandler();
                // Links the new manager back to its controller as delegate before handing it out.
                manager.setDelegate(baseSocketController2);
                return manager;
        }
    }

    @Override
    public final Object a(Object obj) {
        // Stays null whenever no rule below matches, and that null is what gets returned.
        com.jackfelle.jfkit.data.Error result = null;
        // Every type casts the argument to a jfkit Error before the switch, so any other object
        // throws ClassCastException.
        com.jackfelle.jfkit.data.Error error = (com.jackfelle.jfkit.data.Error) obj;
        switch (this.type) {
            case 28:
                // Only Server-domain errors are mapped here, e.g. Server code 410 gives
                // INVITATION_EXPIRED, while Server code 500 or any other domain returns null.
                if (error.getDomain().equals("Server")) {
                    int statusCode = error.getCode();
                    if (statusCode == 400) {
                        result = ErrorFactory.create(ErrorCode.INVITATION_NOT_FOUND, "Invitation not found.", null);
                    } else if (statusCode == 410) {
                        result = ErrorFactory.create(ErrorCode.INVITATION_EXPIRED, "Invitation expired.", null);
                    } else if (statusCode == 601) {
                        result = ErrorFactory.create(ErrorCode.MEETING_INVITATION_EXPIRED, "Meeting invitation expired.", null);
                    } else if (statusCode == 602) {
                        result = ErrorFactory.create(ErrorCode.MEETING_INVITATION_TOO_EARLY, "Meeting invitation used too early.", null);
                    }
                }
                return result;
            default:
                // The cause is inspected only when error.a returns true for the request-failed
                // code with the Network domain, and only if the cast helper yields a jfkit Error.
                if (error.a(ErrorCode.REQUEST_FAILED.getCode(), "Network")) {
                    Object cause = Utilities.castOrNull(com.jackfelle.jfkit.data.Error.class, error.getCause());
                    if (cause != null) {
                        com.jackfelle.jfkit.data.Error serverError = (com.jackfelle.jfkit.data.Error) cause;
                        if (serverError.a(401, "Server")) {
                            // A 401 Server cause is expected to carry JSON in its message; when
                            // parseObject returns null the result stays null.
                            JSONObject json = JsonUtils.parseObject(serverError.getMessage());
                            if (json != null) {
                                // A missing "code" reads as an empty string and matches neither
                                // rule, e.g. {"code":"FAST_JWT_EXPIRED"} maps to
                                // WORKFLOWS_JWT_TOKEN_EXPIRED but {} returns null.
                                String errorCode = JsonUtils.getString(json, "code", "");
                                if (errorCode.equals("FAST_JWT_EXPIRED")) {
                                    result = ErrorFactory.create(ErrorCode.WORKFLOWS_JWT_TOKEN_EXPIRED, "Workflows JWT token expired.", null);
                                } else if (errorCode.equals("FAST_JWT_INVALID_SIGNATURE")) {
                                    result = ErrorFactory.create(ErrorCode.WORKFLOWS_JWT_TOKEN_INVALID_SIGNATURE, "Workflows JWT token invalid signature.", null);
                                }
                            }
                        }
                    }
                }
                return result;
        }
    }

    @Override // com.dorvano.network.socket.JsonEventCallback
    public final void onEvent(String str, JSONObject jSONObject) throws JSONException {
        // Stores the first argument in the given payload under msgid, replacing any msgid value
        // already present.
        jSONObject.put("msgid", str);
    }
}
