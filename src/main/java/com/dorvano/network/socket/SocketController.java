/*
 * Manages one socket.io client connection to a fixed server URI, driving open and close through a
 * SwitchMachine whose delegate calls performOpen or performClose and then didOpen, didFailToOpen
 * or didClose. The pending transition and its completion block are stored on the controller and
 * finished by completeStateTransition from whichever socket event, timer or close call reaches
 * that transition first. Named events go through per-name handler lists, which are attached to
 * each new socket as it opens and detached when the socket is reset. Observers hear of open and
 * reconnecting changes, and subclasses supply an emitter and receiver that are created lazily and
 * linked together.
 */
package com.dorvano.network.socket;

import android.net.Uri;
import android.os.CountDownTimer;

import com.dorvano.logs.Logger;
import com.dorvano.network.errors.ErrorCode;
import com.dorvano.network.errors.ErrorFactory;
import com.dorvano.roots.AppObject;
import com.dorvano.utilities.Handlers;
import com.jackfelle.jfkit.core.StateMachine;
import com.jackfelle.jfkit.core.SwitchMachine;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.utilities.BaseObserver;
import com.jackfelle.jfkit.utilities.ObserversController;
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
import java.util.Set;

public abstract class SocketController<EmitterType extends SocketEmitter, ReceiverType extends SocketReceiver> extends AppObject {

    // region Interfaces

    private interface EventArgumentFilter<T> {
        /**
         * Turns the raw socket event arguments into one typed value; built by
         * newEventArgumentFilter, which takes the first argument or a fallback.
         */
        T filter(Object[] args);
    }

    /**
     * Both callbacks are invoked from setOpen and setReconnecting while the controller's monitor
     * is held, and only when the value actually changes.
     */
    public interface Observer {
        void onReconnectingChanged(SocketController<?, ?> controller, boolean reconnecting);
        void onStateChanged(SocketController<?, ?> controller, boolean open);
    }

    // endregion Interfaces

    // region Inner Classes

    private static class StateMachineDelegate extends BaseObserver<SocketController<?, ?>> implements StateMachine.Delegate {

        // region Constructors

        public StateMachineDelegate(SocketController<?, ?> observable) {
            // The wrapped controller is what each execute block below receives as "it".
            super(observable);
        }

        // endregion Constructors

        // region Delegate

        @Override
        public void stateMachineDidPerformTransition(StateMachine stateMachine, int transition, Object context) {
            // Runs after the state machine settles, so getCurrentState here is the state the
            // transition ended in, not the one it left.
            execute( it -> {
                Logger.logDebug(it.getLogTag(), String.format(Locale.US, "Ended state transition '%s' entering state '%s'.", stateMachine.getDebugStringForTransition(transition), stateMachine.getDebugStringForState(stateMachine.getCurrentState())));

                if (transition == SocketController.STATE_TRANSITION_CLOSE) {
                    it.didClose();
                } else if (transition == SocketController.STATE_TRANSITION_OPEN) {
                    // An open transition ends in either state; reaching STATE_OPEN means the
                    // completion block reported success, and any other state means it reported
                    // failure.
                    if (stateMachine.getCurrentState() == SocketController.STATE_OPEN) {
                        it.didOpen();
                    } else {
                        it.didFailToOpen();
                    }
                }
            });
        }

        /**
         * Called when the state machine starts a transition; the completion block must eventually
         * be run through completeStateTransition or the machine stays mid-transition.
         */
        @Override
        public void stateMachinePerformTransition(StateMachine stateMachine, int transition, Object context, Blocks.SimpleCompletionBlock completionBlock) {
            execute( it -> {
                // The transition and block are stored before performOpen or performClose runs,
                // because those methods can complete synchronously (for example on a URI error or
                // a skipped close), and completeStateTransition only fires when the stored
                // transition matches; the lock is the same monitor completeStateTransition uses.
                synchronized (it) {
                    it.setStateTransition(transition);
                    it.setStateTransitionCompletionBlock(completionBlock);
                }

                if (transition == SocketController.STATE_TRANSITION_CLOSE) {
                    it.performClose();
                } else if (transition == SocketController.STATE_TRANSITION_OPEN) {
                    it.performOpen();
                }
            });
        }

        /**
         * Only logs the state being left; no controller state changes before the transition is
         * performed.
         */
        @Override
        public void stateMachineWillPerformTransition(StateMachine stateMachine, int transition, Object context) {
            execute( it -> {
                Logger.logDebug(it.getLogTag(), String.format(Locale.US, "Began state transition '%s' leaving state '%s'.", stateMachine.getDebugStringForTransition(transition), stateMachine.getDebugStringForState(stateMachine.getCurrentState())));
            });
        }

        // endregion Delegate
    }

    // endregion Inner Classes

    // region Constants

    private static final int STATE_OPEN = 1;
    /**
     * Transition codes form their own numbering, separate from state codes, and are compared only
     * against transition arguments and the stored _stateTransition.
     */
    private static final int STATE_TRANSITION_CLOSE = 1;
    /**
     * Stored while no transition is pending, so completeStateTransition calls for OPEN or CLOSE
     * find no match and do nothing.
     */
    private static final int STATE_TRANSITION_NONE = 0;
    private static final int STATE_TRANSITION_OPEN = 2;

    // endregion Constants

    // region Variables

    private int _maxReconnectionAttempts;
    /**
     * Changed only through setOpen, which notifies observers; read under the controller's monitor.
     */
    private boolean _open;
    private boolean _reconnecting;
    /**
     * Copied into the socket options on each open; also decides whether the overall open timer is
     * started.
     */
    private boolean _shouldReconnect;
    /**
     * Set when the underlying socket is already gone or has given up, so performClose completes
     * the close transition without calling socket.close again; cleared by resetSocket.
     */
    private boolean _shouldSkipSocketClose;
    /**
     * In seconds; performOpen and the open timer multiply it by 1000, and zero or less disables
     * both time limits.
     */
    private int _timeout;

    /**
     * Event name to the handlers added for it; a name is present only while its list is non-empty,
     * and this map is also the lock for all access to it.
     */
    private final Map<String, List<Blocks.BlockWithOptionalArray<Object>>> _eventHandlers;
    private final ObserversController<Observer> _observers;
    /**
     * Every listener attached to the current socket with the event name it was attached under;
     * identity keys are used because socket.off needs the exact listener instance passed to
     * socket.on.
     */
    private final Map<Emitter.Listener, String> _registeredEventHandlers;
    private final Uri _serverURI;

    /**
     * Holds the transition currently being performed, or STATE_TRANSITION_NONE once it has been
     * completed.
     */
    private int _stateTransition;
    private Blocks.SimpleCompletionBlock _stateTransitionCompletionBlock;
    private Socket _socket;
    private IO.Options _socketOptions;
    private final SwitchMachine _stateMachine;
    private final StateMachineDelegate _stateMachineDelegate;
    /**
     * Created and cleared only inside main-handler blocks in setUpTimerIfNeeded and
     * tearDownTimerIfNeeded.
     */
    private CountDownTimer _timer;

    /**
     * Creating the emitter also creates the receiver if needed and subscribes the emitter to it,
     * so the first getEmitter call links the pair; the synchronized lazy builds each at most once.
     */
    private final ParameterizedLazy<EmitterType, SocketController<EmitterType, ReceiverType>> _emitter = ParameterizedLazy.newSynchronizedInstance( it -> {
        EmitterType emitter = it.newEmitter();

        ReceiverType receiver = it.getReceiver();
        receiver.addObserver(emitter);

        return emitter;
    });

    private final ParameterizedLazy<ReceiverType, SocketController<EmitterType, ReceiverType>> _receiver = ParameterizedLazy.newSynchronizedInstance( it -> {
        return it.newReceiver();
    });

    // endregion Variables

    // region Accessors

    public EmitterType getEmitter() {
        return _emitter.get(this);
    }

    protected Map<String, List<Blocks.BlockWithOptionalArray<Object>>> getEventHandlers() {
        return _eventHandlers;
    }

    public ReceiverType getReceiver() {
        return _receiver.get(this);
    }

    protected Map<Emitter.Listener, String> getRegisteredEventHandlers() {
        return _registeredEventHandlers;
    }

    // endregion Accessors

    // region Properties

    public synchronized boolean isClosed() {
        // Simply the negation of the open flag; there is no separate closed state here.
        return !isOpen();
    }

    public int getMaxReconnectionAttempts() {
        return _maxReconnectionAttempts;
    }
    public void setMaxReconnectionAttempts(int value) {
        _maxReconnectionAttempts = value;
    }

    public synchronized boolean isOpen() {
        return _open;
    }

    protected synchronized void setOpen(boolean value) {
        // Early return means repeated calls with the same value notify nobody.
        boolean open = _open;
        if (open == value) {
            return;
        }

        _open = value;

        getObservers().notifyObservers(observer -> {
            observer.onStateChanged(this, value);
        });
    }

    public synchronized boolean isReconnecting() {
        return _reconnecting;
    }

    protected synchronized void setReconnecting(boolean value) {
        // Same change-only notification rule as setOpen, applied to the reconnecting flag.
        boolean open = _reconnecting;
        if (open == value) {
            return;
        }

        _reconnecting = value;

        getObservers().notifyObservers(observer -> {
            observer.onReconnectingChanged(this, value);
        });
    }

    public Uri getServerURI() {
        return _serverURI;
    }

    public boolean getShouldReconnect() {
        return _shouldReconnect;
    }
    public void setShouldReconnect(boolean value) {
        _shouldReconnect = value;
    }

    protected boolean getShouldSkipSocketClose() {
        return _shouldSkipSocketClose;
    }

    protected void setShouldSkipSocketClose(boolean value) {
        _shouldSkipSocketClose = value;
    }

    protected Socket getSocket() {
        return _socket;
    }

    protected void setSocket(Socket value) {
        _socket = value;
    }

    protected IO.Options getSocketOptions() {
        return _socketOptions;
    }

    protected void setSocketOptions(IO.Options value) {
        _socketOptions = value;
    }

    protected SwitchMachine getStateMachine() {
        return _stateMachine;
    }

    protected int getStateTransition() {
        return _stateTransition;
    }
    protected void setStateTransition(int value) {
        _stateTransition = value;
    }

    protected Blocks.SimpleCompletionBlock getStateTransitionCompletionBlock() {
        return _stateTransitionCompletionBlock;
    }

    protected void setStateTransitionCompletionBlock(Blocks.SimpleCompletionBlock value) {
        _stateTransitionCompletionBlock = value;
    }

    public synchronized int getTimeout() {
        return _timeout;
    }

    public synchronized void setTimeout(int value) {
        _timeout = value;
    }

    private CountDownTimer getTimer() {
        return _timer;
    }

    private void setTimer(CountDownTimer value) {
        _timer = value;
    }

    protected ObserversController<Observer> getObservers() {
        return _observers;
    }

    // endregion Properties

    // region Constructors

    public SocketController(Uri serverURI) {
        // Defaults: reconnection enabled, a 10-second open timeout, no pending transition and zero
        // reconnection attempts, which performOpen passes through as 0.
        _eventHandlers = new HashMap<>();
        _observers = new ObserversController<>();
        _registeredEventHandlers = new IdentityHashMap<>();
        _serverURI = serverURI;

        _shouldReconnect = true;
        _stateMachineDelegate = new StateMachineDelegate(this);
        _stateMachine = new SwitchMachine(_stateMachineDelegate);
        _stateTransition = SocketController.STATE_TRANSITION_NONE;
        _timeout = 10;
    }

    // endregion Constructors

    // region Methods

    public void addHandlerForEvent(String name, Blocks.BlockWithOptionalArray<Object> handler) {
        // The handler list itself is the registration record, so registration on the socket
        // happens only for the first handler of a name.
        Map<String, List<Blocks.BlockWithOptionalArray<Object>>> it = getEventHandlers();
        synchronized (it) {
            List<Blocks.BlockWithOptionalArray<Object>> handlers = it.get(name);

            if (handlers == null) {
                handlers = new ArrayList<>();

                // Without a socket, the name is attached later by registerEventHandlers when the
                // next open creates one.
                Socket socket = getSocket();
                if (socket != null) {
                    // The listener looks the handlers up by name at event time, so handlers added
                    // afterwards to the same list are reached without new registration.
                    registerEventHandler( socket, name, (args) -> handleEvent(name, args));
                }
            }

            handlers.add(handler);
            it.put(name, handlers);
        }
    }

    public void emitEvent(String name) {
        emitEvent(name, (Object)null);
    }

    public void emitEvent(String name, Object data) {
        // A null payload becomes a null array rather than a one-element array holding null.
        emitEvent(name, (data == null) ? (Object[])null : new Object[] { data });
    }

    public void emitEvent(String name, Object[] data) {
        // With no socket the event is dropped silently and nothing is logged.
        Socket socket = getSocket();
        if (socket == null) {
            return;
        }

        // The trailing null is the acknowledgement callback, so no reply is awaited.
        socket.emit(name, data, null);

        Logger.logDebug(getLogTag(), String.format(Locale.US, "Event sent. [%s]", newEventLogParameters(name, data)));
    }

    public void removeHandlerForEvent(String name, Blocks.BlockWithOptionalArray<Object> handler) {
        Map<String, List<Blocks.BlockWithOptionalArray<Object>>> it = getEventHandlers();
        synchronized (it) {
            List<Blocks.BlockWithOptionalArray<Object>> handlers = it.get(name);

            if (handlers == null) {
                return;
            }

            boolean removed = handlers.remove(handler);
            if (!removed) {
                return;
            }

            // Dropping the empty entry leaves any socket listener for the name in place until
            // unregisterEventHandlers; later events for it find no list and are logged as
            // unhandled.
            if (handlers.size() == 0) {
                it.remove(name);
            }
        }
    }

    // Events

    protected void handleEvent(String name, Object[] args) {
        List<Blocks.BlockWithOptionalArray<Object>> handlers;
        Map<String, List<Blocks.BlockWithOptionalArray<Object>>> it = getEventHandlers();
        synchronized (it) {
            handlers = it.get(name);

            if (handlers != null) {
                // Copying under the lock lets handlers run without holding it, so a handler may
                // add or remove handlers for the same event without disturbing this loop.
                handlers = new ArrayList<>(handlers);
            }
        }

        boolean hasHandlers = (handlers != null) && (handlers.size() > 0);

        Logger.logDebug(getLogTag(), String.format(Locale.US, "%s received. [%s]", ((hasHandlers) ? "Event" : "Unhandled event"), newEventLogParameters(name, args)));

        if (!hasHandlers) {
            return;
        }

        for (Blocks.BlockWithOptionalArray<Object> handler : handlers) {
            handler.execute(args);
        }
    }

    protected void handleEventConnect() {
        Logger.logInfo(getLogTag(), "Connected.");

        setReconnecting(false);
        // Completes a pending open transition with success; if none is pending, for example after
        // a reconnect, only the reconnecting flag changes.
        completeStateTransition( SocketController.STATE_TRANSITION_OPEN, true, null);
    }

    protected void handleEventConnectError(Exception error) {
        Logger.logError(getLogTag(), String.format(Locale.US, "Connection error. [error = '%s']", error.getMessage()));

        IO.Options socketOptions = getSocketOptions();
        // With reconnection on (or no options stored) the error is treated as transient and the
        // client keeps retrying; the open is then settled later by connect, reconnect_failed or
        // the open timer.
        boolean shouldReconnect = (socketOptions == null) || socketOptions.reconnection;
        if (shouldReconnect) {
            return;
        }

        completeStateTransition( SocketController.STATE_TRANSITION_OPEN, false, ErrorFactory.newError( ErrorCode.SOCKET_OPEN_FAILED, "Failed to connect.", error));
    }

    protected void handleEventConnectTimeout(long timeout) {
        Logger.logWarning(getLogTag(), String.format(Locale.US, "Connection timed out. [timeout = %dms]", timeout));

        completeStateTransition( SocketController.STATE_TRANSITION_OPEN, false, ErrorFactory.newError( ErrorCode.SOCKET_OPEN_FAILED, "The socket failed to connect in time."));
    }

    protected void handleEventConnecting() {
        Logger.logInfo(getLogTag(), "Connecting.");
    }

    protected void handleEventDisconnect(String reason) {
        Logger.logInfo(getLogTag(), String.format(Locale.US, "Disconnected. [reason = '%s']", reason));

        // Finishes a close that is in progress; when the disconnect was not requested, no close
        // transition is pending and this does nothing.
        completeStateTransition( SocketController.STATE_TRANSITION_CLOSE, true, null);

        IO.Options socketOptions = getSocketOptions();
        boolean shouldReconnect = (socketOptions == null) || socketOptions.reconnection;

        // The client retries on its own unless reconnection is off or the server itself ended the
        // session, in which case the state machine is closed here instead.
        if (shouldReconnect && !Utilities.areObjectsEqual(reason, "io server disconnect")) {
            return;
        }

        // The socket is already disconnected, so the close that follows must not close it again.
        setShouldSkipSocketClose(true);

        close();
    }

    protected void handleEventError(Exception error) {
        Logger.logError(getLogTag(), String.format(Locale.US, "Error. [error = '%s']", error.getMessage()));
    }

    protected void handleEventReconnect(int attempts) {
        Logger.logInfo(getLogTag(), String.format(Locale.US, "Reconnected.%s", newAttemptsLogParameter(attempts)));
    }

    protected void handleEventReconnectAttempt(int attempts) {
        Logger.logWarning(getLogTag(), String.format(Locale.US, "Network issues found: reconnecting.%s", newAttemptsLogParameter(attempts)));

        // Cleared again by handleEventConnect on success or by resetSocket.
        setReconnecting(true);
    }

    protected void handleEventReconnectError(Exception error) {
        Logger.logError(getLogTag(), String.format(Locale.US, "Reconnection error. [error = '%s']", error.getMessage()));
    }

    protected void handleEventReconnectFailed() {
        Logger.logWarning(getLogTag(), "Failed to reconnect.");

        // The client has stopped retrying, so the close below skips socket.close; the failed open
        // completion runs first, and close's own OPEN completion then finds nothing pending.
        setShouldSkipSocketClose(true);
        completeStateTransition( SocketController.STATE_TRANSITION_OPEN, false, ErrorFactory.newError( ErrorCode.SOCKET_OPEN_FAILED, "The socket failed to reconnect."));

        close();
    }

    protected void handleEventReconnecting(int attempts) {
        Logger.logInfo(getLogTag(), String.format(Locale.US, "Trying to reconnect.%s", newAttemptsLogParameter(attempts)));
    }

    private void registerEventHandler(Socket socket, String name, Emitter.Listener handler) {
        Map<Emitter.Listener, String> it = getRegisteredEventHandlers();
        synchronized (it) {
            // Recording the listener under the registry's lock alongside socket.on keeps the
            // registry matching the socket's listeners.
            it.put(handler, name);
            socket.on(name, handler);
        }
    }

    protected void registerEventHandlers() {
        Socket socket = getSocket();
        if (socket == null) {
            return;
        }

        // Fallbacks used when an event carries no argument of the expected type: an exception with
        // no message, -1 for counts and times, and an empty string for reasons.
        EventArgumentFilter<Exception> filterException = newEventArgumentFilter( Exception.class, new NoSuchElementException());
        EventArgumentFilter<Integer> filterInteger = newEventArgumentFilter( Integer.class, -1);
        EventArgumentFilter<Long> filterLong = newEventArgumentFilter( Long.class, -1L);
        EventArgumentFilter<String> filterString = newEventArgumentFilter( String.class, "");

        registerEventHandler( socket, "connect", (args) -> handleEventConnect());
        registerEventHandler( socket, "connect_error", (args) -> handleEventConnectError(filterException.filter(args)));
        registerEventHandler( socket, "connect_timeout", (args) -> handleEventConnectTimeout(filterLong.filter(args)));
        registerEventHandler( socket, "connecting", (args) -> handleEventConnecting());
        registerEventHandler( socket, "disconnect", (args) -> handleEventDisconnect(filterString.filter(args)));
        registerEventHandler( socket, "error", (args) -> handleEventError(filterException.filter(args)));
        registerEventHandler( socket, "reconnect", (args) -> handleEventReconnect(filterInteger.filter(args)));
        registerEventHandler( socket, "reconnect_attempt", (args) -> handleEventReconnectAttempt(filterInteger.filter(args)));
        registerEventHandler( socket, "reconnect_error", (args) -> handleEventReconnectError(filterException.filter(args)));
        registerEventHandler( socket, "reconnect_failed", (args) -> handleEventReconnectFailed());
        registerEventHandler( socket, "reconnecting", (args) -> handleEventReconnecting(filterInteger.filter(args)));

        // Attaches the user handler names collected while no socket existed, each through
        // handleEvent, so one listener per name serves its whole handler list.
        Map<String, List<Blocks.BlockWithOptionalArray<Object>>> it = getEventHandlers();
        synchronized (it) {
            Set<String> eventNames = it.keySet();

            for (String name : eventNames) {
                registerEventHandler( socket, name, (args) -> { handleEvent(name, args); });
            }
        }
    }

    protected void unregisterEventHandlers() {
        Socket socket = getSocket();
        if (socket == null) {
            return;
        }

        Map<Emitter.Listener, String> it = getRegisteredEventHandlers();
        synchronized (it) {
            // Detaches exactly the listener instances recorded in registerEventHandler, then
            // empties the registry for the next socket.
            for (Map.Entry<Emitter.Listener, String> entry : it.entrySet()) {
                Emitter.Listener callback = entry.getKey();
                String name = entry.getValue();

                socket.off(name, callback);
            }

            it.clear();
        }
    }

    // Open and Close

    public void close() {
        this.close(null);
    }

    public void close(Blocks.Block completion) {
        // Any open still pending is failed first, so a close during opening makes the open finish
        // as failed (leading to didFailToOpen) before the close transition runs.
        completeStateTransition( SocketController.STATE_TRANSITION_OPEN, false,
                ErrorFactory.newError( ErrorCode.SOCKET_OPEN_FAILED, "The socket is closing."));

        // The state machine's result and error are ignored; the caller only learns that closing
        // finished.
        getStateMachine().close( (completion == null) ? null : (result, error) -> completion.execute());
    }

    public void open() {
        this.open(null);
    }

    public void open(Blocks.SimpleCompletion completion) {
        getStateMachine().open( (completion == null) ? null : (result, error) -> {
            if (result) {
                completion.execute();
            } else {
                // A failure without an error object is reported with a generic unknown error, so
                // the completion always gets a non-null error.
                completion.executeWithError( Utilities.replaceIfNull( error, ErrorFactory::newUnknownError));
            }
        });
    }

    private void resetSocket() {
        // Must run before setSocket(null), because unregistering needs the socket to call off on.
        unregisterEventHandlers();
        setReconnecting(false);
        setShouldSkipSocketClose(false);
        setSocket(null);
        setSocketOptions(null);

        Logger.logDebug(getLogTag(), "Reset.");
    }

    // Methods To Override

    protected void completeStateTransition( int transition, boolean result, com.jackfelle.jfkit.data.Error error) {
        // The block is taken and cleared under the lock but run outside it, so only the first
        // caller matching the pending transition completes it; later calls for that transition,
        // from the timer, events or close, find nothing and return.
        Blocks.SimpleCompletionBlock _completionBlock = null;
        synchronized (this) {
            if (getStateTransition() == transition) {
                _completionBlock = getStateTransitionCompletionBlock();
                setStateTransition(STATE_TRANSITION_NONE);
                setStateTransitionCompletionBlock(null);
            }
        }

        Blocks.SimpleCompletionBlock completionBlock = _completionBlock;
        if (completionBlock == null) {
            return;
        }

        completionBlock.execute( result, error);
    }

    protected abstract EmitterType newEmitter();

    protected abstract ReceiverType newReceiver();

    protected void didClose() {
        setOpen(false);
        resetSocket();
    }

    protected void didFailToOpen() {
        // Stops the open timer before the socket is closed, so the timer cannot fire for a
        // connection that is already being torn down.
        tearDownTimerIfNeeded();

        Socket socket = getSocket();
        if (socket != null) {
            // Closing the socket here also stops any further reconnection attempts for the failed
            // open.
            socket.close();
        }

        resetSocket();
    }

    protected void didOpen() {
        tearDownTimerIfNeeded();

        setOpen(true);
    }

    protected void performClose() {
        // Completing directly is required here because no disconnect event will arrive from a
        // socket that has already ended.
        if (getShouldSkipSocketClose()) {
            completeStateTransition( SocketController.STATE_TRANSITION_CLOSE, true, null);
            return;
        }

        Socket socket = getSocket();
        if (socket == null) {
            return;
        }

        // A connected socket emits disconnect when closed, and handleEventDisconnect completes the
        // transition; an unconnected one emits nothing, so the transition is completed right away
        // below.
        boolean connected = socket.connected();
        socket.close();

        if (connected) {
            return;
        }

        completeStateTransition( SocketController.STATE_TRANSITION_CLOSE, true, null);
    }

    protected void performOpen() {
        URI uri;

        try {
            // The Android Uri is rebuilt as a java.net.URI from its string form because the client
            // factory takes the latter; a parse failure fails the open immediately.
            uri = new URI(getServerURI().toString());
        } catch (URISyntaxException error) {
            completeStateTransition( SocketController.STATE_TRANSITION_OPEN, false,
                    ErrorFactory.newError( ErrorCode.SOCKET_OPEN_FAILED, "Failed to convert server 'Uri' type to 'URI' type.", error));
            return;
        }

        int reconnectionAttempts = getMaxReconnectionAttempts();
        int timeout = getTimeout();

        IO.Options socketOptions = new IO.Options();
        // forceNew gives every open its own connection instead of a shared one, so each reset
        // starts from a new client.
        socketOptions.forceNew = true;
        socketOptions.reconnection = getShouldReconnect();
        // Negative attempt counts are clamped, e.g. -3 becomes 0.
        socketOptions.reconnectionAttempts = Math.max( reconnectionAttempts, 0);
        // Seconds become milliseconds, e.g. 10 becomes 10000; zero or negative becomes -1.
        socketOptions.timeout = (timeout > 0) ? timeout * 1000 : -1;
        socketOptions.transports = new String[] { "websocket", "polling" };

        Socket socket = IO.socket( uri, socketOptions);

        setSocket(socket);
        setSocketOptions(socketOptions);

        // Listeners are attached before socket.open so no early connect or error event is missed.
        registerEventHandlers();

        socket.open();

        // Started last so the timer measures the whole open, including any retries.
        setUpTimerIfNeeded();
    }

    // endregion Methods

    // region Convenience Methods

    public void addObserver(Observer observer) {
        getObservers().addObserver(observer);
    }

    public void removeObserver(Observer observer) {
        getObservers().removeObserver(observer);
    }

    // endregion Convenience Methods

    // region Utility Methods

    private void setUpTimerIfNeeded() {
        int timeout = getTimeout();
        // Only needed when reconnection is on, because then connect errors do not fail the open
        // and this timer is the overall deadline; e.g. the default 10 gives 10000 ms.
        if ((timeout <= 0) || !getShouldReconnect()) {
            return;
        }

        // Weak reference so a pending timer doesn't keep the controller alive.
        WeakReference<SocketController<EmitterType, ReceiverType>> weakSelf = new WeakReference<>(this);

        // CountDownTimer relies on a Looper, so it is created and started on the main handler.
        Handlers.runOnMainHandler( () -> {
            CountDownTimer timer = Timers.newCountDownTimer(timeout * 1000, (expiredTimer) -> {
                SocketController<EmitterType, ReceiverType> controller = weakSelf.get();
                if (controller == null) {
                    return;
                }

                // Fails the open only if it is still pending; after a successful connect this call
                // matches nothing.
                controller.completeStateTransition( SocketController.STATE_TRANSITION_OPEN, false,
                        ErrorFactory.newError( ErrorCode.SOCKET_OPEN_FAILED, "Operation timed out."));
            });
            setTimer(timer);

            timer.start();
        });
    }

    private void tearDownTimerIfNeeded() {
        // Cancelling on the main handler keeps every access to the timer field on the one thread
        // that set it.
        Handlers.runOnMainHandler( () -> {
            CountDownTimer timer = getTimer();
            if (timer == null) {
                return;
            }

            timer.cancel();

            setTimer(null);
        });
    }

    // endregion Utility Methods

    // region Utility/Convenience Functions

    private static <T> EventArgumentFilter<T> newEventArgumentFilter(Class<T> desiredClass, T fallbackValue) {
        return (args) -> {
            if ((args == null) || (args.length == 0)) {
                return fallbackValue;
            }
            // Only the first argument is considered; e.g. a disconnect with ["transport close"]
            // yields "transport close", while a non-matching type or null yields the fallback.
            T data = Utilities.filterByType( args[0], desiredClass);
            return Utilities.replaceIfNull( data, fallbackValue);
        };
    }

    private static String newEventLogParameters(String name, Object[] data) {
        // Example: name "chat" with data {x} gives "event = 'chat'; data = '[x]'", and null or
        // empty data gives "event = 'chat'".
        String parameters = String.format(Locale.US, "event = '%s'%s", name, ((data != null) && (data.length > 0)) ? (String.format(Locale.US, "; data = '%s'", Arrays.toString(data))) : (""));
        return parameters;
    }

    private String newAttemptsLogParameter(int attempts) {
        IO.Options socketOptions = getSocketOptions();
        // Example: attempt 2 with reconnectionAttempts 5 gives " [attempts = 2/5]"; a limit of 0
        // or no stored options gives an empty string.
        int reconnectionAttempts = (socketOptions == null) ? (0) : (socketOptions.reconnectionAttempts);
        String parameter = (reconnectionAttempts > 0) ? (String.format(Locale.US, " [attempts = %d/%d]", attempts, reconnectionAttempts)) : ("");
        return parameter;
    }

    // endregion Utility/Convenience Functions

}
