/*
 * Customer-side concrete controller: it supplies a CustomerSocketEmitter as the session and picks
 * the receiver type from a flag fixed at construction.
 */
package com.dorvano.network.socket;

import android.net.Uri;

import androidx.annotation.NonNull;

public final class CustomerSocketController extends BaseSocketController {

    // The network managers' form (com.dorvano.network.managers) parses replies with
    // CustomerSocketReceiver, as the operator's controller does with ExpertSocketReceiver.
    private final boolean managersForm;

    /**
     * Defaults to the non-managers form, which builds a SocketReceiver with index 0.
     */
    public CustomerSocketController(@NonNull Uri serverUri) { this(serverUri, false); }

    public CustomerSocketController(@NonNull Uri serverUri, boolean managersForm) {
        super(serverUri);
        this.managersForm = managersForm;
    }

    @NonNull @Override public final String getName() { return "CustomerSocketController"; }

    @NonNull @Override public final SocketEmitter createSession() { return new CustomerSocketEmitter(this); }

    @NonNull @Override public final SocketManager createEventHandler() { return managersForm ? new CustomerSocketReceiver(this) : new SocketReceiver(this, 0); }
}
