package com.dorvano.network.socket;

import android.net.Uri;

import androidx.annotation.NonNull;

/**
 * Customer flavour of the socket controller: it supplies only a name, an emitter and a receiver,
 * and the connection logic stays in the base class.
 */
public final class CustomerSocketController extends BaseSocketController {

    public CustomerSocketController(@NonNull Uri serverUri) { super(serverUri); }

    @NonNull @Override public final String getName() { return "CustomerSocketController"; }

    @NonNull @Override public final SocketEmitter createSession() { return new CustomerSocketEmitter(this); }

    /**
     * The trailing 0 selects which SocketReceiver variant is built.
     */
    @NonNull @Override public final SocketManager createEventHandler() { return new SocketReceiver(this, 0); }
}
