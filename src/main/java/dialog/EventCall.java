package dialog;

import app.dialog.EventBatch;

import bridge.LoadInfo;

import playback.FormatInfo;

import u3.Notifier;

/**
 * A load event for the listeners of a player, picked by kind.
 */
public final class EventCall implements Notifier {
    public final EventBatch batch;
    public final FormatInfo format;
    public final LoadInfo load;
    public final int kind;

    public EventCall(EventBatch batch, FormatInfo format, LoadInfo load, int kind) {
        this.batch = batch;
        this.format = format;
        this.load = load;
        this.kind = kind;
    }

    @Override
    public void notifyListener(Object listener) {
        if (listener instanceof Receiver) {
            ((Receiver) listener).onLoadEvent(batch, format, load, kind);
        }
    }

    /**
     * Told of load events.
     */
    public interface Receiver {
        void onLoadEvent(EventBatch batch, FormatInfo format, LoadInfo load, int kind);
    }
}
