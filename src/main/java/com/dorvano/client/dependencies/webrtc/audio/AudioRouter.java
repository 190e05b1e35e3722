/*
 * Routes call audio between speakerphone, earpiece, wired headset and Bluetooth SCO while a call
 * runs. start() saves the AudioManager's mode, speakerphone and mic-mute settings. It then takes
 * transient voice-call focus, switches to in-communication mode and begins Bluetooth and
 * headset-plug monitoring; stop() undoes those steps and restores the saved values. In between,
 * updateAudioDeviceState rebuilds the available device set from the Bluetooth monitor's state and
 * the wired-headset flag, starts or stops SCO, picks one device and applies it through the
 * speakerphone switch. start, stop and updateAudioDeviceState all check that they run on the main
 * thread.
 */
package com.dorvano.client.dependencies.webrtc.audio;

import app.dispatch.LogTagSupplier;
import app.dispatch.Logger2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.preference.PreferenceManager;

import com.dorvano.client.dependencies.webrtc.activities.FailureLogBlock;
import com.dorvano.roots.AudioComponent;

import app.bridge.AudioFocusListener;

import compat.ReceiverCompat;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.webrtc.ThreadUtils;

import diagnostics.BuildInfo;

public final class AudioRouter extends AudioComponent {
    private static final String AUTO_VALUE = "auto";
    private static final String FALSE_VALUE = "false";
    private static final String TRUE_VALUE = "true";
    /**
     * Set by start and cleared by stop. While it is non-null, device changes are logged through
     * its FailureLogBlock tag.
     */
    private AudioRouterCallback callback;
    /**
     * Captured in start and written back in stop, together with savedAudioMode.
     */
    private boolean savedMicMuted;
    private boolean savedSpeakerphoneOn;
    private AudioManager.OnAudioFocusChangeListener focusListener;
    private final AudioBluetoothMonitor bluetoothMonitor;
    private final AudioManager audioManager;
    private final Context context;
    private final BroadcastReceiver headsetReceiver;
    private AudioRouterState state;
    private final String speakerphoneDefault;
    /**
     * Only decides whether SCO is started or stopped in updateAudioDeviceState; the final device
     * choice does not read it.
     */
    private AudioDevice userSelectedDevice;
    /**
     * The last device applied; it is compared with the newly chosen one so an unchanged device is
     * not reapplied.
     */
    private AudioDevice selectedDevice;
    /**
     * The fallback when SCO is not connected and no wired headset is plugged in; the constructor
     * sets it to SPEAKER_PHONE and nothing here changes it.
     */
    private AudioDevice defaultDevice;
    /**
     * Seeded from AudioManager in start and otherwise changed only through
     * setWiredHeadsetConnected.
     */
    private boolean wiredHeadsetConnected;
    /**
     * Replaced rather than mutated on each update, so the old set can be compared with the new
     * one.
     */
    private Set<AudioDevice> availableDevices = new HashSet();
    /**
     * Stop reads this only in RUNNING state, which only start sets, and start overwrites it first,
     * so the initial -2 is never restored.
     */
    private int savedAudioMode = -2;

    /**
     * Must be built on the main thread. Construction only wires up the monitor and receiver and
     * logs device details; no audio setting changes until start.
     */
    public AudioRouter(Context context) {
        ThreadUtils.checkIsOnMainThread();
        this.context = context;
        Object systemService = context.getSystemService("audio");
        this.audioManager = (AudioManager) systemService;
        Logger2.info("AudioBluetoothMonitor", "create" + BuildInfo.describe());
        this.bluetoothMonitor = new AudioBluetoothMonitor(context, this);
        this.headsetReceiver = new HeadsetPlugReceiver(this);
        this.state = AudioRouterState.UNINITIALIZED;
        PreferenceManager.getDefaultSharedPreferences(context);
        this.speakerphoneDefault = "true";
        Logger2.debug(this, "useSpeakerphone: true");
        AudioDevice audioDevice = AudioDevice.SPEAKER_PHONE;
        this.defaultDevice = audioDevice;
        LogTagSupplier tag = getLogTag();
        Logger2.debug(tag, "defaultAudioDevice: " + audioDevice);
        int i = Build.VERSION.SDK_INT;
        String str = Build.VERSION.RELEASE;
        String str2 = Build.BRAND;
        String str3 = Build.DEVICE;
        String str4 = Build.ID;
        Logger2.info(tag.get(), "Android SDK: " + i + ", Release: " + str + ", Brand: " + str2 + ", Device: " + str3 + ", Id: " + str4 + ", Hardware: " + Build.HARDWARE + ", Manufacturer: " + Build.MANUFACTURER + ", Model: " + Build.MODEL + ", Product: " + Build.PRODUCT);
    }

    /**
     * Only stores the flag. Routing follows on the next updateAudioDeviceState call, so a caller
     * that needs a reroute must call that afterwards.
     */
    public static void setWiredHeadsetConnected(AudioRouter router, boolean connected) {
        router.wiredHeadsetConnected = connected;
    }

    @Override // com.dorvano.roots.AudioComponent
    public final String getTag() {
        return "AudioRouter";
    }

    /**
     * Skips the AudioManager call when the speakerphone already matches, so reapplying the same
     * device leaves the setting untouched.
     */
    public final void setSpeakerphoneEnabled(boolean on) {
        if (this.audioManager.isSpeakerphoneOn() == on) {
            return;
        }
        this.audioManager.setSpeakerphoneOn(on);
    }

    /**
     * A second start while RUNNING only logs a warning and keeps the first callback and the first
     * saved settings.
     */
    public final void start(FailureLogBlock callback) {
        LogTagSupplier tag = getLogTag();
        Logger2.debug(tag, "start");
        ThreadUtils.checkIsOnMainThread();
        if (this.state == AudioRouterState.RUNNING) {
            Logger2.warning(tag, "AudioRouter is already active");
            return;
        }
        Logger2.debug(tag, "AudioRouter starts...");
        // The callback and RUNNING state are set before the first update, so that update's
        // device-change log goes through this callback.
        this.callback = callback;
        this.state = AudioRouterState.RUNNING;
        // Captured before any change below, so stop can restore the settings that were in place
        // before the call.
        this.savedAudioMode = this.audioManager.getMode();
        this.savedSpeakerphoneOn = this.audioManager.isSpeakerphoneOn();
        this.savedMicMuted = this.audioManager.isMicrophoneMute();
        this.wiredHeadsetConnected = this.audioManager.isWiredHeadsetOn();
        this.focusListener = new AudioFocusListener(1, tag);
        // Voice call stream, transient focus.
        int requestAudioFocus = this.audioManager.requestAudioFocus(this.focusListener, 0, 2);
        // 1 is AudioManager's granted result; a refusal is only logged and start carries on.
        if (requestAudioFocus == 1) {
            Logger2.debug(tag, "Audio focus request granted for VOICE_CALL streams");
        } else {
            Logger2.warning(tag, "Audio focus request failed");
        }
        // In-communication mode.
        this.audioManager.setMode(3);
        // The mic is forced on for the call; its earlier mute state was saved above.
        if (this.audioManager.isMicrophoneMute()) {
            this.audioManager.setMicrophoneMute(false);
        }
        // Resetting the selections and emptying the set makes the first update see a changed set
        // and apply a device.
        this.selectedDevice = AudioDevice.NONE;
        this.userSelectedDevice = AudioDevice.NONE;
        this.availableDevices.clear();
        // Monitoring starts before the first update so the Bluetooth state it reads is live.
        this.bluetoothMonitor.startMonitoring();
        updateAudioDeviceState();
        BroadcastReceiver broadcastReceiver = this.headsetReceiver;
        IntentFilter intentFilter = new IntentFilter("android.intent.action.HEADSET_PLUG");
        ReceiverCompat.registerReceiver(this.context, broadcastReceiver, intentFilter, 2);
        Logger2.debug(tag, "AudioRouter started");
    }

    public final void stop() {
        LogTagSupplier tag = getLogTag();
        Logger2.debug(tag, "stop");
        ThreadUtils.checkIsOnMainThread();
        if (this.state != AudioRouterState.RUNNING) {
            Logger2.warning(tag, "Trying to stop AudioRouter in incorrect state: " + this.state);
            return;
        }
        // Teardown runs in reverse of start: receiver and monitoring end first, then speakerphone,
        // mute, mode and focus are restored.
        this.state = AudioRouterState.UNINITIALIZED;
        BroadcastReceiver broadcastReceiver = this.headsetReceiver;
        this.context.unregisterReceiver(broadcastReceiver);
        this.bluetoothMonitor.stopMonitoring();
        setSpeakerphoneEnabled(this.savedSpeakerphoneOn);
        boolean z = this.savedMicMuted;
        if (this.audioManager.isMicrophoneMute() != z) {
            this.audioManager.setMicrophoneMute(z);
        }
        this.audioManager.setMode(this.savedAudioMode);
        this.audioManager.abandonAudioFocus(this.focusListener);
        this.focusListener = null;
        Logger2.debug(tag, "Abandoned audio focus for VOICE_CALL streams");
        // With the callback cleared, later updateAudioDeviceState calls no longer log device
        // changes.
        this.callback = null;
        Logger2.debug(tag, "AudioRouter stopped");
    }

    /**
     * Chooses a device in fixed priority: BLUETOOTH when the monitor reports SCO_CONNECTED, else
     * WIRED_HEADSET when the flag is set, else defaultDevice. Example: no wired headset, telephony
     * present, state HEADSET_AVAILABLE and user choice NONE give the set {BLUETOOTH,
     * SPEAKER_PHONE, EARPIECE}. The code then calls startSco and, unless the state reads
     * SCO_CONNECTED by then, applies SPEAKER_PHONE with speakerphone on.
     */
    public final void updateAudioDeviceState() {
        boolean z;
        LogTagSupplier logTag = getLogTag();
        ThreadUtils.checkIsOnMainThread();
        Logger2.debug(logTag, "--- updateAudioDeviceState: wired headset=" + this.wiredHeadsetConnected + ", BT state=" + this.bluetoothMonitor.getState());
        Logger2.debug(logTag, "Device status: available=" + this.availableDevices + ", selected=" + this.selectedDevice + ", user selected=" + this.userSelectedDevice);
        // The monitor is refreshed in these states before its state is read for the set. Every
        // later check calls getState() again instead of caching it.
        if (this.bluetoothMonitor.getState() == BluetoothState.HEADSET_AVAILABLE || this.bluetoothMonitor.getState() == BluetoothState.HEADSET_UNAVAILABLE || this.bluetoothMonitor.getState() == BluetoothState.SCO_DISCONNECTING) {
            this.bluetoothMonitor.updateDevice();
        }
        Set<AudioDevice> hashSet = new HashSet<>();
        if (this.bluetoothMonitor.getState() == BluetoothState.SCO_CONNECTED || this.bluetoothMonitor.getState() == BluetoothState.SCO_CONNECTING || this.bluetoothMonitor.getState() == BluetoothState.HEADSET_AVAILABLE) {
            hashSet.add(AudioDevice.BLUETOOTH);
        }
        // A wired headset keeps speakerphone and earpiece out of the set; the earpiece also needs
        // the telephony system feature.
        if (this.wiredHeadsetConnected) {
            hashSet.add(AudioDevice.WIRED_HEADSET);
        } else {
            hashSet.add(AudioDevice.SPEAKER_PHONE);
            if (this.context.getPackageManager().hasSystemFeature("android.hardware.telephony")) {
                hashSet.add(AudioDevice.EARPIECE);
            }
        }
        // True when the set differs from the previous one. That forces the device to be reapplied
        // even if the same device is chosen.
        boolean z2 = true ^ this.availableDevices.equals(hashSet);
        this.availableDevices = hashSet;
        // Stale user choices are adjusted here. A lost Bluetooth headset clears a Bluetooth
        // choice, and plugging or unplugging a wired headset swaps the choice between speakerphone
        // and wired headset.
        if (this.bluetoothMonitor.getState() == BluetoothState.HEADSET_UNAVAILABLE && this.userSelectedDevice == AudioDevice.BLUETOOTH) {
            this.userSelectedDevice = AudioDevice.NONE;
        }
        if (this.wiredHeadsetConnected && this.userSelectedDevice == AudioDevice.SPEAKER_PHONE) {
            this.userSelectedDevice = AudioDevice.WIRED_HEADSET;
        }
        if (!this.wiredHeadsetConnected && this.userSelectedDevice == AudioDevice.WIRED_HEADSET) {
            this.userSelectedDevice = AudioDevice.SPEAKER_PHONE;
        }
        // SCO should start when a headset is available and the user chose nothing or Bluetooth.
        if (this.bluetoothMonitor.getState() == BluetoothState.HEADSET_AVAILABLE && (this.userSelectedDevice == AudioDevice.NONE || this.userSelectedDevice == AudioDevice.BLUETOOTH)) {
            z = true;
        } else {
            z = false;
        }
        AudioDevice audioDevice = this.userSelectedDevice;
        // SCO should stop when it is connected or connecting but the user chose a device other
        // than Bluetooth.
        boolean z3 = (this.bluetoothMonitor.getState() == BluetoothState.SCO_CONNECTED || this.bluetoothMonitor.getState() == BluetoothState.SCO_CONNECTING) && audioDevice != AudioDevice.NONE && audioDevice != AudioDevice.BLUETOOTH;
        if (this.bluetoothMonitor.getState() == BluetoothState.HEADSET_AVAILABLE || this.bluetoothMonitor.getState() == BluetoothState.SCO_CONNECTING || this.bluetoothMonitor.getState() == BluetoothState.SCO_CONNECTED) {
            Logger2.debug(logTag, "Need BT audio: start=" + z + ", stop=" + z3 + ", BT state=" + this.bluetoothMonitor.getState());
        }
        if (z3) {
            this.bluetoothMonitor.stopScoAudio();
            this.bluetoothMonitor.updateDevice();
        }
        // Start is skipped when a stop is due. If startSco returns false, Bluetooth is dropped
        // from the set and the apply below is forced.
        if (z && !z3 && !this.bluetoothMonitor.startSco()) {
            this.availableDevices.remove(AudioDevice.BLUETOOTH);
            z2 = true;
        }
        if (this.bluetoothMonitor.getState() == BluetoothState.SCO_CONNECTED) {
            audioDevice = AudioDevice.BLUETOOTH;
        } else if (this.wiredHeadsetConnected) {
            audioDevice = AudioDevice.WIRED_HEADSET;
        } else {
            audioDevice = this.defaultDevice;
        }
        if (audioDevice != this.selectedDevice || z2) {
            LogTagSupplier logTag2 = getLogTag();
            Logger2.debug(logTag2, "setAudioDeviceInternal(device=" + audioDevice + ")");
            // The chosen device must be in the new set; otherwise an AssertionError reaches the
            // caller before any setting changes.
            if (!this.availableDevices.contains(audioDevice)) {
                throw new AssertionError("Expected condition to be true");
            }
            // Only the speakerphone switch changes here: SPEAKER_PHONE turns it on, and earpiece,
            // wired headset and Bluetooth all turn it off.
            switch (audioDevice) {
                case SPEAKER_PHONE:
                    setSpeakerphoneEnabled(true);
                    break;
                case EARPIECE:
                case WIRED_HEADSET:
                    setSpeakerphoneEnabled(false);
                    break;
                case BLUETOOTH:
                    setSpeakerphoneEnabled(false);
                    break;
                default:
                    Logger2.warning(logTag2, "Invalid audio device selection");
                    break;
            }
            this.selectedDevice = audioDevice;
            Logger2.debug(logTag, "New device status: available=" + this.availableDevices + ", selected=" + audioDevice);
            AudioRouterCallback audioRouterCallback = this.callback;
            if (audioRouterCallback != null) {
                // Device changes are reported only between start and stop, while the callback is
                // set.
                Logger2.log(((FailureLogBlock) audioRouterCallback).logTag, String.format(Locale.US, "Audio device changed. [selected = '%s'; available = '%s']", this.selectedDevice, this.availableDevices));
            }
        }
        Logger2.debug(logTag, "--- updateAudioDeviceState done");
    }
}
