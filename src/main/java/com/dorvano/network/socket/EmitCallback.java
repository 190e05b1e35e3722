/*
 * Adapts a socket.io Emitter listener to the controller: each fired event's arguments are
 * forwarded, with the stored event name, to BaseSocketController.dispatchEvent.
 */
package com.dorvano.network.socket;

import io.socket.emitter.Emitter;

public final class EmitCallback implements Emitter.Listener {

    public final BaseSocketController socket;

    /**
     * This is passed on with every call so that one dispatch method can tell events apart.
     */
    public final String eventName;

    public final int kind;

    @Override
    public final void call(Object... argument) {
        switch (kind) {
            case 0:
                String event = this.eventName;
                socket.dispatchEvent(event, argument);
                return;
            default:
                String event1 = this.eventName;
                socket.dispatchEvent(event1, argument);
        }
    }

    public EmitCallback(BaseSocketController socket, final String eventName, int kind) {
        this.kind = kind;
        this.socket = socket;
        this.eventName = eventName;
    }
}
