/*
 * Drives a service connection through a ConnectionMachine.Engine state machine and reports its
 * progress to ConnectionDelegate observers. connectAsync, disconnectAsync and reportFailure only
 * queue blocks on a private executor. The static connect, disconnect and scheduleReconnect choose
 * a transition value from the current state and start it on the machine. As the machine's
 * delegate, the class logs transition starts and ends and queues blocks that carry the mapped
 * transition or state. handleTransition hands the machine's completion to the weakly held
 * NetworkManager, and both handlers post ConnectionStateBlock codes to observers.
 */
package com.dorvano.network.utilities;

import com.dorvano.assistance.CompletionCallback;
import com.dorvano.client.layout.fragments.expert.DispatchingBlock;
import com.dorvano.core.managers.CompositeBlock;
import com.dorvano.core.utilities.MultiRoleHandler;
import com.jackfelle.jfkit.core.StateMachine;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.utilities.Executor;
import com.jackfelle.jfkit.utilities.Observers;
import com.jackfelle.jfkit.utilities.Utilities;

import app.chat.requests.NetworkManager;
import app.dispatch.Logger2;
import text.Strings2;

import java.lang.ref.WeakReference;
import java.util.Locale;

public final class ConnectionManager implements StateMachine.Delegate {
    private final Observers<ConnectionDelegate> listeners = new Observers();
    /**
     * Held weakly so this manager does not keep its NetworkManager alive; each use unwraps it and
     * skips the host call if it has been collected.
     */
    private final WeakReference<NetworkManager> delegate;

    private final ConnectionMachine.Engine stateMachine;
    /**
     * connectAsync, disconnectAsync, reportFailure and the delegate callbacks b and f queue their
     * work here instead of running it in place.
     */
    private final Executor<ConnectionManager> executor;
    /**
     * Taken from the NetworkManager once, at construction, and used for the log lines of all three
     * delegate callbacks.
     */
    private final String logTag;

    @Override
    public final void b(StateMachine machine, int transition) {
        int state = machine.getCurrentState();
        String logTag = this.logTag;
        Locale locale = Locale.US;
        // This logs the finished transition first. A state value with no matching ConnectionMachine.Engine.State
        // constant is only logged and produces no state handling.
        Logger2.info(logTag, Strings2.join("Transition finished. [state = '", machine.getDebugStringForState(state), "'; transition = '",
                machine.getDebugStringForTransition(transition), "']"));

        ConnectionMachine.Engine.State machineState = ConnectionMachine.Engine.State.get(state);
        if (machineState == null) {
            String logTag2 = this.logTag;
            Logger2.warn(logTag2, ("Unsupported state value! [value = '" + state + "']"));
        } else {
            DispatchingBlock block = new DispatchingBlock(9, machineState);
            this.executor.execute(block, null);
        }
    }

    @Override
    public final void f(int arg, Object arg2) {
        ConnectionMachine.Engine.Transition transition = ConnectionMachine.Engine.Transition.get(arg);
        if (transition == null) {
            String logTag = this.logTag;
            Locale locale = Locale.US;
            Logger2.warn(logTag, "Unsupported transition value! [value = \'" + arg + "\']");
        } else {
            this.executor.execute(new CompositeBlock(transition, 22, arg2), null);
        }
    }

    @Override
    public final void q(StateMachine machine, int transition) {
        int state = machine.getCurrentState();
        String logTag = this.logTag;
        Locale locale = Locale.US;
        Logger2.info(logTag, Strings2.join("Transition started. [state = '", machine.getDebugStringForState(state), "'; transition = '",
                machine.getDebugStringForTransition(transition), "']"));
    }

    public ConnectionManager(NetworkManager arg2) {
        super();
        this.delegate = Utilities.weakWrapObject(arg2);
        this.stateMachine = new ConnectionMachine.Engine(this);
        this.executor = new Executor(this);
        this.logTag = Logger2.tagFor(arg2);
    }

    public final void addListener(ConnectionDelegate arg2) {
        this.listeners.addObserver(arg2);
    }

    /**
     * Chooses the reconnect transition that leaves the current state: CONNECTED uses
     * RECONNECTING_FROM_CONNECTED and CONNECTION_FAILED uses RECONNECTING_FROM_CONNECTION_FAILED.
     * From any other state Integer.MAX_VALUE goes to performTransition instead, with no
     * completion.
     */
    public static void scheduleReconnect(ConnectionManager manager) {
        int value;
        StateMachine machine = manager.stateMachine;
        ConnectionMachine.Engine.State state = ConnectionMachine.Engine.State.get(machine.getCurrentState());
        switch (state) {
            case CONNECTED:
                value = ConnectionMachine.Engine.Transition.RECONNECTING_FROM_CONNECTED.getValue();
                break;
            case CONNECTION_FAILED:
                value = ConnectionMachine.Engine.Transition.RECONNECTING_FROM_CONNECTION_FAILED.getValue();
                break;
            default:
                value = Integer.MAX_VALUE;
                break;
        }

        machine.performTransition(value, null, null);
    }

    /**
     * When machine.f() maps to a ConnectionMachine.Engine.Transition, that transition decides the result. Otherwise
     * the state from machine.e() decides it, and anything other than CONNECTED or
     * CONNECTION_FAILED is reported as DISCONNECTED.
     */
    public final ConnectionMachine.State getConnectionStatus() {
        StateMachine machine = this.stateMachine;
        ConnectionMachine.Engine.Transition transition = ConnectionMachine.Engine.Transition.get(machine.getCurrentTransition());
        ConnectionMachine.State result;

        if (transition == null) {
            ConnectionMachine.Engine.State state = ConnectionMachine.Engine.State.get(machine.getCurrentState());
            switch (state) {
                case CONNECTED:
                    result = ConnectionMachine.State.CONNECTED;
                    break;
                case CONNECTION_FAILED:
                    result = ConnectionMachine.State.CONNECTION_FAILED;
                    break;
                default:
                    result = ConnectionMachine.State.DISCONNECTED;
                    break;
            }
        } else {
            switch (transition) {
                case CONNECTING:
                    result = ConnectionMachine.State.CONNECTING;
                    break;
                case DISCONNECTING_FROM_CONNECTED:
                case DISCONNECTING_FROM_CONNECTION_FAILED:
                    result = ConnectionMachine.State.DISCONNECTING;
                    break;
                case RECONNECTING_FROM_CONNECTED:
                case RECONNECTING_FROM_CONNECTION_FAILED:
                    result = ConnectionMachine.State.RECONNECTING;
                    break;
                // Any other mapped transition also reads as CONNECTING.
                default:
                    result = ConnectionMachine.State.CONNECTING;
                    break;
            }
        }

        return result;
    }

    public final void postState(ConnectionStateBlock arg3) {
        // Each state block reaches listeners wrapped in a DispatchingBlock with code 10.
        this.listeners.notifyObservers(new DispatchingBlock(10, arg3), true);
    }

    /**
     * Queues MultiRoleHandler code 11 on the executor; within this class it is called only from
     * handleState's CONNECTION_FAILED branch, and only while the host exists.
     */
    public final void reportFailure() {
        MultiRoleHandler event = new MultiRoleHandler(11);
        this.executor.execute(event, null);
    }

    public final void removeListener(ConnectionDelegate arg2) {
        this.listeners.removeObserver(arg2);
    }

    /**
     * connectAsync and disconnectAsync differ only in the CompletionCallback code, 10 or 11; the
     * caller's completion travels inside the queued block.
     */
    public final void connectAsync(Blocks.SimpleCompletion completion) {
        this.executor.execute(new CompletionCallback(completion, 10), null);
    }

    public final void disconnectAsync(Blocks.SimpleCompletion completion) {
        this.executor.execute(new CompletionCallback(completion, 11), null);
    }

    /**
     * Starts CONNECTING whatever the current state is, and wraps the completion as
     * CompletionCallback code 12 even when it is null.
     */
    public static void connect(final Blocks.SimpleCompletion completion, final ConnectionManager manager) {
        StateMachine machine = manager.stateMachine;
        int transition = ConnectionMachine.Engine.Transition.CONNECTING.getValue();
        machine.performTransition(transition, null, new CompletionCallback(completion, 12));
    }

    /**
     * Picks the disconnect transition for the state being left, as scheduleReconnect does for
     * reconnects; a null completion gives performTransition no callback at all.
     */
    public static void disconnect(Blocks.SimpleCompletion completion, final ConnectionManager manager) {
        int transition;

        StateMachine machine = manager.stateMachine;
        ConnectionMachine.Engine.State state = ConnectionMachine.Engine.State.get(machine.getCurrentState());
        switch (state) {
            case CONNECTED:
                transition = ConnectionMachine.Engine.Transition.DISCONNECTING_FROM_CONNECTED.getValue();
                break;
            case CONNECTION_FAILED:
                transition = ConnectionMachine.Engine.Transition.DISCONNECTING_FROM_CONNECTION_FAILED.getValue();
                break;
            default:
                transition = Integer.MAX_VALUE;
                break;
        }

        CompletionCallback callback = completion == null ? null : new CompletionCallback(completion, 12);
        machine.performTransition(transition, null, callback);
    }

    /**
     * Each state is logged through the host while the host exists, then posted to listeners with
     * its own ConnectionStateBlock code: CONNECTED 0, DISCONNECTED 4, CONNECTION_FAILED 5.
     */
    public static void handleState(ConnectionMachine.Engine.State state, ConnectionManager manager) {
        switch (state) {
            case CONNECTED: {
                NetworkManager host = Utilities.unwrapObject(manager.delegate);
                if (host != null) {
                    Logger2.log(host, "Service connected.");
                }

                manager.postState(new ConnectionStateBlock(manager, 0));
                break;
            }
            case CONNECTION_FAILED: {
                NetworkManager host = Utilities.unwrapObject(manager.delegate);
                if (host != null) {
                    Logger2.log(host, "Service connection failed.");
                    // Failure is queued only while the host exists; once it is gone, only the code
                    // 5 post below happens.
                    manager.reportFailure();
                }

                manager.postState(new ConnectionStateBlock(manager, 5));
                break;
            }
            case DISCONNECTED: {
                NetworkManager host = Utilities.unwrapObject(manager.delegate);
                if (host != null) {
                    Logger2.log(host, "Service disconnected.");
                }

                manager.postState(new ConnectionStateBlock(manager, 4));
                break;
            }
        }
    }

    /**
     * Wraps the machine's task as the completion for the matching host call, then posts ConnectionStateBlock
     * code 1 for connecting, 3 for disconnecting and 2 for reconnecting. If the host is gone, the
     * completion is never handed to it.
     */
    public static void handleTransition(ConnectionMachine.Engine.Transition transition, Blocks.SimpleCompletionBlock task, ConnectionManager manager) {
        switch (transition) {
            case CONNECTING: {
                // The completion is built before the host lookup, so it is created even when no
                // host exists to receive it.
                Blocks.SimpleCompletion completion =
                        new Blocks.SimpleCompletion(task);
                NetworkManager host = Utilities.unwrapObject(manager.delegate);
                if (host != null) {
                    host.connectService(completion);
                }

                manager.postState(new ConnectionStateBlock(manager, 1));
                break;
            }
            case DISCONNECTING_FROM_CONNECTED:
            case DISCONNECTING_FROM_CONNECTION_FAILED: {
                Blocks.SimpleCompletion completion =
                        new Blocks.SimpleCompletion(task);
                NetworkManager host = Utilities.unwrapObject(manager.delegate);
                if (host != null) {
                    host.disconnectService(completion);
                }

                manager.postState(new ConnectionStateBlock(manager, 3));
                break;
            }
            // Both reconnect variants call reconnectService the same way; the state they start
            // from only mattered when the transition value was chosen.
            case RECONNECTING_FROM_CONNECTED:
            case RECONNECTING_FROM_CONNECTION_FAILED: {
                Blocks.SimpleCompletion completion =
                        new Blocks.SimpleCompletion(task);
                NetworkManager host = Utilities.unwrapObject(manager.delegate);
                if (host != null) {
                    host.reconnectService(completion);
                }

                manager.postState(new ConnectionStateBlock(manager, 2));
                break;
            }
        }
    }
}
