/*
 * Drives a connection lifecycle through a generic numbered state machine and reports each step to
 * one weakly held delegate and to any registered observers. Public connect, disconnect and
 * reconnect calls are passed through an executor to the nested Engine. The Engine picks a
 * transition number from its current stable state and hands it to its StateMachine base class. The
 * Engine was built with this object as its StateMachine delegate, so the base calls back here when
 * a transition starts, while it runs and when it ends. The running callback gives the delegate a
 * completion handler, and the ending callback announces the stable state reached. getState folds
 * the Engine's three stable states and five transitions into six public states.
 */
package com.dorvano.network.utilities;

import com.dorvano.logs.Logger;
import com.dorvano.network.errors.ErrorCode;
import com.dorvano.network.errors.ErrorFactory;
import com.jackfelle.jfkit.core.StateMachine;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.utilities.Executor;
import com.jackfelle.jfkit.utilities.ObserversController;
import com.jackfelle.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.Objects;

/**
 * Serves as the Engine's StateMachine delegate and turns its numeric callbacks into typed delegate
 * and observer events.
 */
public class ConnectionMachine implements StateMachine.Delegate
{

    /**
     * Public view returned by getState. It combines the Engine's stable state with the kind of
     * transition in progress, so it has values such as RECONNECTING that the Engine never stores
     * as a state.
     */
    public enum State
    {

        CONNECTED("Connected"),
        CONNECTING("Connecting"),
        CONNECTION_FAILED("Connection failed"),
        DISCONNECTED("Disconnected"),
        DISCONNECTING("Disconnecting"),
        RECONNECTING("Reconnecting");

        /**
         * Not final because the static block below assigns it, and that block runs only after
         * every constant has been constructed.
         */
        private int _value;

        // Values are assigned sequentially, starting from 1.
        static
        {
            // Declaration order decides the numbers: CONNECTED gets 1, CONNECTING 2, and so on up
            // to RECONNECTING at 6. Reordering or inserting a constant shifts every later value.
            int _value = 1;
            for (State item : State.values())
            {
                item._value = _value++;
            }
        }

        private final String _string;

        public String getString()
        {
            return _string;
        }

        public int getValue()
        {
            return _value;
        }

        /**
         * Scans values() in order for the constant whose getValue equals value.
         */
        public static ConnectionMachine.State get(int value)
        {
            return Utilities.seekEnumValue(ConnectionMachine.State.values(), element -> element.getValue() == value);
        }

        State(String debugString)
        {
            _string = debugString;
        }

    }

    /**
     * Gives notifyDelegate and notifyObservers one callback shape, so each event is written as a
     * single lambda.
     */
    private interface Notifier<T>
    {

        void notify(T observer);

    }

    /**
     * Observer with empty handlers, so a subclass overrides only the events it needs; the owner
     * goes to the jfkit base class.
     */
    public abstract static class BaseObserver<OwnerType> extends com.jackfelle.jfkit.utilities.BaseObserver<OwnerType>
            implements Observer
    {

        public BaseObserver(OwnerType owner)
        {
            super(owner);
        }

        @Override
        public void onConnected(ConnectionMachine sender)
        {

        }

        @Override
        public void onConnecting(ConnectionMachine sender)
        {

        }

        @Override
        public void onConnectionFailed(ConnectionMachine sender)
        {

        }

        @Override
        public void onDisconnected(ConnectionMachine sender)
        {

        }

        @Override
        public void onDisconnecting(ConnectionMachine sender)
        {

        }

        @Override
        public void onReconnecting(ConnectionMachine sender)
        {

        }

    }

    /**
     * Held weakly so this machine does not keep its delegate alive. getDelegate yields null once
     * the delegate is gone, and notifyDelegate then skips it.
     */
    private final WeakReference<ConnectionMachine.Delegate> _delegate;

    /**
     * Receives this object as its StateMachine delegate, so its transition callbacks arrive in the
     * three stateMachine methods below.
     */
    private final ConnectionMachine.Engine _engine;

    private final Executor<ConnectionMachine> _executor;

    /**
     * Computed once from the delegate rather than from this machine, so log lines carry the
     * owner's tag.
     */
    private final String _logTag;

    private final ObserversController<ConnectionMachine.Observer> _observers;

    private ConnectionMachine.Delegate getDelegate()
    {
        return Utilities.unwrapObject(_delegate);
    }

    private ConnectionMachine.Engine getEngine()
    {
        return _engine;
    }

    private Executor<ConnectionMachine> getExecutor()
    {
        return _executor;
    }

    protected String getLogTag()
    {
        return _logTag;
    }

    private ObserversController<ConnectionMachine.Observer> getObservers()
    {
        return _observers;
    }

    /**
     * With no transition running, CONNECTED and CONNECTION_FAILED pass through and any other
     * stable state reads as DISCONNECTED. During a transition, the transition decides the result
     * regardless of the stored state. For example, while RECONNECTING_FROM_CONNECTION_FAILED runs,
     * this returns RECONNECTING. CONNECTING is the only transition left for the inner default
     * branch.
     */
    public ConnectionMachine.State getState()
    {
        ConnectionMachine.Engine e = getEngine();
        ConnectionMachine.Engine.Transition transition = e.getTransition();
        // Engine.getTransition yields null when the current transition number matches no
        // Transition constant, and this branch treats that as no transition in flight.
        if (transition == null)
        {
            switch (e.getState())
            {
            case CONNECTED:
                return ConnectionMachine.State.CONNECTED;

            case CONNECTION_FAILED:
                return ConnectionMachine.State.CONNECTION_FAILED;

            default:
                return ConnectionMachine.State.DISCONNECTED;
            }
        }
        else
        {
            switch (transition)
            {
            case DISCONNECTING_FROM_CONNECTED:
            case DISCONNECTING_FROM_CONNECTION_FAILED:
                return ConnectionMachine.State.DISCONNECTING;

            case RECONNECTING_FROM_CONNECTED:
            case RECONNECTING_FROM_CONNECTION_FAILED:
                return ConnectionMachine.State.RECONNECTING;

            default:
                return ConnectionMachine.State.CONNECTING;
            }
        }
    }

    public ConnectionMachine(ConnectionMachine.Delegate delegate)
    {
        _delegate = Utilities.weakWrapObject(delegate);
        _engine = new ConnectionMachine.Engine(this);
        _executor = new Executor<>(this);
        _logTag = Logger.tagForObject(delegate);
        _observers = new ObserversController<>();
    }

    public void addObserver(ConnectionMachine.Observer observer)
    {
        getObservers().addObserver(observer);
    }

    /**
     * Runs the notifier only if the weakly held delegate is still reachable. Otherwise the event,
     * and any completion handler it carries, reaches no one.
     */
    private void notifyDelegate(ConnectionMachine.Notifier<ConnectionMachine.Delegate> notifier)
    {
        ConnectionMachine.Delegate delegate = getDelegate();
        if (delegate != null)
        {
            notifier.notify(delegate);
        }
    }

    private void notifyDelegateOnConnected()
    {
        notifyDelegate(delegate -> delegate.onConnected(this));
    }

    /**
     * The handler is how the delegate reports the outcome of the connect work. The matching
     * observer event carries no handler.
     */
    private void notifyDelegateOnConnecting(Blocks.SimpleCompletion completionHandler)
    {
        notifyDelegate(delegate -> delegate.onConnecting(this, completionHandler));
    }

    private void notifyDelegateOnConnectionFailed()
    {
        notifyDelegate(delegate -> delegate.onConnectionFailed(this));
    }

    private void notifyDelegateOnDisconnected()
    {
        notifyDelegate(delegate -> delegate.onDisconnected(this));
    }

    private void notifyDelegateOnDisconnecting(Blocks.SimpleCompletion completionHandler)
    {
        notifyDelegate(delegate -> delegate.onDisconnecting(this, completionHandler));
    }

    private void notifyDelegateOnReconnecting(Blocks.SimpleCompletion completionHandler)
    {
        notifyDelegate(delegate -> delegate.onReconnecting(this, completionHandler));
    }

    /**
     * Adapts the private Notifier to the callback ObserversController.notifyObservers accepts,
     * using a method reference.
     */
    private void notifyObservers(ConnectionMachine.Notifier<ConnectionMachine.Observer> notifier)
    {
        getObservers().notifyObservers(notifier::notify);
    }

    private void notifyObserversOnConnected()
    {
        notifyObservers(observer -> observer.onConnected(this));
    }

    private void notifyObserversOnConnecting()
    {
        notifyObservers(observer -> observer.onConnecting(this));
    }

    private void notifyObserversOnConnectionFailed()
    {
        notifyObservers(observer -> observer.onConnectionFailed(this));
    }

    private void notifyObserversOnDisconnected()
    {
        notifyObservers(observer -> observer.onDisconnected(this));
    }

    private void notifyObserversOnDisconnecting()
    {
        notifyObservers(observer -> observer.onDisconnecting(this));
    }

    private void notifyObserversOnReconnecting()
    {
        notifyObservers(observer -> observer.onReconnecting(this));
    }

    public void removeObserver(ConnectionMachine.Observer observer)
    {
        getObservers().removeObserver(observer);
    }

    public void connect()
    {
        connect(null, null);
    }

    /**
     * The Engine call is handed to the executor instead of being made here, and runs against the
     * machine passed into the block. triggerSender travels with the transition and comes back in
     * the StateMachine callbacks. A null completionHandler becomes a null completion block inside
     * the Engine.
     */
    public void connect(Object triggerSender, Blocks.SimpleCompletion completionHandler)
    {
        getExecutor().execute(machine -> machine.getEngine().connect(triggerSender, completionHandler));
    }

    public void disconnect()
    {
        disconnect(null, null);
    }

    /**
     * The disconnect variant is chosen inside the Engine from the state current when the executor
     * runs the block, not when this method is called.
     */
    public void disconnect(Object triggerSender, Blocks.SimpleCompletion completionHandler)
    {
        getExecutor().execute(machine -> machine.getEngine().disconnect(triggerSender, completionHandler));
    }

    public void reconnect()
    {
        reconnect(null, null);
    }

    /**
     * Like disconnect, the reconnect variant is chosen from the Engine's state at the moment the
     * block runs.
     */
    public void reconnect(Object triggerSender, Blocks.SimpleCompletion completionHandler)
    {
        getExecutor().execute(machine -> machine.getEngine().reconnect(triggerSender, completionHandler));
    }

    /**
     * Called by the Engine's base class once a transition has ended. It logs the new state,
     * converts the raw number to Engine.State, and notifies the delegate first and the observers
     * second. The state reported comes from the getFinalStateFor methods, so a failed
     * RECONNECTING_FROM_CONNECTED, whose failure state is CONNECTED, leads to onConnected.
     */
    @Override
    public void stateMachineDidPerformTransition(StateMachine sender, int transition, Object triggerSender)
    {
        int state = sender.getCurrentState();
        Logger.logDebug(getLogTag(), String.format(
                Locale.US,
                "Transition finished. [state = '%s'; transition = '%s']",
                sender.getDebugStringForState(state),
                sender.getDebugStringForTransition(transition)
        ));
        ConnectionMachine.Engine.State connectionMachineState = ConnectionMachine.Engine.State.get(state);
        // A number outside the three Engine states is logged as critical, and nobody is notified.
        if (connectionMachineState == null)
        {
            Logger.logCritical(getLogTag(), String.format(Locale.US, "Unsupported state value! [value = '%d']", state));
            return;
        }
        // Notifications are routed through the same executor as the public commands.
        getExecutor().execute(machine ->
        {
            switch (connectionMachineState)
            {
            case CONNECTED:
                machine.notifyDelegateOnConnected();
                machine.notifyObserversOnConnected();
                break;

            case CONNECTION_FAILED:
                machine.notifyDelegateOnConnectionFailed();
                machine.notifyObserversOnConnectionFailed();
                break;

            case DISCONNECTED:
                machine.notifyDelegateOnDisconnected();
                machine.notifyObserversOnDisconnected();
                break;

            default:
                break;
            }
        });
    }

    /**
     * Called while a transition is in progress; this is where the real connect, disconnect or
     * reconnect work is handed out. The base's completion block is wrapped into a SimpleCompletion
     * for the delegate, which reports the transition's outcome through it. Observers are only told
     * that the step began.
     */
    @Override
    public void stateMachinePerformTransition(StateMachine sender, int transition, Object triggerSender, Blocks.SimpleCompletionBlock completionHandler)
    {
        ConnectionMachine.Engine.Transition connectionMachineTransition = ConnectionMachine.Engine.Transition.get(transition);
        // An unknown transition number is logged and dropped. Nobody is notified and the
        // completion block is not passed on from here.
        if (connectionMachineTransition == null)
        {
            Logger.logCritical(getLogTag(), String.format(Locale.US, "Unsupported transition value! [value = '%d']", transition));
            return;
        }
        getExecutor().execute(machine ->
        {
            // Both DISCONNECTING variants share one delegate callback, as do both RECONNECTING
            // variants. The source state only changes which final state the Engine chooses.
            switch (connectionMachineTransition)
            {
            case CONNECTING:
                machine.notifyDelegateOnConnecting(Blocks.wrapCompletionBlock(completionHandler));
                machine.notifyObserversOnConnecting();
                break;

            case DISCONNECTING_FROM_CONNECTED:
            case DISCONNECTING_FROM_CONNECTION_FAILED:
                machine.notifyDelegateOnDisconnecting(Blocks.wrapCompletionBlock(completionHandler));
                machine.notifyObserversOnDisconnecting();
                break;

            case RECONNECTING_FROM_CONNECTED:
            case RECONNECTING_FROM_CONNECTION_FAILED:
                machine.notifyDelegateOnReconnecting(Blocks.wrapCompletionBlock(completionHandler));
                machine.notifyObserversOnReconnecting();
                break;
            }
        });
    }

    /**
     * Only logs. The state shown is the one the transition starts from.
     */
    @Override
    public void stateMachineWillPerformTransition(StateMachine sender, int transition, Object triggerSender)
    {
        Logger.logDebug(getLogTag(), String.format(
                Locale.US,
                "Transition started. [state = '%s'; transition = '%s']",
                sender.getDebugStringForState(sender.getCurrentState()),
                sender.getDebugStringForTransition(transition)
        ));
    }

    /**
     * Single owner that does the connection work. Each completion handler it receives belongs to
     * the transition that is currently running.
     */
    public interface Delegate
    {

        void onConnected(ConnectionMachine sender);

        void onConnecting(ConnectionMachine sender, Blocks.SimpleCompletion completionHandler);

        void onConnectionFailed(ConnectionMachine sender);

        void onDisconnected(ConnectionMachine sender);

        void onDisconnecting(ConnectionMachine sender, Blocks.SimpleCompletion completionHandler);

        void onReconnecting(ConnectionMachine sender, Blocks.SimpleCompletion completionHandler);

    }

    /**
     * Passive listeners: the same events as Delegate but with no completion handler, so they
     * cannot affect how a transition ends.
     */
    public interface Observer
    {

        void onConnected(ConnectionMachine sender);

        void onConnecting(ConnectionMachine sender);

        void onConnectionFailed(ConnectionMachine sender);

        void onDisconnected(ConnectionMachine sender);

        void onDisconnecting(ConnectionMachine sender);

        void onReconnecting(ConnectionMachine sender);

    }

    /**
     * Numeric state machine for the connection. States and transitions are enum constants
     * converted to and from sequential numbers, and the overrides below tell the base class where
     * each transition starts and where it ends on success or failure.
     */
    public static class Engine extends StateMachine
    {

        public enum State
        {

            CONNECTED("Connected"),
            CONNECTION_FAILED("Connection failed"),
            DISCONNECTED("Disconnected");

            private int _value;

            // Values are assigned sequentially, starting from 1.
            static
            {
                // Gives CONNECTED 1, CONNECTION_FAILED 2 and DISCONNECTED 3; these are the numbers
                // the base class holds as its current state.
                int _value = 1;
                for (State item : State.values())
                {
                    item._value = _value++;
                }
            }

            private final String _string;

            public String getString()
            {
                return _string;
            }

            public int getValue()
            {
                return _value;
            }

            public static ConnectionMachine.Engine.State get(int value)
            {
                return Utilities.seekEnumValue(ConnectionMachine.Engine.State.values(), element -> element.getValue() == value);
            }

            State(String debugString)
            {
                _string = debugString;
            }

        }

        public enum Transition
        {

            CONNECTING("Connecting"),
            DISCONNECTING_FROM_CONNECTED("Disconnecting (from connected)"),
            DISCONNECTING_FROM_CONNECTION_FAILED("Disconnecting (from connection failed)"),
            RECONNECTING_FROM_CONNECTED("Reconnecting (from connected)"),
            RECONNECTING_FROM_CONNECTION_FAILED("Reconnecting (from connection failed)");

            private int _value;

            // Values are assigned sequentially, starting from 1.
            static
            {
                // Gives CONNECTING 1 up to RECONNECTING_FROM_CONNECTION_FAILED at 5. None of these
                // equals Integer.MAX_VALUE, which the selectors below return when no transition
                // fits.
                int _value = 1;
                for (Transition item : Transition.values())
                {
                    item._value = _value++;
                }
            }

            private final String _string;

            public String getString()
            {
                return _string;
            }

            public int getValue()
            {
                return _value;
            }

            public static ConnectionMachine.Engine.Transition get(int value)
            {
                return Utilities.seekEnumValue(ConnectionMachine.Engine.Transition.values(), element -> element.getValue() == value);
            }

            Transition(String debugString)
            {
                _string = debugString;
            }

        }

        public boolean isConnected()
        {
            return getState() == ConnectionMachine.Engine.State.CONNECTED;
        }

        public boolean isConnectionFailed()
        {
            return getState() == ConnectionMachine.Engine.State.CONNECTION_FAILED;
        }

        public boolean isDisconnected()
        {
            return getState() == ConnectionMachine.Engine.State.DISCONNECTED;
        }

        /**
         * Throws NullPointerException if the base ever holds a number outside 1 to 3, instead of
         * passing null to the switches that call this.
         */
        public ConnectionMachine.Engine.State getState()
        {
            return Objects.requireNonNull(ConnectionMachine.Engine.State.get(getCurrentState()));
        }

        public boolean isConnecting()
        {
            return getTransition() == ConnectionMachine.Engine.Transition.CONNECTING;
        }

        public boolean isDisconnecting()
        {
            ConnectionMachine.Engine.Transition t = getTransition();
            return (t == ConnectionMachine.Engine.Transition.DISCONNECTING_FROM_CONNECTED) ||
                    (t == ConnectionMachine.Engine.Transition.DISCONNECTING_FROM_CONNECTION_FAILED);
        }

        public boolean isReconnecting()
        {
            ConnectionMachine.Engine.Transition t = getTransition();
            return (t == ConnectionMachine.Engine.Transition.RECONNECTING_FROM_CONNECTED) ||
                    (t == ConnectionMachine.Engine.Transition.RECONNECTING_FROM_CONNECTION_FAILED);
        }

        /**
         * Returns null when the current transition number matches no constant.
         */
        public ConnectionMachine.Engine.Transition getTransition()
        {
            return ConnectionMachine.Engine.Transition.get(getCurrentTransition());
        }

        /**
         * The machine begins in DISCONNECTED. From there, disconnect and reconnect resolve to
         * Integer.MAX_VALUE, and only connect has a declared starting state.
         */
        public Engine(StateMachine.Delegate delegate)
        {
            super(ConnectionMachine.Engine.State.DISCONNECTED.getValue(), delegate);
        }

        public void connect(Object triggerSender, Blocks.SimpleCompletion completionHandler)
        {
            // CONNECTING is requested whatever the current state; getInitialStateForTransition
            // names DISCONNECTED as its only starting state.
            performTransition(ConnectionMachine.Engine.Transition.CONNECTING.getValue(), triggerSender, wrapCompletion(completionHandler));
        }

        public void disconnect(Object triggerSender, Blocks.SimpleCompletion completionHandler)
        {
            performTransition(getDisconnectingTransition(), triggerSender, wrapCompletion(completionHandler));
        }

        public void reconnect(Object triggerSender, Blocks.SimpleCompletion completionHandler)
        {
            performTransition(getReconnectingTransition(), triggerSender, wrapCompletion(completionHandler));
        }

        /**
         * Failure outcomes: a failed connect, or a failed reconnect from CONNECTION_FAILED, lands
         * in CONNECTION_FAILED. A failed reconnect from CONNECTED returns to CONNECTED. A failed
         * disconnect still ends in DISCONNECTED. Unknown numbers fall back to the base class.
         */
        @Override
        public int getFinalStateForFailedTransition(int transition)
        {
            ConnectionMachine.Engine.Transition t = ConnectionMachine.Engine.Transition.get(transition);
            if (t != null)
            {
                switch (t)
                {
                case CONNECTING:
                case RECONNECTING_FROM_CONNECTION_FAILED:
                    return ConnectionMachine.Engine.State.CONNECTION_FAILED.getValue();

                case RECONNECTING_FROM_CONNECTED:
                    return ConnectionMachine.Engine.State.CONNECTED.getValue();

                case DISCONNECTING_FROM_CONNECTED:
                case DISCONNECTING_FROM_CONNECTION_FAILED:
                    return ConnectionMachine.Engine.State.DISCONNECTED.getValue();

                default:
                    break;
                }
            }
            return super.getFinalStateForFailedTransition(transition);
        }

        /**
         * On success, every connect and reconnect ends in CONNECTED and both disconnect variants
         * end in DISCONNECTED, whatever the source state.
         */
        @Override
        public int getFinalStateForSucceededTransition(int transition)
        {
            ConnectionMachine.Engine.Transition t = ConnectionMachine.Engine.Transition.get(transition);
            if (t != null)
            {
                switch (t)
                {
                case CONNECTING:
                case RECONNECTING_FROM_CONNECTED:
                case RECONNECTING_FROM_CONNECTION_FAILED:
                    return ConnectionMachine.Engine.State.CONNECTED.getValue();

                case DISCONNECTING_FROM_CONNECTED:
                case DISCONNECTING_FROM_CONNECTION_FAILED:
                    return ConnectionMachine.Engine.State.DISCONNECTED.getValue();

                default:
                    break;
                }
            }
            return super.getFinalStateForSucceededTransition(transition);
        }

        /**
         * Each transition has exactly one starting state here, which is why disconnect and
         * reconnect come in two variants, one for CONNECTED and one for CONNECTION_FAILED.
         */
        @Override
        public int getInitialStateForTransition(int transition)
        {
            ConnectionMachine.Engine.Transition t = ConnectionMachine.Engine.Transition.get(transition);
            if (t != null)
            {
                switch (t)
                {
                case DISCONNECTING_FROM_CONNECTED:
                case RECONNECTING_FROM_CONNECTED:
                    return ConnectionMachine.Engine.State.CONNECTED.getValue();

                case DISCONNECTING_FROM_CONNECTION_FAILED:
                case RECONNECTING_FROM_CONNECTION_FAILED:
                    return ConnectionMachine.Engine.State.CONNECTION_FAILED.getValue();

                case CONNECTING:
                    return ConnectionMachine.Engine.State.DISCONNECTED.getValue();

                default:
                    break;
                }
            }
            return super.getInitialStateForTransition(transition);
        }

        /**
         * Supplies the labels used in ConnectionMachine's log lines; a number with no constant
         * gets the base class's label.
         */
        @Override
        public String getDebugStringForState(int state)
        {
            ConnectionMachine.Engine.State s = ConnectionMachine.Engine.State.get(state);
            return (s == null) ? super.getDebugStringForState(state) : s.getString();
        }

        @Override
        public String getDebugStringForTransition(int transition)
        {
            ConnectionMachine.Engine.Transition t = ConnectionMachine.Engine.Transition.get(transition);
            return (t == null) ? super.getDebugStringForTransition(transition) : t.getString();
        }

        /**
         * Picks the variant that matches the current stable state. For example, CONNECTED yields
         * DISCONNECTING_FROM_CONNECTED, whose value is 2.
         */
        private int getDisconnectingTransition()
        {
            switch (getState())
            {
            case CONNECTED:
                return ConnectionMachine.Engine.Transition.DISCONNECTING_FROM_CONNECTED.getValue();

            case CONNECTION_FAILED:
                return ConnectionMachine.Engine.Transition.DISCONNECTING_FROM_CONNECTION_FAILED.getValue();

            default:
                // No valid transition from the current state.
                return Integer.MAX_VALUE;
            }
        }

        /**
         * For example, CONNECTION_FAILED yields RECONNECTING_FROM_CONNECTION_FAILED, value 5,
         * while DISCONNECTED falls to the default branch.
         */
        private int getReconnectingTransition()
        {
            switch (getState())
            {
            case CONNECTED:
                return ConnectionMachine.Engine.Transition.RECONNECTING_FROM_CONNECTED.getValue();

            case CONNECTION_FAILED:
                return ConnectionMachine.Engine.Transition.RECONNECTING_FROM_CONNECTION_FAILED.getValue();

            default:
                // No valid transition from the current state.
                return Integer.MAX_VALUE;
            }
        }

        /**
         * Converts the owner's SimpleCompletion into the two-argument block the base class uses,
         * and a null handler gives a null block. A true result calls execute; false calls
         * executeWithError. A failure reported without an error gets a newly created UNKNOWN_ERROR
         * in place of null.
         */
        private Blocks.SimpleCompletionBlock wrapCompletion(Blocks.SimpleCompletion completionHandler)
        {
            return (completionHandler == null) ? null : (error, result) ->
            {
                if (result)
                {
                    completionHandler.execute();
                }
                else
                {
                    completionHandler.executeWithError(Utilities.replaceIfNull(error, () -> ErrorFactory.newError(ErrorCode.UNKNOWN_ERROR)));
                }
            };
        }

    }

}
