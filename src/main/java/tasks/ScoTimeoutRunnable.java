package tasks;

import com.dorvano.client.dependencies.webrtc.audio.AudioBluetoothMonitor;

/**
 * The delayed check of a Bluetooth SCO connection attempt (kind 17): settles the attempt of the
 * monitor it holds.
 */
public final class ScoTimeoutRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public ScoTimeoutRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        AudioBluetoothMonitor.handleScoTimeout((AudioBluetoothMonitor) target);
    }
}
