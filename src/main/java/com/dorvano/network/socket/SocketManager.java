/*
 * Binds a set of socket events to parser blocks on a BaseSocketController and relays them to
 * observers. The constructor asks the subclass for the event types and for one handler per type,
 * records each pair in the blocks map and registers the handler on the controller.
 * unregisterHandlers removes every recorded pair from the controller and empties the map. Parsers
 * reach the observer list through the static getListeners accessor.
 */
package com.dorvano.network.socket;

import app.chat.requests.NetworkManager;
import com.dorvano.roots.AudioComponent;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.utilities.Observers;
import com.jackfelle.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public abstract class SocketManager extends AudioComponent {
    private WeakReference<SocketListener> delegate;
    /**
     * Keeps the exact block registered for each event so the same object can be handed back to
     * removeEventHandler; every access takes this map's own lock.
     */
    private final Map<SocketEvent, Blocks.BlockWithOptionalArray<Object>> blocks = new HashMap<>();
    private final Observers<SocketListener2> listeners = new Observers<>();

    public final BaseSocketController socket;

    public SocketManager(BaseSocketController socket) {
        this.socket = socket;

        synchronized (this.blocks) {
            // createEventTypes and createHandler are called from this constructor, before any
            // subclass field initializers have run.
            this.unregisterHandlers();

            SocketEvent[] types = this.createEventTypes();
            for (SocketEvent type : types) {
                SocketMessageParser handler = this.createHandler(type);
                this.blocks.put(type, handler);
                this.socket.addEventHandler(type.getString(), handler);
            }
        }
    }

    public static Observers getListeners(SocketManager instance) {
        return instance.listeners;
    }

    @Override
    public final void finalize() throws Throwable {
        this.unregisterHandlers();
        super.finalize();
    }

    public final void unregisterHandlers() {
        synchronized (this.blocks) {
            BaseSocketController controller = this.socket;
            Set<Map.Entry<SocketEvent, Blocks.BlockWithOptionalArray<Object>>> entries =
                    this.blocks.entrySet();
            for (Map.Entry<SocketEvent, Blocks.BlockWithOptionalArray<Object>> entry : entries) {
                String event = entry.getKey().getString();
                Blocks.BlockWithOptionalArray block = entry.getValue();
                controller.removeEventHandler(event, block);
            }
            this.blocks.clear();
        }
    }

    public final void addObserver(SocketListener2 observer) {
        this.listeners.addObserver(observer);
    }

    public final void removeObserver(SocketListener2 arg) {
        this.listeners.removeObserver(arg);
    }

    public abstract SocketMessageParser createHandler(SocketEvent type);

    public abstract SocketEvent[] createEventTypes();

    public final void setDelegate(BaseSocketController instance) {
        this.delegate = Utilities.weakWrapObject(instance);
    }

    public final SocketListener getDelegate() {
        return Utilities.unwrapObject(this.delegate);
    }
}
