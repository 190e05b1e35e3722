/*
 * Telecom Connection for one incoming call. create registers it in the owning VoIPService's map,
 * marks it ringing and starts a 60 s timer. Each way the call can end (abort, answer, disconnect,
 * reject) goes through tearDown, at most once, because each handler first checks isDisconnected.
 * tearDown stops the timer, disconnects and destroys the connection, and removes it from the
 * service. That removal cancels the notification and finishes any registered call screen.
 */
package com.dorvano.core.voip;

import app.dispatch.Logger2;
import app.dispatch.LogTagSupplier;
import app.dispatch.LogTagged;

import android.os.CountDownTimer;
import android.telecom.Connection;
import android.telecom.DisconnectCause;
import android.telecom.TelecomManager;

import com.dorvano.client.layout.fragments.customer.CustomerCallbackHandler;
import com.dorvano.client.layout.fragments.expert.DispatchingBlock;
import com.jackfelle.jfkit.utilities.Timers;
import com.jackfelle.jfkit.utilities.Utilities;

import utils.DeviceInfo;


import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import x.u_2;

public final class VoIPConnection extends Connection implements LogTagged {
    /**
     * 60 seconds, that is 60000 ms: how long the call rings before the timer started in create
     * fires its handler.
     */
    static final long TIMEOUT_MS = TimeUnit.SECONDS.toMillis(60);

    public final CallData data;
    public final String id;
    private final LogTagSupplier logTag;
    /**
     * Weak, so a lingering connection does not keep the service reachable; every caller of
     * getService checks for null.
     */
    private final WeakReference<VoIPServiceRef> serviceRef;
    private CountDownTimer timeoutTimer;

    /*
     * Constructors.
     */

    public VoIPConnection (CallData data, VoIPService service) {
        // The device identifier followed by the creation time in angle brackets, e.g. "abc<1700>".
        // It keys the service's connection and activity maps, the notification tag and the
        // activity intents.
        id = DeviceInfo.identifier + "<" + System.currentTimeMillis() + ">";
        logTag = new LogTagSupplier("VoIPCall");

        Logger2.debug(logTag, "Allocated.");

        this.data = data;
        this.serviceRef = new WeakReference<>(service);
    }

    /**
     * The order matters: the connection enters the service map before setRinging, so
     * findConnection already resolves it when the call screen or notification appears.
     */
    public static VoIPConnection create (CallData data, VoIPService service) {
        final VoIPConnection call = new VoIPConnection(data, service);
        Logger2.debug(call, "Setting up.");
        call.setCallerDisplayName(call.data.getDisplayName(), TelecomManager.PRESENTATION_ALLOWED);
        ResultFunction.apply(call);
        VoIPServiceRef service2 = call.getService();
        if(service2 != null)
                ((VoIPService)service2).addConnection(call);

        // Let the system know that this connection is ringing.
        call.setRinging();

        // Set up a timeout timer.
        if (call.timeoutTimer == null) {
            // The timer handler holds the connection only weakly, so a pending timer does not keep
            // a dropped connection reachable.
            WeakReference<VoIPConnection> weakCall = new WeakReference<>(call);
            call.timeoutTimer = Timers.b(TIMEOUT_MS, new CustomerCallbackHandler(weakCall, 8));
            call.timeoutTimer.start();
        }

        return call;
    }

    /*
     * Method overrides.
     */

    @Override
    public final void finalize () throws Throwable
    {
        Logger2.debug(this, "Finalized.");
        super.finalize();
    }

    @Override
    public final LogTagSupplier getLogTag () {
        return this.logTag;
    }

    @Override
    public final void onAbort () {
        if (!isDisconnected()) {
            Logger2.info(this, "Call canceled.");
            tearDown(new DisconnectCause(DisconnectCause.CANCELED));
        }
    }

    @Override
    public final void onAnswer () {
        if (!isDisconnected()) {
            Logger2.info(this, "Call accepted.");
            // The app opens its own customer screen, and the telecom call is then ended with
            // ANSWERED_ELSEWHERE. Without the service, the call is cancelled.
            final VoIPServiceRef service = getService();
            if (service != null) {
                ((VoIPService)service).openCustomerActivity(this);
                tearDown(new DisconnectCause(DisconnectCause.ANSWERED_ELSEWHERE));

            } else {
                // Service not available: nothing to do.
                tearDown(new DisconnectCause(DisconnectCause.CANCELED));
            }
        }
    }

    @Override
    public final void onDisconnect () {
        if (!isDisconnected()) {
            Logger2.info(this, "Call closed.");
            tearDown(new DisconnectCause(DisconnectCause.LOCAL));
        }
    }

    @Override
    public final void onReject () {
        if (!isDisconnected()) {
            Logger2.info(this, "Call rejected.");
            tearDown(new DisconnectCause(DisconnectCause.REJECTED));
        }
    }

    @Override
    public final void onShowIncomingCallUi () {
        Utilities.ifLet(this.getService(), new DispatchingBlock(4, this), null);
    }

    @Override
    public final void onSilence () {
        if (!isDisconnected()) {
            Logger2.info(this, "Call ringtone silenced.");
            final VoIPServiceRef service = getService();
            if (service != null) {
                // Re-posts the call notification with the flag set to true; nothing happens once
                // the call has disconnected or the service is gone.
                CallNotifier.post((VoIPService)service, this, true);
            }
        }
    }

    @Override
    public final void onStateChanged (int state) {
        String stateName;
        switch (state) {
            case Connection.STATE_INITIALIZING:
                stateName = "Initializing";
                break;
            case Connection.STATE_NEW:
                stateName = "New";
                break;
            case Connection.STATE_RINGING:
                stateName = "Ringing";
                break;
            case Connection.STATE_DIALING:
                stateName = "Dialing";
                break;
            case Connection.STATE_ACTIVE:
                stateName = "Active";
                break;
            case Connection.STATE_HOLDING:
                stateName = "Holding";
                break;
            case Connection.STATE_DISCONNECTED:
                stateName = "Disconnected";
                break;
            case Connection.STATE_PULLING_CALL:
                stateName = "Pulling Call";
                break;
            default:
                // States not listed above are logged with their raw number inside the label.
                stateName = u_2.c(state, "Unknown (", ")");
                break;
        }

        Logger2.debug(this, String.format(Locale.US, "Call state changed. [state = '%s']", stateName));
    }

    /*
     * Public methods.
     */

    public final VoIPServiceRef getService () {
        return Utilities.unwrapObject(this.serviceRef);
    }

    public final boolean isDisconnected () {
        // This is the guard every end handler uses to make teardown happen once.
        return getState() == STATE_DISCONNECTED;
    }

    /**
     * The timer is cancelled first so it cannot fire after disconnect. Removal from the service
     * comes last; it cancels the notification and finishes the registered call screen.
     */
    public final void tearDown (DisconnectCause cause) {
        Logger2.debug(this, "Tearing down.");

        if (this.timeoutTimer != null) {
            this.timeoutTimer.cancel();
            this.timeoutTimer = null;
        }

        setDisconnected(cause);
        destroy();

        final VoIPServiceRef service = getService();
        if (service != null) {
            ((VoIPService)service).removeConnection(this);
        }
    }
}
