/*
 * One callback class that implements many block and listener interfaces, where the kind number and
 * a single target object fixed at construction decide what each callback does. a_5 switches on
 * kind to fill the sign-in form, create the call notification channels, post a VoIP call
 * notification, relay connection-state changes to a session manager, add a board shape, or notify
 * and stop RTC clients. applyTo, place and h also switch on kind, while getValue, d and i use only
 * the target. Each kind must be paired with a target, and data, of the types that branch casts to;
 * a mismatched pair fails with ClassCastException.
 */
package com.dorvano.client.layout.fragments.expert;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import com.dorvano.assistance.drawings.shapes.flat.BlinkShape;
import com.dorvano.assistance.drawings.shapes.flat.LivePointerShape;
import com.dorvano.assistance.drawings.shapes.flat.FlatShape;
import com.dorvano.assistance.drawings.shapes.flat.MarkShape;
import com.dorvano.client.R;
import com.dorvano.client.application.AppDelegate;
import com.dorvano.client.databinding.SignInBinding;
import com.dorvano.client.dependencies.webrtc.views.BoardView;
import com.dorvano.client.layout.SignInPresenter;
import com.dorvano.core.managers.ChannelMarker;
import com.dorvano.core.managers.CustomerCoreManager;
import com.dorvano.core.managers.ResultBlock;
import com.dorvano.core.managers.SessionManager;
import com.dorvano.core.voip.CallNotifier;
import com.dorvano.core.voip.VoIPConnection;
import com.dorvano.core.voip.VoIPService;
import com.dorvano.data.AgreementData;
import com.dorvano.data.Company;
import com.dorvano.data.Expert;
import com.dorvano.network.utilities.ConnectionDelegate;
import com.dorvano.network.utilities.ConnectionManager;
import com.dorvano.network.utilities.ConnectionMachine;
import com.dorvano.network.utilities.ConnectionStateBlock;
import com.dorvano.persistence.PersistenceStore;
import com.dorvano.persistence.PreferenceStore;
import com.dorvano.roots.AppContext;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.data.Geometry;
import com.jackfelle.jfkit.data.Image;
import com.jackfelle.jfkit.utilities.Executor;
import com.jackfelle.jfkit.utilities.Observers;
import com.jackfelle.jfkit.utilities.Utilities;

import app.chat.requests.ChatLogBlock;
import app.chat.requests.CustomerAccount;
import app.chat.requests.CustomerNetworkManager;
import app.board.tools.Placer;
import app.board.tools.Shape3DCreatorV1;
import app.board.tools.Shape2DCreator;
import compat.FullScreenIntents;
import compat.NotificationHelper;
import app.dispatch.Logger2;
import app.dispatch.PlatformHelper;
import com.dorvano.network.errors.ErrorCode;
import com.dorvano.network.errors.ErrorFactory;
import app.drawing.Shape;
import utils.FeatureFlags;
import utils.JsonUtils;
import utils.ResourceUtils;
import prefs.PreferenceReader;
import app.rtc.core.RtcClient;
import sounds.SoundResources;
import voice.TextFormatter;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public final class DispatchingBlock implements Utilities.IfLetBlock, Observers.NotificationBlock, Image.ImageLoader, Blocks.CompletionBlock, com.dorvano.network.socket.IndexedValueProvider, Executor.ExecutorBlock, com.dorvano.persistence.StorageUpdate, Blocks.FailureBlock, Blocks.BlockWithObject, Placer {
    /**
     * Picks the branch in every switch below; each method singles out its own kinds, and an
     * unlisted kind falls to that method's default branch.
     */
    public final int kind;
    /**
     * Object the selected branch works on; its runtime type must match the cast that branch makes.
     */
    public final Object target;

    public DispatchingBlock(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public void a_5(Object data) {
        boolean isGranted;
        switch (this.kind) {
            case 0:
                // Kind 0: data is the sign-in binding and target the fragment; the presenter is
                // set, the stored default expert's user name and password are prefilled when one
                // exists, and the sign-in click handler is installed.
                ExpertSignInFragment signInFragment = (ExpertSignInFragment) this.target;
                SignInBinding binding = (SignInBinding) data;
                binding.activityIndicatorView.setText(signInFragment.A(R.string.general_please_wait_server));
                SignInPresenter listener = signInFragment.getSignInListener();
                binding.setPresenter(listener);
                Expert defaultExpert = PersistenceStore.getDefaultExpert();
                if (defaultExpert != null) {
                    binding.emailField.setText(defaultExpert.userName);
                    binding.passwordField.setText(defaultExpert.password);
                }
                // The click listener gets the fragment only through a weak reference, so the
                // listener itself does not keep the fragment reachable.
                final WeakReference weakReference = new WeakReference(signInFragment);
                View signInButton = binding.signInButton;
                signInButton.setOnClickListener(new com.dorvano.client.layout.adapters.viewholders.chat.room.ChatRoomClickListener(weakReference, 29));
                // The hint is applied only when the button-hints flag is on; both paths then
                // return with nothing more to do.
                if (FeatureFlags.buttonHintsEnabled) {
                    TextFormatter.applyHint(signInButton, signInFragment.A(R.string.operator_login_done_button_title), null);
                    return;
                }
                return;
            case 2:
                // Kind 2: the ringing channel is deleted first, then the incoming-call channel is
                // created with the raw incoming-call sound, and the missed-call channel is created
                // with only a description.
                AppDelegate appDelegate = (AppDelegate) this.target;
                NotificationManager notificationManager = (NotificationManager) data;
                PlatformHelper.deleteRingingChannel(notificationManager);
                // These audio attributes are used only for the incoming-call sound.
                AudioAttributes.Builder builder = new AudioAttributes.Builder();
                builder.setContentType(4);
                builder.setUsage(6);
                AppContext.getInstance().getDependencies();
                String str2 = appDelegate.getString(R.string.ringing_notification_incoming_call_channel_description);
                NotificationChannel incomingCallChannel = PlatformHelper.incomingCallChannel(appDelegate.getString(R.string.ringing_notification_incoming_call_channel_name));
                incomingCallChannel.setDescription(str2);
                Uri soundUri = ResourceUtils.rawUri(appDelegate, SoundResources.incomingCallSound);
                // With a null sound URI the setSound call is skipped and the channel is created
                // without it.
                if (soundUri != null) {
                    incomingCallChannel.setSound(soundUri, builder.build());
                }
                notificationManager.createNotificationChannel(incomingCallChannel);
                AppContext.getInstance().getDependencies();
                String str3 = appDelegate.getString(R.string.ringing_notification_missed_call_channel_description);
                NotificationChannel missedCallChannel = PlatformHelper.missedCallChannel(appDelegate.getString(R.string.ringing_notification_missed_call_channel_name));
                missedCallChannel.setDescription(str3);
                notificationManager.createNotificationChannel(missedCallChannel);
                return;
            case 4:
                // Kind 4: target is the connection and data the service; it checks whether
                // full-screen intents may be used, logs a warning if not, and posts the call
                // notification either way.
                VoIPConnection conn = (VoIPConnection) this.target;
                VoIPService service = (VoIPService) data;
                NotificationHelper manager = new NotificationHelper(service);
                // Below API 29 the answer is treated as yes; from API 34 the notification manager
                // decides; in between the USE_FULL_SCREEN_INTENT permission check decides, where 0
                // means granted.
                if (Build.VERSION.SDK_INT >= 29) {
                    if (Build.VERSION.SDK_INT >= 34) {
                        isGranted = FullScreenIntents.canUse(manager.notificationManager);
                    } else {
                        if (service.checkSelfPermission("android.permission.USE_FULL_SCREEN_INTENT") == 0) {
                            isGranted = true;
                        } else {
                            isGranted = false;
                        }
                    }
                } else {
                    isGranted = true;
                }
                if (!isGranted) {
                    Logger2.logWarning("VoIPCallNotifications", "Full-screen intent not allowed: the call will be shown as a heads-up notification.");
                }
                // When post returns false the failure is only logged; no other way of presenting
                // the call is tried.
                if (!CallNotifier.post(service, conn, false)) {
                    Logger2.logError(service, "Failed to present VoIP call: call notification not posted (tier 2 not implemented yet).");
                    return;
                }
                return;
            case 9:
                // Kind 9 hands the engine state and the manager to ConnectionManager.handleState
                // unchanged.
                ConnectionManager.handleState((ConnectionMachine.Engine.State) this.target, (ConnectionManager) data);
                return;
            case 10:
                // Kind 10 acts on the state block's own mode: mode 0 clears suspension, mode 2
                // sets it, and any other mode does nothing.
                final ConnectionStateBlock stateBlock = (ConnectionStateBlock) this.target;
                ConnectionDelegate delegate = (ConnectionDelegate) data;
                switch (stateBlock.mode) {
                    case 0: {
                        SessionManager sessionManager = (SessionManager) delegate;
                        // The old flag is read before it is cleared, so resume is called only when
                        // the session really was suspended.
                        boolean wasSuspended = sessionManager.isSuspended();
                        sessionManager.setSuspended(false);
                        if (wasSuspended) {
                            sessionManager.resume(new ExpertActionBlock(9), null);
                        }
                        break;
                    }
                    case 2:
                        ((SessionManager) delegate).setSuspended(true);
                        break;
                    default:
                        break;
                }
                return;
            // Kind 19 adds the target live pointer shape to the board view given as data.
            case 19:
                ((BoardView) data).addLocalShape((LivePointerShape) this.target);
                return;
            case 27:
                // Kind 27 notifies the account's observers with a ResultBlock of mode 2; the
                // account is cast to CustomerCoreManager, so it must be one.
                CustomerAccount customerAccount = ((CustomerNetworkManager) data).getAccount();
                // With no account the session end is dropped, not queued.
                if (customerAccount != null) {
                    CustomerCoreManager customerCoreManager = (CustomerCoreManager) customerAccount;
                    customerCoreManager.getObservers().notifyObservers(new ResultBlock(2, customerCoreManager), true);
                    return;
                }
                return;
            case 28:
                // Kind 28 calls notifyStopped on the account's channel marker, cast to RtcClient;
                // a missing account or marker ends the call with no effect.
                CustomerAccount customerAccount2 = ((CustomerNetworkManager) data).getAccount();
                if (customerAccount2 != null) {
                    ChannelMarker channelMarker = ((CustomerCoreManager) customerAccount2).getChannelMarker();
                    if (channelMarker != null) {
                        ((RtcClient) channelMarker).notifyStopped();
                        return;
                    }
                    return;
                }
                return;
            default:
                // The default branch expects data to be the CustomerCoreManager itself, not a
                // network manager as in kinds 27 and 28. Without a channel marker nothing is
                // paused.
                ChannelMarker channelMarker2 = ((CustomerCoreManager) data).getChannelMarker();
                if (channelMarker2 != null) {
                    ((RtcClient) channelMarker2).stopExecutor();
                    return;
                }
                return;
        }
    }

    @Override
    public Object getValue(int i2) throws com.jackfelle.jfkit.data.Error {
        // Builds an empty JSONObject and, when the target handler is present, lets it fill the
        // object for the event name SE- followed by the index, so index 3 gives SE-3; a null
        // handler yields the empty object.
        com.dorvano.network.socket.JsonEventCallback handler = (com.dorvano.network.socket.JsonEventCallback) this.target;
        try {
            JSONObject jSONObject = new JSONObject();
            if (handler != null) {
                // Locale.US keeps the digits ASCII whatever the device locale.
                String format = String.format(Locale.US, "SE-%d", i2);
                handler.onEvent(format, jSONObject);
            }
            return jSONObject;
        } catch (JSONException e2) {
            // A JSONException from the handler is rethrown as a JSON conversion error carrying the
            // original cause.
            throw ErrorFactory.create(ErrorCode.JSON_CONVERSION_ERROR, null, e2);
        }
    }

    /**
     * The flag, result and error are all ignored; the target chat log block is completed in every
     * case.
     */
    @Override
    public void d(boolean z, Object obj, Throwable th) {
        ((ChatLogBlock) this.target).complete();
    }

    @Override
    public boolean applyTo(PreferenceStore preferenceStore) {
        // Kind 11 stores the favorited-companies map, kind 12 writes a company as the default, and
        // any other kind stores the web expert flavor.
        switch (this.kind) {
            case 11:
                return PersistenceStore.updateFavoritedCompanies((HashMap) this.target, preferenceStore);
            case 12:
                // The && short-circuits, so setDefaultCompany runs only when the codes match and a
                // different company returns false with the store untouched; a missing stored code
                // reads as null and matches only a company whose code is null.
                return Objects.equals(((Company) this.target).code, JsonUtils.optString(((PreferenceReader) preferenceStore).getJsonObject("default_company"), "code", null)) && PersistenceStore.setDefaultCompany(preferenceStore, ((Company) this.target).toJson());
            default:
                return PersistenceStore.setWebExpertFlavor((AgreementData) this.target, preferenceStore);
        }
    }

    @Override
    public void place(Shape3DCreatorV1 shape3DCreatorV1, final Geometry.Point3D point3D) {
        // Both branches set the target shape's position to the given point before adding it; kind
        // 20 expects a BlinkShape and any other kind a MarkShape.
        switch (this.kind) {
            case 20:
                final FlatShape assoc = (BlinkShape) this.target;
                assoc.setPosition(point3D);
                shape3DCreatorV1.addShape(assoc);
                return;
            default:
                final FlatShape assoc2 = (MarkShape) this.target;
                assoc2.setPosition(point3D);
                shape3DCreatorV1.addShape(assoc2);
                return;
        }
    }

    @Override
    public Bitmap h() {
        // Kind 5 decodes the target stream on each call; any other kind returns the target as an
        // already decoded bitmap.
        switch (this.kind) {
            case 5:
                return BitmapFactory.decodeStream((InputStream) this.target);
            default:
                return (Bitmap) this.target;
        }
    }

    /**
     * The failure is passed to the target block's g together with false.
     */
    @Override
    public void i(Throwable th) {
        ((Blocks.SimpleCompletionBlock) this.target).g(th, false);
    }

    /**
     * Keeps only the shape and kind; the creator argument is not stored.
     */
    public DispatchingBlock(Shape2DCreator factory, Shape shape, int i) {
        this.kind = i;
        this.target = shape;
    }
}
