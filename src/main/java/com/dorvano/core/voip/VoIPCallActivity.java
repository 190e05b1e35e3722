/*
 * Full-screen incoming-call activity that can show over the lock screen. onCreate resolves its
 * VoIPConnection from the intent's call id and finishes at once if there is no live call. It
 * registers itself with VoIPService so that tearing down the connection also finishes this screen.
 * Accepting goes through requestKeyguardDismissal and then IncomingCallUiBinder.f into
 * handleKeyguardResult, which answers the call and closes the screen. The ACTION_ANSWER intent
 * action, at start or through onNewIntent, triggers the same path without a button press.
 */
package com.dorvano.core.voip;

import app.dispatch.Logger2;

import android.app.KeyguardManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dorvano.client.layout.ThemeManager;
import com.dorvano.roots.BaseActivity;
import com.dorvano.roots.RootViewHolder;
import com.dorvano.roots.AppContext;
import com.jackfelle.jfkit.utilities.Utilities;

import databinding.CallBinding;
import com.dorvano.client.R;

import theming.DefaultResourceHolder;
import widgets.HeaderBinding;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

import yf.b8_2;

public class VoIPCallActivity extends BaseActivity {
    /**
     * An intent with this action asks the activity to start the answer flow right away, as if
     * accept had been pressed.
     */
    public static final String ACTION_ANSWER;
    /**
     * 120 seconds, that is 120000 ms; the wake lock lapses on its own after this even if onDestroy
     * never runs.
     */
    private static final long WAKE_LOCK_TIMEOUT_MS;
    private static final String WAKE_LOCK_TAG;

    static {
        AppContext.get();
        ACTION_ANSWER = "com.dorvano.client.voip.action.answer";
        WAKE_LOCK_TIMEOUT_MS = TimeUnit.SECONDS.toMillis(120);
        AppContext.get();
        WAKE_LOCK_TAG = "com.dorvano.client.wakelock.voip";
    }

    /**
     * Built by getLayoutBuilder and cleared in onDestroy; setupLayout and onCreate touch it only
     * when it is non-null.
     */
    private CallBinding callBinding;
    /**
     * Set only after onCreate finds a connection that is not disconnected; handleKeyguardResult
     * and handleRejectPress require it to be set.
     */
    private VoIPConnection call;
    /**
     * Acquired only below API 33; null otherwise or after onDestroy.
     */
    private PowerManager.WakeLock wakeLock;

    /*
     * Method overrides.
     */

    @Override
    public final String getTagName () {
        return "VoIPCallActivity";
    }

    @Override
    public final RootViewHolder getLayoutBuilder () {
        View rootView = getLayoutInflater().inflate(R.layout.voip_call, null, false);

        // Looks up every required view; a missing one fails with its resource name.
        int id = R.id.accept_button;
        ImageButton acceptButton = (ImageButton) b8_2.a(rootView, id);
        if (acceptButton != null) {
            id = R.id.accept_label;
            TextView acceptLabel = (TextView) b8_2.a(rootView, id);
            if (acceptLabel != null) {
                id = R.id.call_image;
                ImageView callImage = (ImageView) b8_2.a(rootView, id);
                if (callImage != null) {
                    id = R.id.content_layout;
                    LinearLayout contentLayout = (LinearLayout) b8_2.a(rootView, id);
                    if (contentLayout != null) {
                        id = R.id.company_name;
                        TextView companyNameLabel = (TextView) b8_2.a(rootView, id);
                        if (companyNameLabel != null) {
                            id = R.id.caller_data;
                            RelativeLayout callerDataLayout = (RelativeLayout) b8_2.a(rootView, id);
                            if (callerDataLayout != null) {
                                id = R.id.caller_data_header;
                                TextView callerDataHeaderLabel = (TextView) b8_2.a(rootView, id);
                                if (callerDataHeaderLabel != null) {
                                    id = R.id.caller_name;
                                    TextView callerNameLabel = (TextView) b8_2.a(rootView, id);
                                    if (callerNameLabel != null) {
                                        id = R.id.reject_button;
                                        ImageButton rejectButton = (ImageButton) b8_2.a(rootView, id);
                                        if (rejectButton != null) {
                                            id = R.id.reject_label;
                                            TextView rejectLabel = (TextView) b8_2.a(rootView, id);
                                            if (rejectLabel != null) {
                                                id = R.id.header;
                                                View headerView = b8_2.a(rootView, id);
                                                if (headerView != null) {
                                                    HeaderBinding header = HeaderBinding.bind(headerView);
                                                    callBinding = new CallBinding((ConstraintLayout) rootView,
                                                            acceptButton, acceptLabel, callImage, contentLayout,
                                                            companyNameLabel, callerDataLayout, callerDataHeaderLabel,
                                                            callerNameLabel, rejectButton, rejectLabel, header);
                                                    ConstraintLayout rootLayout = callBinding.getRoot();
                                                    return new RootViewHolder(rootLayout);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // id still holds the first view that was not found. If call_image is missing, id stays
        // R.id.call_image and the message ends with its resource name.
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public final void setupLayout () {
        super.setupLayout();

        hideNavigationBars();

        ((DefaultResourceHolder) AppContext.get().getServices()).getClass();
        setStatusBarColor(ThemeManager.getInstance().getStatusBarColor(this, false));

        // The screen is kept on and shown over the lock screen so the ringing call can be seen on
        // a locked device.
        setKeepScreenOn(true);

        showOverLockScreen();

        // At this point we can style the layout.
        Utilities.ifLet(callBinding, new IncomingCallUiBinder(this), null);
    }

    @Override
    public final void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();
        // The call id extra is looked up in VoIPService's static connection map, which yields null
        // if that call was never registered or was already removed.
        final VoIPConnection call = VoIPService.findConnection(Objects.requireNonNull(intent));

        // A call that ended before the activity started, or an intent without a known id, closes
        // the screen before any wake lock or registration happens.
        if (call == null || call.isDisconnected()) {
            finish();
            return;
        }

        this.call = call;
        // If the layout was built before call was assigned, the caller labels were left empty;
        // they are filled in now.
        if (callBinding != null) {
            populateCallerInfo(callBinding);
        }

        if (Build.VERSION.SDK_INT < 33) {
            PowerManager pm = Utilities.castOrNull(PowerManager.class, getSystemService(POWER_SERVICE));
            if (pm != null) {
                Logger2.info(this, "Setting up wake lock.");
                // The flags turn the screen on and keep it bright for the incoming call.
                this.wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP,
                        WAKE_LOCK_TAG);
                this.wakeLock.acquire(WAKE_LOCK_TIMEOUT_MS);
            }
        }
        // removeConnection looks the activity up by this id, so the screen closes when the call
        // ends from elsewhere: rejection, timeout or decline from the notification.
        VoIPService.registerActivity(this, call.id);

        final String action = intent.getAction();
        // The disconnected check is repeated because the answer flow must not run for a call that
        // ended meanwhile.
        if (ACTION_ANSWER.equals(action) && !call.isDisconnected()) {
            requestKeyguardDismissal();
        }
    }

    @Override
    public final void onDestroy () {
        // call is null when onCreate finished early, and then nothing was registered.
        if (call != null) {
            VoIPService.unregisterActivity(call.id);
        }

        if (wakeLock != null) {
            Logger2.info(this, "Tearing down wake lock.");
            // The timed lock may have lapsed already, so it is released only while still held.
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
            wakeLock = null;
        }

        callBinding = null;

        super.onDestroy();
    }

    /*
     * Method overrides (Android).
     */

    @Override
    public final void onNewIntent (Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see the newest one.
        setIntent(intent);

        // Without a call, onCreate has already finished this activity, so an answer request is
        // ignored.
        if (call != null) {
            final String action = intent.getAction();
            if (ACTION_ANSWER.equals(action) && !call.isDisconnected()) {
                requestKeyguardDismissal();
            }
        }
    }

    /*
     * Public static utility methods.
     */

    public static void handleKeyguardResult (VoIPCallActivity activity, boolean result) {
        if (result) {
            Objects.requireNonNull(activity.call).onAnswer();
            activity.finish();
        } else
            Logger2.warn(activity, "Keyguard not dismissed: ignoring accept button press.");
    }

    /**
     * onReject tears the connection down with REJECTED, which also asks the registered activity to
     * finish. This activity is finished directly as well, covering the case where it is not
     * registered under that id.
     */
    static public void handleRejectPress (VoIPCallActivity activity) {
        Objects.requireNonNull(activity.call).onReject();
        activity.finish();
    }

    /*
     * Utility methods.
     */

    public final void requestKeyguardDismissal () {
        IncomingCallUiBinder callback = new IncomingCallUiBinder(this);
        KeyguardManager km = Utilities.castOrNull(KeyguardManager.class, getSystemService(KEYGUARD_SERVICE));
        if (km == null) {
            Logger2.warn(this, "Keyguard manager not available.");
            callback.f(false);
            return;
        }

        final boolean locked = km.isKeyguardLocked();
        if (!locked) {
            callback.f(true);
            return;
        }

        Logger2.info(this, "Requesting keyguard dismissal.");
        // The answer is deferred: KeyguardResultCallback receives the system's result and is given
        // the binder that forwards it to handleKeyguardResult.
        km.requestDismissKeyguard(this, new KeyguardResultCallback(this, callback));
    }

    /**
     * Does nothing while call is unset, so it can run before and after onCreate assigns the call.
     */
    public final void populateCallerInfo (CallBinding binding) {
        final VoIPConnection call = this.call;
        if (call != null) {
            binding.companyNameLabel.setText(call.data.companyName);
            binding.callerNameLabel.setText(call.data.getDisplayName());
        }
    }
}
