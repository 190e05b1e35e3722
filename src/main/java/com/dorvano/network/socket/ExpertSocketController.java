package com.dorvano.network.socket;

import android.net.Uri;

/**
 * Sessions are ExpertSocketEmitter instances, and events are handled by a SocketReceiver built
 * with kind 1, or for the operator's network manager by an ExpertSocketReceiver.
 */
public final class ExpertSocketController extends BaseSocketController {

    // ---------------------------------------------------------------------------------------------
    // Constructors
    // ---------------------------------------------------------------------------------------------

    private final boolean operator;

    public ExpertSocketController(Uri reference) {
        this(reference, false);
    }

    public ExpertSocketController(Uri reference, boolean operator) {
        super(reference);
        this.operator = operator;
    }

    // ---------------------------------------------------------------------------------------------
    // Public methods
    // ---------------------------------------------------------------------------------------------

    @Override
    public final SocketEmitter createSession() {
        return new ExpertSocketEmitter(this);
    }

    @Override
    public final String getName() {
        return "ExpertSocketController";
    }

    @Override
    public final SocketManager createEventHandler() {
        return operator ? new ExpertSocketReceiver(this) : new SocketReceiver(this, 1);
    }
}
