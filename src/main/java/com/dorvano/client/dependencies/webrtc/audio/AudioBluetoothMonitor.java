/*
 * Tracks a Bluetooth headset and its SCO audio link for an AudioRouter, as a BluetoothState
 * machine checked on the main thread. startMonitoring checks the permission and adapter, then
 * requests the headset profile proxy, which arrives through BluetoothServiceListener. It also
 * registers a receiver for headset connection and audio broadcasts and moves from UNINITIALIZED to
 * HEADSET_UNAVAILABLE. updateDevice picks the first connected headset, and startSco moves
 * HEADSET_AVAILABLE to SCO_CONNECTING and arms a timeout that handleScoTimeout settles. The
 * package-level static accessors let the listener change private fields, and updateAudioDevice
 * tells the router after state changes.
 */
package com.dorvano.client.dependencies.webrtc.audio;

import app.dispatch.LogTagSupplier;
import app.dispatch.Logger2;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Process;

import tasks.ScoTimeoutRunnable;

import compat.ReceiverCompat;

import com.dorvano.roots.AudioComponent;

import utils.BackgroundExecutor;

import java.util.List;
import java.util.Set;

import org.webrtc.ThreadUtils;

public final class AudioBluetoothMonitor extends AudioComponent {
    /**
     * Delay in milliseconds before the posted timeout task runs after startSco.
     */
    private static final int BLUETOOTH_TIMEOUT_MS = 4000;
    /**
     * startSco refuses once scoAttempts reaches this count, for example after two calls with no
     * success in between.
     */
    private static final int MAX_SCO_ATTEMPTS = 2;
    private static final String TAG = "AudioBluetoothMonitor";
    private final AudioManager audioManager;
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothDevice connectedDevice;
    private final Context context;
    private final AudioRouter deviceController;
    private BluetoothHeadset headset;
    /**
     * Counts startSco calls and is reset to 0 by startMonitoring and by a successful SCO
     * connection in handleScoTimeout.
     */
    int scoAttempts;
    private final BluetoothProfile.ServiceListener serviceListener;
    private BluetoothState state;
    /**
     * One instance is posted by startSco and handed to cancelTimer, so cancelling refers to the
     * same task that was posted.
     */
    private final Runnable timeoutRunnable = new ScoTimeoutRunnable(17, this);
    private final BroadcastReceiver receiver;

    /**
     * Values 0 to 3 are BluetoothProfile connection states and 10 to 13 are BluetoothAdapter power
     * states; 12 gives "ON", 2 gives "CONNECTED", and 5 gives "INVALID".
     */
    public static String connectionStateName(int i) {
        switch (i) {
            case 0:
                return "DISCONNECTED";
            case 1:
                return "CONNECTING";
            case 2:
                return "CONNECTED";
            case 3:
                return "DISCONNECTING";
            default:
                switch (i) {
                    case 10:
                        return "OFF";
                    case 11:
                        return "TURNING_ON";
                    case 12:
                        return "ON";
                    case 13:
                        return "TURNING_OFF";
                    default:
                        return "INVALID";
                }
        }
    }

    /**
     * Acts only while SCO_CONNECTING and ignores calls when uninitialized or no headset proxy is
     * held. It checks only the first connected device: audio connected gives SCO_CONNECTED, while
     * no device or no audio stops SCO and leaves SCO_DISCONNECTING.
     */
    public static void handleScoTimeout(AudioBluetoothMonitor thiz) {
        ThreadUtils.checkIsOnMainThread();
        if (thiz.state != BluetoothState.UNINITIALIZED && thiz.headset != null) {
            LogTagSupplier logTag = thiz.getLogTag();
            Logger2.d(logTag, "bluetoothTimeout: BT state=" + thiz.state + ", attempts: " + thiz.scoAttempts + ", SCO is on: " + thiz.audioManager.isBluetoothScoOn());
            if (thiz.state == BluetoothState.SCO_CONNECTING) {
                List<BluetoothDevice> devices = thiz.headset.getConnectedDevices();
                if (devices.isEmpty()) {
                    Logger2.e(logTag, "BT failed to connect after timeout");
                    thiz.stopScoAudio();
                } else {
                    thiz.connectedDevice = devices.get(0);
                    if (thiz.headset.isAudioConnected(thiz.connectedDevice)) {
                        Logger2.d(logTag, "SCO connected with " + thiz.connectedDevice.getName());
                        thiz.state = BluetoothState.SCO_CONNECTED;
                        // Resetting lets a later startSco use the full two attempts again.
                        thiz.scoAttempts = 0;
                    } else {
                        Logger2.d(logTag, "SCO is not connected with " + thiz.connectedDevice.getName());
                        Logger2.e(logTag, "BT failed to connect after timeout");
                        thiz.stopScoAudio();
                    }
                }
                // The router is told of the result in both the success and failure cases.
                thiz.updateAudioDevice();
                Logger2.d(logTag, "bluetoothTimeout done: BT state=" + thiz.state);
            }
        }
    }

    /**
     * Unlike getState, these static accessors do no main-thread check.
     */
    public static BluetoothState stateOf(AudioBluetoothMonitor monitor) {
        return monitor.state;
    }

    public static void clearConnectedDevice(AudioBluetoothMonitor monitor) {
        monitor.connectedDevice = null;
    }

    public static void setHeadset(AudioBluetoothMonitor monitor, BluetoothHeadset headset) {
        monitor.headset = headset;
    }

    public static void setState(AudioBluetoothMonitor monitor, BluetoothState state) {
        monitor.state = state;
    }

    public AudioBluetoothMonitor(Context context, AudioRouter deviceController) {
        ThreadUtils.checkIsOnMainThread();
        this.context = context;
        this.deviceController = deviceController;
        // "audio" is the Context.AUDIO_SERVICE name.
        this.audioManager = (AudioManager) context.getSystemService("audio");
        this.state = BluetoothState.UNINITIALIZED;
        this.serviceListener = new BluetoothServiceListener(this);
        this.receiver = new StartAssistanceBlock(this);
    }

    @Override
    public final String getTagName() {
        return TAG;
    }

    public final BluetoothState getState() {
        ThreadUtils.checkIsOnMainThread();
        return this.state;
    }

    public final void startMonitoring() {
        LogTagSupplier logTag = getLogTag();
        ThreadUtils.checkIsOnMainThread();
        Logger2.d(logTag, "start");
        // From API 31 the runtime BLUETOOTH_CONNECT permission applies; older releases use
        // BLUETOOTH.
        String permission = Build.VERSION.SDK_INT > 30 ? "android.permission.BLUETOOTH_CONNECT" : "android.permission.BLUETOOTH";
        // A nonzero result means the permission is not granted (PERMISSION_GRANTED is 0).
        if (this.context.checkPermission(permission, Process.myPid(), Process.myUid()) != 0) {
            Logger2.e(logTag, "Failed to start: missing Bluetooth permission. [permission = '" + permission + "']");
        } else if (this.state != BluetoothState.UNINITIALIZED) {
            Logger2.e(logTag, "Failed to start: invalid Bluetooth state. [state = '" + this.state + "']");
        } else {
            this.scoAttempts = 0;
            this.headset = null;
            this.connectedDevice = null;
            BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
            this.bluetoothAdapter = defaultAdapter;
            // With no adapter, the field stays null, so stopMonitoring later skips all Bluetooth
            // teardown.
            if (defaultAdapter == null) {
                Logger2.e(logTag, "Failed to start: device does not support Bluetooth.");
                return;
            }
            // When SCO is unavailable off call, control falls through to the warning below and the
            // state stays UNINITIALIZED.
            if (this.audioManager.isBluetoothScoAvailableOffCall()) {
                BluetoothAdapter adapter = this.bluetoothAdapter;
                LogTagSupplier logTag2 = getLogTag();
                Logger2.d(logTag2, "BluetoothAdapter: enabled=" + adapter.isEnabled() + ", state=" + connectionStateName(adapter.getState()) + ", name=" + adapter.getName() + ", address=" + adapter.getAddress());
                Set<BluetoothDevice> pairedDevices = adapter.getBondedDevices();
                if (!pairedDevices.isEmpty()) {
                    Logger2.d(logTag2, "paired devices:");
                    for (BluetoothDevice device : pairedDevices) {
                        Logger2.d(logTag2, " name=" + device.getName() + ", address=" + device.getAddress());
                    }
                }
                // Profile 1 is BluetoothProfile.HEADSET. The proxy is delivered later to
                // serviceListener, and a false return leaves the state UNINITIALIZED.
                if (!this.bluetoothAdapter.getProfileProxy(this.context, this.serviceListener, 1)) {
                    Logger2.w(logTag, "Failed to start: Bluetooth headset profile not retrieved.");
                    return;
                }
                IntentFilter bluetoothHeadsetFilter = new IntentFilter();
                bluetoothHeadsetFilter.addAction("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED");
                bluetoothHeadsetFilter.addAction("android.bluetooth.headset.profile.action.AUDIO_STATE_CHANGED");
                try {
                    // A registration failure is only logged, and start still completes.
                    ReceiverCompat.registerReceiver(this.context, this.receiver, bluetoothHeadsetFilter, 2);
                } catch (IllegalArgumentException exception) {
                    Logger2.w(this, "Failed to register receiver.");
                }
                Logger2.d(logTag, "HEADSET profile state: " + connectionStateName(this.bluetoothAdapter.getProfileConnectionState(1)));
                Logger2.d(logTag, "Bluetooth proxy for headset profile has started");
                // The listener ignores callbacks while UNINITIALIZED, so setting this state here
                // lets the pending proxy connection be accepted.
                this.state = BluetoothState.HEADSET_UNAVAILABLE;
                Logger2.d(logTag, "start done: BT state=" + this.state);
                return;
            }
            Logger2.w(logTag, "Failed to start: Bluetooth SCO audio is not available off call.");
        }
    }

    public final void stopMonitoring() {
        LogTagSupplier logTag = getLogTag();
        ThreadUtils.checkIsOnMainThread();
        try {
            // Context throws IllegalArgumentException for a receiver that is not registered, as
            // after an early failed start.
            this.context.unregisterReceiver(this.receiver);
        } catch (IllegalArgumentException exception) {
            Logger2.w(this, "Failed to unregister receiver.");
        }
        Logger2.d(logTag, "stop: BT state=" + this.state);
        if (this.bluetoothAdapter != null) {
            // stopScoAudio acts only in the SCO_CONNECTING or SCO_CONNECTED states, so calling it
            // here is harmless otherwise.
            stopScoAudio();
            // Timer cancel, proxy close and field reset happen only once start got past the proxy
            // request; otherwise the state is already UNINITIALIZED.
            if (this.state != BluetoothState.UNINITIALIZED) {
                cancelTimer();
                BluetoothHeadset bluetoothHeadset = this.headset;
                if (bluetoothHeadset != null) {
                    this.bluetoothAdapter.closeProfileProxy(1, bluetoothHeadset);
                    this.headset = null;
                }
                this.bluetoothAdapter = null;
                this.connectedDevice = null;
                this.state = BluetoothState.UNINITIALIZED;
            }
        }
        Logger2.d(logTag, "stop done: BT state=" + this.state);
    }

    /**
     * Returns false without changing state when attempts are used up or no headset is available.
     * On success it returns true after starting SCO and posting the timeout, and the broadcast or
     * the timeout then decides the outcome.
     */
    public final boolean startSco() {
        LogTagSupplier logTag = getLogTag();
        ThreadUtils.checkIsOnMainThread();
        Logger2.d(logTag, "startSco: BT state=" + this.state + ", attempts: " + this.scoAttempts + ", SCO is on: " + this.audioManager.isBluetoothScoOn());
        // With scoAttempts at 0 and then 1 both calls proceed; the third call sees 2 and fails
        // until a reset.
        if (this.scoAttempts >= MAX_SCO_ATTEMPTS) {
            Logger2.w(logTag, "BT SCO connection fails - no more attempts");
            return false;
        } else if (this.state != BluetoothState.HEADSET_AVAILABLE) {
            Logger2.w(logTag, "BT SCO connection fails - no headset available");
            return false;
        } else {
            Logger2.d(logTag, "Starting Bluetooth SCO and waits for ACTION_AUDIO_STATE_CHANGED...");
            this.state = BluetoothState.SCO_CONNECTING;
            this.audioManager.startBluetoothSco();
            this.scoAttempts++;
            ThreadUtils.checkIsOnMainThread();
            Logger2.d(this, "startTimer");
            BackgroundExecutor.postDelayed(this.timeoutRunnable, BLUETOOTH_TIMEOUT_MS);
            Logger2.d(logTag, "startScoAudio done: BT state=" + this.state);
            return true;
        }
    }

    /**
     * Outside the two SCO states this only logs, so repeated calls are no-ops.
     */
    public final void stopScoAudio() {
        LogTagSupplier logTag = getLogTag();
        ThreadUtils.checkIsOnMainThread();
        Logger2.d(logTag, "stopScoAudio: BT state=" + this.state + ", SCO is on: " + this.audioManager.isBluetoothScoOn());
        if (this.state == BluetoothState.SCO_CONNECTING || this.state == BluetoothState.SCO_CONNECTED) {
            cancelTimer();
            this.audioManager.stopBluetoothSco();
            // The pending timeout is cancelled first, so handleScoTimeout cannot run on a link
            // being stopped.
            this.state = BluetoothState.SCO_DISCONNECTING;
            Logger2.d(logTag, "stopScoAudio done: BT state=" + this.state);
        }
    }

    /**
     * Only forwards to the router, which decides the audio route from the state this monitor
     * holds.
     */
    public final void updateAudioDevice() {
        ThreadUtils.checkIsOnMainThread();
        Logger2.d(this, "updateAudioDeviceState");
        this.deviceController.updateAudioDeviceState();
    }

    /**
     * Has no main-thread check. With a connected device it sets HEADSET_AVAILABLE whatever the
     * prior state, including the SCO states, and it only uses the first device in the list.
     */
    public final void updateDevice() {
        if (this.state != BluetoothState.UNINITIALIZED && this.headset != null) {
            LogTagSupplier logTag = getLogTag();
            Logger2.d(logTag, "updateDevice");
            List<BluetoothDevice> devices = this.headset.getConnectedDevices();
            if (devices.isEmpty()) {
                this.connectedDevice = null;
                this.state = BluetoothState.HEADSET_UNAVAILABLE;
                Logger2.d(logTag, "No connected bluetooth headset");
            } else {
                this.connectedDevice = devices.get(0);
                this.state = BluetoothState.HEADSET_AVAILABLE;
                Logger2.d(logTag, "Connected bluetooth headset: name=" + this.connectedDevice.getName() + ", state=" + connectionStateName(this.headset.getConnectionState(this.connectedDevice)) + ", SCO audio=" + this.headset.isAudioConnected(this.connectedDevice));
            }
            Logger2.d(logTag, "updateDevice done: BT state=" + this.state);
        }
    }

    /**
     * Removes the timeout posted by startSco, if still pending.
     */
    public final void cancelTimer() {
        ThreadUtils.checkIsOnMainThread();
        Logger2.d(this, "cancelTimer");
        BackgroundExecutor.cancel(this.timeoutRunnable);
    }
}
