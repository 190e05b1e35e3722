package com.dorvano.network.socket;

import androidx.annotation.NonNull;

import java.util.ArrayList;

/**
 * Mode 0 configures the customer side. Any other value selects the expert side for name, event
 * types and handlers alike.
 */
public final class SocketReceiver extends SocketManager {

    /**
     * Listener in the network managers' form: each parsed result arrives as a SocketReceivedData
     * (message ID and content) from the receiver that parsed it.
     */
    public interface Observer extends SocketListener2 {

        void onDataReceived(SocketReceiver receiver, SocketEvent event, SocketReceivedData data);

        @Override
        default void onEvent(SocketManager manager, SocketEvent type, SocketResult result) {
            onDataReceived((SocketReceiver) manager, type, new SocketReceivedData(result.getMsgId(), result.getData()));
        }
    }

    public final int mode;

    public SocketReceiver(@NonNull BaseSocketController delegate, int mode) {

        super(delegate);
        this.mode = mode;
    }

    @NonNull
    @Override
    public final String getName() {
        switch (mode) {
            case 0:
                return "CustomerSocketReceiver";
        }
        return "ExpertSocketReceiver";
    }

    @NonNull
    @Override
    public final SocketEvent[] createEventTypes() {

        // Keeps only the message types the chosen side listens for. A type flagged for both sides
        // appears in both lists.
        switch (mode) {
            case 0: {
                SocketEvent[] types = SocketEvent.values();
                ArrayList<SocketEvent> list = new ArrayList<>(types.length);
                for (SocketEvent type : types) {
                    if (type.isCustomerEvent()) {
                        list.add(type);
                    }
                }
                return list.toArray(new SocketEvent[0]);
            }
        }
        SocketEvent[] types = SocketEvent.values();
        ArrayList<SocketEvent> list = new ArrayList<>(types.length);
        for (SocketEvent type : types) {
            if (type.isExpertEvent()) {
                list.add(type);
            }
        }
        return list.toArray(new SocketEvent[0]);
    }

    @NonNull
    @Override
    public final SocketMessageParser createHandler(@NonNull SocketEvent messageType) {
        // Customer mode parses with CustomerSocketHandler, and every other mode uses
        // SocketResponseParser.
        switch (mode) {
            case 0:
                return new CustomerSocketHandler(this, messageType);
        }
        return new SocketResponseParser(this, messageType);
    }
}
