package com.dorvano.client.dependencies.webrtc.audio;

import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hears the Bluetooth headset broadcasts for AudioBluetoothMonitor. A headset that connects or
 * disconnects makes the router pick the device again; SCO audio that connects while the monitor
 * waits for it (SCO_CONNECTING) completes the link.
 */
public final class StartAssistanceBlock extends BroadcastReceiver {
    private final AudioBluetoothMonitor monitor;

    public StartAssistanceBlock(AudioBluetoothMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (AudioBluetoothMonitor.stateOf(monitor) == BluetoothState.UNINITIALIZED) {
            return;
        }
        String action = intent.getAction();
        if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
            int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED);
            if (state == BluetoothProfile.STATE_CONNECTED) {
                monitor.scoAttempts = 0;
                monitor.updateAudioDevice();
            } else if (state == BluetoothProfile.STATE_DISCONNECTED) {
                monitor.stopScoAudio();
                monitor.updateAudioDevice();
            }
        } else if (BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED.equals(action)) {
            int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothHeadset.STATE_AUDIO_DISCONNECTED);
            if (state == BluetoothHeadset.STATE_AUDIO_CONNECTED) {
                monitor.cancelTimer();
                if (AudioBluetoothMonitor.stateOf(monitor) == BluetoothState.SCO_CONNECTING) {
                    AudioBluetoothMonitor.setState(monitor, BluetoothState.SCO_CONNECTED);
                    monitor.scoAttempts = 0;
                    monitor.updateAudioDevice();
                }
            } else if (state == BluetoothHeadset.STATE_AUDIO_DISCONNECTED && !isInitialStickyBroadcast()) {
                monitor.updateAudioDevice();
            }
        }
    }
}
