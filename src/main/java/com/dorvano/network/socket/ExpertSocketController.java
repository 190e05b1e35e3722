package com.dorvano.network.socket;

import android.net.Uri;

/**
 * Sessions are ExpertSocketEmitter instances, and events are handled by a SocketReceiver built
 * with kind 1.
 */
public final class ExpertSocketController extends BaseSocketController {

    // ---------------------------------------------------------------------------------------------
    // Constructors
    // ---------------------------------------------------------------------------------------------

    public ExpertSocketController(Uri reference) {
        super(reference);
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
        return new SocketReceiver(this, 1);
    }
}
