/*
 * Receives the headset profile proxy requested in startMonitoring and passes it into
 * AudioBluetoothMonitor through its static setters. On connect it stores the proxy and notifies
 * the router; on disconnect it stops SCO, clears the headset and device, and marks the headset
 * unavailable. Callbacks for other profiles, or after monitoring stopped, are ignored.
 */
package com.dorvano.client.dependencies.webrtc.audio;

import app.dispatch.LogTagSupplier;
import app.dispatch.Logger2;

import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;

public final class BluetoothServiceListener implements BluetoothProfile.ServiceListener {
    final AudioBluetoothMonitor monitor;

    public BluetoothServiceListener(AudioBluetoothMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public final void onServiceConnected(int profile, BluetoothProfile proxy) {
        // Profile 1 is HEADSET. The UNINITIALIZED check drops a proxy that arrives after
        // stopMonitoring or a failed start.
        if (profile == 1 && AudioBluetoothMonitor.stateOf(this.monitor) != BluetoothState.UNINITIALIZED) {
            LogTagSupplier logTag = this.monitor.getLogTag();
            Logger2.d(logTag, "BluetoothServiceListener.onServiceConnected: BT state=" + AudioBluetoothMonitor.stateOf(this.monitor));
            // The cast holds because the proxy for the headset profile is a BluetoothHeadset.
            AudioBluetoothMonitor.setHeadset(this.monitor, (BluetoothHeadset) proxy);
            this.monitor.updateAudioDevice();
            Logger2.d(logTag, "onServiceConnected done: BT state=" + AudioBluetoothMonitor.stateOf(this.monitor));
        }
    }

    @Override
    public final void onServiceDisconnected(int profile) {
        if (profile == 1 && AudioBluetoothMonitor.stateOf(this.monitor) != BluetoothState.UNINITIALIZED) {
            LogTagSupplier logTag = this.monitor.getLogTag();
            Logger2.d(logTag, "BluetoothServiceListener.onServiceDisconnected: BT state=" + AudioBluetoothMonitor.stateOf(this.monitor));
            // SCO must stop before the state becomes HEADSET_UNAVAILABLE, since stopScoAudio is a
            // no-op outside the SCO states and would leave SCO running.
            this.monitor.stopScoAudio();
            AudioBluetoothMonitor.setHeadset(this.monitor, null);
            AudioBluetoothMonitor.clearConnectedDevice(this.monitor);
            AudioBluetoothMonitor.setState(this.monitor, BluetoothState.HEADSET_UNAVAILABLE);
            this.monitor.updateAudioDevice();
            Logger2.d(logTag, "onServiceDisconnected done: BT state=" + AudioBluetoothMonitor.stateOf(this.monitor));
        }
    }
}
