/*
 * Carries a string payload and a mode, and serves as three kinds of callback. As a StorageUpdate
 * it writes the payload into a PreferenceStore through a setter picked by mode. As a Gson
 * ObjectConstructor it always fails with the payload as the message. As an observer notification
 * it casts the notified object to a type picked by mode and forwards the payload. Modes 0 to 4
 * select preference setters in applyTo, while in a_5 those same values reach the default
 * WeakSessionCallback branch.
 */
package com.dorvano.persistence;

import app.chat.requests.CustomerNetworkManager;
import app.chat.requests.ExpertNetworkManager;
import app.chat.requests.NetworkListener;
import app.chat.requests.NetworkManager;
import app.dispatch.ExpertCallbackBinder;
import com.dorvano.client.dependencies.webrtc.activities.CallActivity;
import com.dorvano.core.managers.CustomerCoreManager;
import com.dorvano.core.managers.ExpertCoreManager;
import com.dorvano.core.managers.ScrollRowTask;
import com.dorvano.core.managers.WeakSessionCallback;
import com.dorvano.core.services.FirebaseMessagingService;
import com.dorvano.network.socket.SocketCommand;
import com.dorvano.network.socket.SocketHolder;
import com.google.gson.JsonIOException;
import com.jackfelle.jfkit.utilities.Executor;
import com.jackfelle.jfkit.utilities.Observers;
import com.jackfelle.jfkit.utilities.Utilities;

import com.google.gson.internal.ObjectConstructor;

/**
 * A multi-purpose block that acts on a string payload according to its mode.
 */
public final class ChatActionBlock implements StorageUpdate, Executor.ExecutorBlock, ObjectConstructor, Observers.NotificationBlock {

    public ChatActionBlock(final String payload, final int mode) {
        this.mode = mode;
        this.payload = payload;
    }

    public final int mode;
    public final String payload;

    @Override
    public boolean applyTo(final PreferenceStore preferences) {
        final String payload = this.payload;
        switch (this.mode) {
            case 4: {
                return PersistenceStore.setAppSkinThemeBackgroundLogoImage(payload, preferences);
            }
            case 0: {
                return PersistenceStore.setAppSkinCompanyCode(payload, preferences);
            }
            case 3: {
                return PersistenceStore.setServerHost(payload, preferences);
            }
            case 1: {
                return PersistenceStore.setAppSkinLastModifiedDate(payload, preferences);
            }
            case 2: {
                return PersistenceStore.setServerHostExpirationDate(payload, preferences);
            }
        }
        return PersistenceStore.setAppSkinThemeLogoImage(payload, preferences);
    }

    @Override
    public Object construct() {
        // Every call throws, so any Gson deserialization routed through this constructor aborts
        // with a JsonIOException whose message is the payload.
        throw new JsonIOException(this.payload);
    }

    @Override
    public void a_5(final Object object) {

        final String payload = this.payload;
        switch (this.mode) {
            case 15: {
                ((CallActivity) object).onMeetingStarted(payload);
                break;
            }
            case 6: {
                final NetworkListener listener = ((CustomerNetworkManager) object).getListener();
                // Nothing happens when the manager has no listener, and a listener that is present
                // must be a CustomerCoreManager.
                if (listener != null) {
                    // A null payload is replaced with an empty string before the task is built.
                    final String message = (payload == null) ? "" : payload;
                    Utilities.ifLet(((CustomerCoreManager) listener).getChannelMarker(), new ScrollRowTask(message, 0), null);
                }
                break;
            }
            case 7: {
                final NetworkListener listener = ((ExpertNetworkManager) object).getListener();
                // Modes 7, 8 and 9 differ only in the number given to ScrollRowTask. Each runs the
                // task on the ExpertCoreManager's executor and does nothing without a listener.
                if (listener != null) {
                    final ScrollRowTask task = new ScrollRowTask(payload, 2);
                    ((ExpertCoreManager) listener).getExecutor().execute(task, null);
                }
                break;
            }
            case 12: {
                ((NetworkManager) object).getSocketClient().sendOperation(SocketCommand.SEND_ACK, new ExpertCallbackBinder(payload, 20), SocketHolder.class, null, null);
                break;
            }
            case 8: {
                final NetworkListener networkListener = ((ExpertNetworkManager) object).getListener();
                if (networkListener != null) {
                    ((ExpertCoreManager) networkListener).getExecutor().execute(new ScrollRowTask(payload, 6), null);
                }
                break;
            }
            case 13: {
                ((NetworkManager) object).updateCredentials(payload);
                break;
            }
            case 9: {
                final NetworkListener listener = ((ExpertNetworkManager) object).getListener();
                if (listener != null) {
                    final ScrollRowTask task = new ScrollRowTask(payload, 1);
                    ((ExpertCoreManager) listener).getExecutor().execute(task, null);
                }
                break;
            }
            case 10: {
                  ((ExpertNetworkManager) object).updateCredentials(payload);
                  break;
            }
            case 11: {
                ((ExpertNetworkManager) object).getSocketClient().sendOperation(SocketCommand.EXPERT_ASSISTANCE_KICK, new ExpertCallbackBinder(payload, 17), SocketHolder.class, null, null);
                break;
            }
            case 14: {
                ((NetworkManager) object).updateCredentials(payload);
                break;
            }
            default: {
                // Any mode not listed above, including 0 to 4, expects a WeakSessionCallback and
                // hands it the payload.
                final int flags = FirebaseMessagingService.noFlags;
                final WeakSessionCallback callback = (WeakSessionCallback) object;
                callback.onMessage(payload);
            }
        }
    }
}
