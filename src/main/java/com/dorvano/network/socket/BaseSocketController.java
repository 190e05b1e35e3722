/*
 * Wraps one socket.io client connection to a fixed server URI. Open and close are requested as
 * transitions of a state machine whose delegate is a SocketStateDelegate. connect builds a fresh
 * socket, attaches the lifecycle listeners and one listener per event name in the handler table,
 * then opens it. Incoming events reach dispatchEvent, which hands them to the owners of the
 * registered parsers, while the connected and connecting flags notify ConnectionListener observers
 * on each change. A single pending operation code and its completion let lifecycle callbacks
 * finish an open or close at most once, and reset detaches every listener recorded by addListener
 * so the next connect starts from an empty socket.
 */
package com.dorvano.network.socket;

import android.net.Uri;
import android.os.CountDownTimer;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import app.bridge.FlagOption;
import app.bridge.IndexedCallback;
import app.chat.requests.NetworkManager;
import app.dispatch.Logger2;
import com.dorvano.network.errors.ErrorCode;
import com.dorvano.network.errors.ErrorFactory;
import com.dorvano.utilities.Handlers;
import app.work.IndexedRunnable;
import com.dorvano.client.application.AppDelegate;
import com.dorvano.client.layout.activities.ActivityCallbackBlock;
import com.dorvano.assistance.drawings.shapes.flat.ReferenceBlock;
import com.dorvano.core.managers.CompositeBlock;
import com.dorvano.core.utilities.MultiRoleHandler;
import com.dorvano.roots.AppContext;
import com.dorvano.roots.AudioComponent;
import com.jackfelle.jfkit.core.SwitchMachine;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.utilities.Observers;
import com.jackfelle.jfkit.utilities.ParameterizedLazy;
import com.jackfelle.jfkit.utilities.Timers;
import com.jackfelle.jfkit.utilities.Utilities;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.lang.ref.WeakReference;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;

@SuppressWarnings({"EmptyMethod", "unused", "UnusedReturnValue"})
public abstract class BaseSocketController extends AudioComponent implements SocketListener {

    // Always true here; connect copies it into options.reconnection.
    public final boolean reconnectEnabled = true;
    // Code of the operation whose completion is waiting, with 0 meaning none; in this class 1 is
    // finished by the disconnect paths and 2 by the open-failure paths, and finishPending ignores
    // any other code.
    private int pendingOperation = 0;
    // Read under the monitor in connect, where a positive value becomes the client timeout in
    // milliseconds (10 gives 10000) and any value other than -1 schedules the main-thread timeout
    // callback.
    private int timeoutSeconds = 10;
    // Clamped at 0 when copied into the options; describeAttempts shows it only when above 0.
    public int reconnectAttempts;
    private boolean connecting;
    private boolean connected;
    // Starts in state 0; close requests transition 1 and open requests transition 2.
    private final SwitchMachine stateMachine;
    public final Uri serverUri;
    private final Observers<ConnectionListener> observers = new Observers<>();
    private final ParameterizedLazy<SocketEmitter, BaseSocketController> sessionLazy = ParameterizedLazy.newSynchronizedInstance(new MultiRoleHandler(8));
    private final ParameterizedLazy<SocketManager, BaseSocketController> handlerLazy = ParameterizedLazy.newSynchronizedInstance(new MultiRoleHandler(9));
    private Socket socket;
    private IO.Options options;
    private Blocks.SimpleCompletionBlock pendingCompletion;
    private CountDownTimer reconnectTimer;
    private boolean closedByServer;
    // Keyed by event name; a key can stay with an empty list while a socket exists, so that
    // connect and the attached listener stay in step with it.
    private final Map<String, List<Blocks.BlockWithOptionalArray<Object>>> eventHandlers = new HashMap<>();
    // Identity map so that every listener instance is tracked separately even if two compare
    // equal; reset walks it to detach each one.
    private final Map<Emitter.Listener, String> listenerEvents = new IdentityHashMap<>();
    // Weak, so this controller does not keep the NetworkManager reachable.
    private WeakReference<NamedEntry> controllerRef;
    private final SocketStateDelegate delegate;

    public BaseSocketController(@NonNull Uri serverUri) {
        super();
        SocketStateDelegate delegate = new SocketStateDelegate(this);
        this.serverUri = serverUri;
        this.stateMachine = new SwitchMachine(0, delegate);
        this.delegate = delegate;
    }

    @NonNull public final NamedEntry getController() { return Utilities.unwrapObject(controllerRef); }

    @Nullable public final SocketEmitter getSession() { return sessionLazy.get(this); }

    @Nullable public final SocketManager getHandler() { return handlerLazy.get(this); }

    // Fields are read and cleared under the monitor but the completion runs after the lock is
    // released, so a completion that starts a new operation does not hold this monitor. Example:
    // with operation 2 pending, a disconnect calling finishPending(1, ...) returns without doing
    // anything.
    public final void finishPending(int what, boolean success, @Nullable com.jackfelle.jfkit.data.Error error) {
        Blocks.SimpleCompletionBlock pendingCompletion;
        synchronized (this) {
            if (pendingOperation != what) return;
            pendingCompletion = this.pendingCompletion;
            pendingOperation = 0;
            this.pendingCompletion = null;
        }
        if (pendingCompletion != null) pendingCompletion.g(error, success);
    }

    @WorkerThread
    public final void dispatchEvent(@NonNull String event, @Nullable Object[] data) {
        List<Blocks.BlockWithOptionalArray<Object>> list;
        // The list is copied under the lock so handlers can be added or removed while this loop
        // runs.
        synchronized (eventHandlers) {
            list = eventHandlers.get(event);
            if (list != null) list = new ArrayList<>(list);
        }
        // An event with no list, or with a list emptied by removeEventHandler, is only logged as
        // unhandled.
        boolean flag = list != null && !list.isEmpty();
        String[] messages = new String[]{flag ? "Event" : "Unhandled event", describeEvent(event, data)};
        Logger2.debug(this, String.format(Locale.US, "%s received. [%s]", (Object[]) messages));
        if (!flag) return;
        for (Blocks.BlockWithOptionalArray<Object> handler : list) {
            // The cast holds because addEventHandler only accepts SocketMessageParser; handlers
            // whose owner is null are skipped.
            SocketMessageParser parser = (SocketMessageParser) handler;
            SocketManager owner = parser.getOwner();
            if (owner != null) {
                //noinspection unchecked
                SocketManager.getListeners(owner).notifyObservers(new SocketMessageBlock(0, parser, owner, data), true);
            }
        }
    }

    // Does nothing when no timer is running; clearing the field lets a later start replace it.
    public static void cancelReconnectTimer(BaseSocketController controller) {
        CountDownTimer reconnectTimer = controller.reconnectTimer;
        if (reconnectTimer == null) return;
        reconnectTimer.cancel();
        controller.reconnectTimer = null;
    }

    // Any disconnect finishes a pending close (code 1) successfully; the server-initiated reason
    // also marks the close as coming from the server, so disconnect will not try to close the
    // socket again.
    public static void onDisconnected(BaseSocketController controller, CompositeBlock reader, Object[] args) {
        String reason = (String) reader.findFirstOr(args);
        Logger2.info(controller, String.format(Locale.US, "Disconnected. [reason = '%s']", reason));
        controller.finishPending(1, true, null);
        if (reason.equals("io server disconnect")) {
            controller.closedByServer = true;
            controller.closeSocket(null);
        }
    }

    // Fails a pending open (code 2) before closing, so its caller gets the failure rather than a
    // closing error.
    public static void onReconnectFailed(BaseSocketController controller) {
        Logger2.warning(controller, "Failed to reconnect.");
        controller.closedByServer = true;
        controller.finishPending(2, false, ErrorFactory.create(ErrorCode.SOCKET_OPEN_FAILED, "The socket failed to reconnect.", null));
        controller.closeSocket(null);
    }

    // The delay is in milliseconds, for example 10 seconds gives 10000; the timer is stored so
    // cancelReconnectTimer can stop it.
    public static void startTimeoutTimer(BaseSocketController controller, int seconds, WeakReference reference) {
        controller.reconnectTimer = Timers.b(seconds * 1000, new ReferenceBlock(reference, 9));
        controller.reconnectTimer.start();
    }

    public static void setPendingOperation(BaseSocketController controller, int what) {
        controller.pendingOperation = what;
    }

    public static void setPendingCompletion(BaseSocketController controller, Blocks.SimpleCompletionBlock completion) {
        controller.pendingCompletion = completion;
    }

    public final synchronized boolean isConnected() { return connected; }

    public final synchronized boolean isConnecting() { return connecting; }

    // Names the network managers call: open means connected, reconnecting means connecting.
    public final boolean isOpen() { return isConnected(); }

    public final boolean isReconnecting() { return isConnecting(); }

    @Nullable public final SocketEmitter getEmitter() { return getSession(); }

    @Nullable public final SocketManager getReceiver() { return getHandler(); }

    public final void open(@Nullable Blocks.SimpleCompletion completion) { enqueueCompletion(completion); }

    // A pending open is failed first so its caller is not left waiting once the machine moves to
    // the closing transition.
    public final void close(@Nullable Blocks.Block completion) {
        finishPending(2, false, ErrorFactory.create(ErrorCode.SOCKET_OPEN_FAILED, "The socket is closing.", null));
        stateMachine.performTransition(1, null, completion == null ? null : new DialogFailureBlock(completion));
    }

    // Example: with reconnectionAttempts 5 and attempt 3 the result is " [attempts = 3/5]"; before
    // connect or after reset there are no options and the result is empty.
    public final String describeAttempts(int attempt) {
        IO.Options options = this.options;
        int maxAttempts;
        if (options == null) {
            maxAttempts = 0;
        } else {
            maxAttempts = options.reconnectionAttempts;
        }
        if (maxAttempts > 0) {
            return " [attempts = " + attempt + "/" + maxAttempts + "]";
        }
        return "";
    }

    // Each listener is removed from the same target addListener used, the manager for names
    // starting with "reconnect", otherwise the socket; the connected flag is not changed here.
    public final void reset() {
        Socket sck = this.socket;
        if (sck != null) {
            synchronized (listenerEvents) {
                for (HashMap.Entry<Emitter.Listener, String> e : listenerEvents.entrySet()) {
                    (e.getValue().startsWith("reconnect") ? sck.io() : sck).off(e.getValue(), e.getKey());
                }
                listenerEvents.clear();
            }
        }
        setConnecting(false);
        closedByServer = false;
        socket = null;
        options = null;
        Logger2.debug(this, "Reset.");
    }

    // The socket is closed before reset drops the reference to it.
    public final void release() {
        Handlers.runOnMainHandler(new IndexedRunnable(23, this));
        Socket sck = this.socket;
        if (sck != null) {
            sck.close();
        }
        reset();
    }

    // A socket listener is attached only when the first handler for an event arrives and later
    // handlers share it; with no socket yet, connect attaches it from the map keys.
    public final void addEventHandler(@NonNull String event, @NonNull SocketMessageParser receiver) {
        synchronized (eventHandlers) {
            List<Blocks.BlockWithOptionalArray<Object>> list = eventHandlers.get(event);
            if (list == null) {
                list = new ArrayList<>();
                Socket sck = this.socket;
                if (sck != null) addListener(sck, event, new EmitCallback(this, event, 0));
            }
            list.add(receiver);
            eventHandlers.put(event, list);
        }
    }

    // An emptied list stays in the map while a socket exists; with no socket the key is dropped,
    // so the next connect does not attach a listener for it.
    public final void removeEventHandler(@NonNull String event, @NonNull Blocks.BlockWithOptionalArray<Object> receiver) {
        synchronized (eventHandlers) {
            List<Blocks.BlockWithOptionalArray<Object>> list = eventHandlers.get(event);
            if (list == null || !list.remove(receiver)) return;
            if (list.isEmpty() && this.socket == null) eventHandlers.remove(event);
        }
    }

    public final void addObserver(@NonNull ConnectionListener delegate) { observers.addObserver(delegate); }

    public final void removeObserver(@NonNull ConnectionListener delegate) { observers.removeObserver(delegate); }

    // Observers are notified only on a real change, and while this monitor is held.
    @WorkerThread public final synchronized void setConnected(boolean connected) {
        if (this.connected == connected) return;
        this.connected = connected;
        observers.notifyObservers(new FlagOption(this, connected, 10), true);
    }

    @WorkerThread public final synchronized void setConnecting(boolean connecting) {
        if (this.connecting == connecting) return;
        this.connecting = connecting;
        observers.notifyObservers(new ConnectionNotifier(this, connecting), true);
    }

    // Transition 2 is the open request; a null completion passes no callback.
    public final void enqueueCompletion(@Nullable Blocks.SimpleCompletion completion) {
        stateMachine.performTransition(2, null,
                completion == null ? null : new com.dorvano.assistance.CompletionCallback(completion, 7));
    }

    // A null value sends the event with no arguments; with no socket the call is dropped and
    // nothing is logged.
    public final void emit(@Nullable Object value, @NonNull String event) {
        Object[] values = value == null ? null : new Object[]{value};
        Socket sck = this.socket;
        if (sck == null) return;
        sck.emit(event, values == null ? new Object[0] : values);
        Logger2.debug(this, String.format(Locale.US, "Event sent. [%s]", describeEvent(event, values)));
    }

    public final void closeSocket(@Nullable ActivityCallbackBlock callback) {
        close(callback);
    }

    // When the server already closed the connection, only the pending close is finished. Otherwise
    // a socket that was not connected is closed and finished here, instead of waiting for
    // onDisconnected; with no socket the pending close is left as it is.
    public final void disconnect() {
        if (closedByServer) finishPending(1, true, null);
        else {
            Socket sck = this.socket;
            if (sck == null) return;
            boolean connected = sck.connected();
            sck.close();
            if (!connected) finishPending(1, true, null);
        }
    }

    // A URI that Java cannot parse fails the pending open (code 2) before any socket is built.
    @WorkerThread public final void connect() {
        URI uri;
        try {
            uri = new URI(serverUri.toString());
        } catch (URISyntaxException e) {
            finishPending(2, false, ErrorFactory.create(ErrorCode.SOCKET_OPEN_FAILED, "Failed to convert server 'Uri' type to 'URI' type.", e));
            return;
        }
        boolean reconnect = reconnectEnabled;
        int reconnectAttempts = this.reconnectAttempts;
        int timeoutSeconds;
        synchronized (this) {
            timeoutSeconds = this.timeoutSeconds;
        }
        IO.Options options = new IO.Options();
        options.timeout = 20000L;
        // A new manager for each open, so the cached one of an earlier connection is never reused.
        options.forceNew = true;
        options.reconnection = reconnect;
        options.reconnectionAttempts = Math.max(reconnectAttempts, 0);
        // For example, 10 seconds becomes 10000 ms; 0 or less becomes -1.
        options.timeout = timeoutSeconds > 0 ? timeoutSeconds * 1000 : -1;
        AppContext.getInstance();
        AppDelegate.getInstance();
        // WebSocket is tried before HTTP long-polling.
        options.transports = new String[]{"websocket", "polling"};

        Socket sck = IO.socket(uri, options);

        this.socket = sck;
        this.options = options;
        // One reader per argument type, each built with a default value and the class the event
        // argument should have, shared by the callbacks that expect that type.
        CompositeBlock exceptionBlock = new CompositeBlock(new NoSuchElementException(), 20, Exception.class);
        CompositeBlock integerBlock = new CompositeBlock(-1, 20, Integer.class);
        CompositeBlock longBlock = new CompositeBlock(-1L, 20, Long.class);
        CompositeBlock stringBlock = new CompositeBlock("", 20, String.class);
        addListener(sck, "connect", new ConnectCallback(this, 1));
        addListener(sck, "connect_error", new ReconnectCallback(this, exceptionBlock, 4));
        addListener(sck, "connect_timeout", new ReconnectCallback(this, longBlock, 5));
        addListener(sck, "connecting", new ConnectCallback(this, 2));
        addListener(sck, "disconnect", new ReconnectCallback(this, stringBlock, 6));
        addListener(sck, "error", new ReconnectCallback(this, exceptionBlock, 7));
        addListener(sck, "reconnect", new ReconnectCallback(this, integerBlock, 0));
        addListener(sck, "reconnect_attempt", new ReconnectCallback(this, integerBlock, 1));
        addListener(sck, "reconnect_error", new ReconnectCallback(this, exceptionBlock, 2));
        addListener(sck, "reconnect_failed", new ConnectCallback(this, 0));
        addListener(sck, "reconnecting", new ReconnectCallback(this, integerBlock, 3));
        // Events registered before this connect get their listeners here, including keys whose
        // lists were emptied while the previous socket existed.
        synchronized (eventHandlers) {
            for (String event : eventHandlers.keySet()) {
                addListener(sck, event, new EmitCallback(this, event, 1));
            }
        }
        // Opened only after every listener is attached, so no early event is missed.
        sck.open();

        int timeout;
        synchronized (this) {
            timeout = this.timeoutSeconds;
        }
        // With -1 no timeout callback is posted.
        if (timeout != -1) {
            WeakReference<BaseSocketController> reference = new WeakReference<>(this);
            Handlers.runOnMainHandler(new IndexedCallback(this, timeout, reference, 1));
        }
    }

    public abstract SocketEmitter createSession();

    public abstract SocketManager createEventHandler();

    // The pair is recorded before attaching so that reset can undo exactly what was attached.
    public final void addListener(@NonNull Socket socket, @NonNull String event, @NonNull Emitter.Listener receiver) {
        synchronized (listenerEvents) {
            listenerEvents.put(receiver, event);
            // This client emits the reconnection events on the socket's manager, not the socket.
            (event.startsWith("reconnect") ? socket.io() : socket).on(event, receiver);
        }
    }

    // Example: ("chat", ["hi"]) gives "event = 'chat'; data = '[hi]'", and null or empty values
    // leave out the data part.
    public static String describeEvent(@NonNull String event, @Nullable Object[] values) {
        return "event = '" + event + "'" + (values != null && values.length > 0 ? "; data = '" + Arrays.toString(values) + "'" : "");
    }

    public final void setController(@NonNull NetworkManager controller) {
        controllerRef = Utilities.weakWrapObject(controller);
    }
}
