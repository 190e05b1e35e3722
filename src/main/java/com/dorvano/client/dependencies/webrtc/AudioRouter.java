/*
 * Routes call audio on Android through a single static instance. register puts the AudioManager in
 * call mode, takes voice-call focus, and starts listening for wired-plug and Bluetooth-headset
 * broadcasts and the headset profile proxy. Every such event updates two connection flags and
 * recomputes the route: a wired headset wins, then Bluetooth SCO, otherwise the speakerphone.
 * Volume key handlers send volume changes to the stream that matches that route. unregister undoes
 * focus, mode, proxy and receiver, but only for the context that registered.
 */
package com.dorvano.client.dependencies.webrtc;

import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.util.Log;
import android.view.KeyEvent;

import com.dorvano.client.application.AppGlobals;
import com.dorvano.client.application.Smartglasses;

import java.lang.ref.WeakReference;

public class AudioRouter {
    private static final String TAG = AudioRouter.class.getName();

    /**
     * Created by the first register call and never cleared, so the connection flags survive an
     * unregister/register cycle.
     */
    private static AudioRouter instance;

    /**
     * Static and refreshed on every register call, so they point at the services of the most
     * recent context passed in.
     */
    private static BluetoothManager btManager;
    private static AudioManager audioManager;

    /**
     * A null reference marks the router as unregistered. register then attaches the next context
     * to the existing instance.
     */
    private WeakReference<Context> context;
    private BluetoothHeadset btHeadset;

    /**
     * Only logs focus changes and does not react to losing focus.
     */
    private static final AudioManager.OnAudioFocusChangeListener focusListener = focusChange -> Log.d(TAG, "focus changed " + focusChange);

    private boolean wiredHeadsetConnected = false;
    private boolean bluetoothHeadsetConnected = false;

    private BroadcastReceiver audioRouteHandler = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)){
                Log.d(TAG, "bluetooth ACTION_CONNECTION_STATE_CHANGED");
                int btState = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);
                if(btState == BluetoothProfile.STATE_CONNECTED){
                    bluetoothHeadsetConnected = true;
                } else if(btState == BluetoothProfile.STATE_DISCONNECTED){
                    bluetoothHeadsetConnected = false;
                }
            }
            if(intent.getAction().equals(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED)){
                Log.d(TAG, "bluetooth ACTION_AUDIO_STATE_CHANGED");
            }
            if(intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)){
                Log.d(TAG, "bluetooth ACTION_HEADSET_PLUG");

                // The plug broadcast reports 0 for unplugged and 1 for plugged. Any other value,
                // including the -1 default, leaves the flag as it was.
                int state = intent.getIntExtra("state", -1);
                switch (state) {
                    case 0:
                        wiredHeadsetConnected = false;
                        break;
                    case 1:
                        // On THIRDEYE_SDM710 a plug event never sets the wired flag, so routing
                        // there only picks between Bluetooth and speaker.
                        if(AppGlobals.SMARTGLASSES != Smartglasses.THIRDEYE_SDM710) {
                            wiredHeadsetConnected = true;
                        }
                        break;
                }
            }
            // Runs for every received action, including the Bluetooth audio state one that only logs.
            updateAudioDevices();
        }
    };

    /**
     * The profile proxy arrives asynchronously after register, so the Bluetooth flag is also
     * re-checked here, not only from broadcasts.
     */
    private BluetoothProfile.ServiceListener bluetoothListener = new BluetoothProfile.ServiceListener() {
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            BluetoothHeadset btHS = (BluetoothHeadset) proxy;
            // Counts as connected only for the HEADSET profile with at least one device. The
            // connection state broadcast also updates this flag.
            boolean connected = profile == BluetoothProfile.HEADSET && btHS != null && !btHS.getConnectedDevices().isEmpty();
            Log.d(TAG, "BT headset " + (connected ? "connected" : "not yet connected/not headset"));
            // The proxy is kept so unregister can close it.
            btHeadset = btHS;
            bluetoothHeadsetConnected = connected;
            updateAudioDevices();
        }

        public void onServiceDisconnected(int profile) {
            Log.d(TAG, "BT headset disconnected");
            btHeadset = null;
            bluetoothHeadsetConnected = false;
            updateAudioDevices();
        }
    };

    private AudioRouter(Context context) {
        this.context = new WeakReference<>(context);
    }

    /**
     * Must run before onKeyDown, which reads the static instance and audioManager. An existing
     * instance keeps the context it was registered with until unregister, and unregister acts
     * only for that context.
     */
    public static void register(Context context) {
        btManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if(instance==null){
            instance = new AudioRouter(context);
        } else if(instance.context==null){
            instance.context = new WeakReference<>(context);
        }

        // Requests the headset proxy, and bluetoothListener receives it later.
        btManager.getAdapter().getProfileProxy(context, instance.bluetoothListener, BluetoothHeadset.HEADSET);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED);
        context.registerReceiver(instance.audioRouteHandler, filter);

        // Switches to call mode before focus is requested and before the route is applied.
        audioManager.setMode(AudioManager.MODE_IN_CALL);
        Log.d(TAG, "entering MODE_IN_CALL");

        Log.d(TAG, "STREAM_VOICE_CALL focus request result: "+audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN));
        // Applies the route right away from the current flags instead of waiting for the first
        // broadcast.
        instance.updateAudioDevices();
        instance.initAudioVolume();

    }

    public static void unregister(Context context) {
        // Returns silently if nothing is registered or the caller is not the context that
        // registered.
        if(instance==null || instance.context==null || instance.context.get()!=context){
            return;
        }

        audioManager.abandonAudioFocus(focusListener);
        audioManager.setMode(AudioManager.MODE_NORMAL);
        Log.d(TAG, "entering MODE_NORMAL");

        if(instance.btHeadset!=null) {
            // Closes the proxy only if one was received. The listener may not have fired yet.
            btManager.getAdapter().closeProfileProxy(BluetoothProfile.HEADSET, instance.btHeadset);
        }
        context.unregisterReceiver(instance.audioRouteHandler);
        // Clearing the reference lets a later register reattach. Flags and btHeadset are kept.
        instance.context = null;
    }
    /**
     * Truth table: wired → SCO off and speaker off; Bluetooth only → SCO on and speaker off;
     * neither → speaker on.
     */
    private void updateAudioDevices() {
        Log.d(TAG, "wiredHS:"+wiredHeadsetConnected+ " bluetoothHS:"+bluetoothHeadsetConnected);
        audioManager.setBluetoothScoOn(!wiredHeadsetConnected && bluetoothHeadsetConnected);
        audioManager.setSpeakerphoneOn(!wiredHeadsetConnected && !bluetoothHeadsetConnected);

    }

    /**
     * volume up and down handler, to forward volume change to call or voice-activation
     * volume. If no bluetooth connected, it will forward to in-call. If connected, it will use the default stream
     */
    public static boolean onKeyDown(final int keyCode, final KeyEvent event) {
        if(keyCode!=KeyEvent.KEYCODE_VOLUME_UP && keyCode!=KeyEvent.KEYCODE_VOLUME_DOWN)
            return false;

        // Uses the voice call stream unless Bluetooth is the only headset. Throws if register
        // never ran.
        int streamType = (instance.wiredHeadsetConnected || !instance.bluetoothHeadsetConnected)?AudioManager.STREAM_VOICE_CALL:AudioManager.USE_DEFAULT_STREAM_TYPE;
        // Only volume-down lowers. The early return above means anything else here is volume-up.
        int direction = keyCode==KeyEvent.KEYCODE_VOLUME_DOWN?AudioManager.ADJUST_LOWER:AudioManager.ADJUST_RAISE;
        // FLAG_SHOW_UI shows the system volume panel. Returning true tells the caller the key was
        // handled.
        audioManager.adjustSuggestedStreamVolume(direction, streamType, AudioManager.FLAG_SHOW_UI);
        return true;
    }

    /**
     * init audio volume for smartglasses
     */
    private void initAudioVolume() {
        if (AppGlobals.SMARTGLASSES == Smartglasses.GOOGLE_ENT_ED2) {
            int streamType = AudioManager.STREAM_VOICE_CALL;
            int mVol = audioManager.getStreamMaxVolume(streamType);
            // Sets 80% of the maximum with integer division and no UI flag. For example, max 7
            // gives 7*4/5 = 28/5 = 5, and max 5 gives 4.
            audioManager.setStreamVolume(streamType, mVol * 4 / 5, 0);
        }
    }

    /**
     * to intercept volume key up events
     */
    public static boolean onKeyUp(final int keyCode, final KeyEvent event) {
        // Consumes volume key releases to match onKeyDown, so the system does not act on the
        // key-up by itself.
        return (keyCode==KeyEvent.KEYCODE_VOLUME_UP || keyCode==KeyEvent.KEYCODE_VOLUME_DOWN);
    }


}
