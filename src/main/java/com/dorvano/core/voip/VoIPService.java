/*
 * ConnectionService for the app's self-managed phone account, plus static helpers for the
 * incoming-call flow. registerPhoneAccount registers the account. handleIncomingExpertCall packs
 * the call data as JSON into telecom extras. Telecom then calls back either
 * onCreateIncomingConnection, which builds a VoIPConnection, or onCreateIncomingConnectionFailed,
 * which falls back to a ringing notification. Process-wide static maps track the live connections
 * and their call screens by call id; connections add and remove themselves, and the activity
 * registers and unregisters itself.
 */
package com.dorvano.core.voip;

import app.dispatch.Logger2;
import app.dispatch.LogTagSupplier;
import app.dispatch.LogTagged;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;
import android.telecom.Connection;
import android.telecom.ConnectionRequest;
import android.telecom.ConnectionService;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;

import androidx.core.app.NotificationManagerCompat;

import com.dorvano.client.layout.activities.CustomerActivity;
import com.dorvano.core.notifications.RingingNotifications;
import com.dorvano.roots.AppContext;
import com.dorvano.core.utilities.DefaultUtility;
import com.google.android.gms.internal.measurement.t3_2;
import com.jackfelle.jfkit.utilities.Utilities;

import utils.JsonUtils;

import navigation.DefaultNavigator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;



public class VoIPService extends ConnectionService implements LogTagged, VoIPServiceRef {
    private static final String TAG = "VoIPService";
    private final LogTagSupplier logTag;

    /**
     * The same id is used when registering the account and when building the handle for incoming
     * calls, so the two handles match.
     */
    private static final String ACCOUNT_ID = "ActyVoIP";
    private static final String ACCOUNT_LABEL = "Example VoIP";
    /**
     * One extra key holds three kinds of value: a JSON string in the telecom extras, a call id
     * string in call-screen intents, and a parcelable CallData for the customer screen.
     */
    private static final String EXTRA_CALL_ID = t3_2.m(new StringBuilder(), VoIPConstants.prefix, ".expert_call");
    private static final IndexedValueProvider connectionListener = new IndexedValueProvider();
    /**
     * Keyed by VoIPConnection.id. Its size alone decides hasActiveCall, so one entry blocks any
     * new incoming call.
     */
    private static final Map<String, VoIPConnection> connections = new HashMap<>();
    /**
     * Keyed by call id; entries are added and removed by VoIPCallActivity and read by
     * removeConnection.
     */
    private static final Map<String, Activity> activities = new HashMap<>();

    public static Map getConnections(){
        return connections;
    }

    /**
     * Reads the parcelable CallData that openCustomerActivity stores; returns null for a null
     * intent.
     */
    public static CallData getCallData(final Intent intent) {
        return intent != null ?
                (CallData) intent.getParcelableExtra(EXTRA_CALL_ID) :
                null;
    }

    /**
     * Returns null when the intent has no id or the call is no longer registered.
     */
    public static VoIPConnection findConnection (final Intent intent) {
        String id = intent.getStringExtra(EXTRA_CALL_ID);
        return id != null ? connections.get(id) : null;
    }

    public static String getCallId (Intent intent) {
        return intent.getStringExtra(EXTRA_CALL_ID);
    }

    /**
     * Returns false when the device or telecom cannot take the call. Returns true when telecom was
     * asked to add it, or when it was turned away as busy with a missed-call notification.
     */
    public static boolean handleIncomingExpertCall (final CallData data) {
        final PackageManager pm = AppContext.getApplication().getPackageManager();
        // From API 33 the telecom feature is checked; older versions check the connection-service
        // feature.
        if (!(Build.VERSION.SDK_INT >= 33 ?
                pm.hasSystemFeature(PackageManager.FEATURE_TELECOM) :
                pm.hasSystemFeature(PackageManager.FEATURE_CONNECTION_SERVICE))) {
            Logger2.warning(TAG, "Incoming expert call not handled: VoIP feature not supported.");
            return false;
        }

        // Only one waiting call is allowed; a second call while one is still registered is
        // reported as missed instead.
        if(hasActiveCall()) {
            Logger2.error(TAG, String.format(Locale.US,
                    "Incoming expert call rejected: another incoming call is still waiting for response. [data = '%s']",
                    data));
            RingingNotifications.notifyMissedExpertCall(data, AppContext.getApplication());
            return true;
        }

        final TelecomManager tm = Utilities.castOrNull(TelecomManager.class,
                AppContext.getApplication().getSystemService(Context.TELECOM_SERVICE));
        if (tm == null) {
            Logger2.warning(TAG, "Incoming expert call not handled: VoIP service not available.");
            return false;
        }

        final ComponentName component = new ComponentName(AppContext.getApplication(), VoIPService.class);
        final PhoneAccountHandle handle = new PhoneAccountHandle(component, ACCOUNT_ID);
        // The check uses the same handle that registerPhoneAccount registers.
        if (!tm.isIncomingCallPermitted(handle)) {
            Logger2.warning(TAG, "Incoming expert call not handled: incoming call not permitted.");
            return false;
        }

        Logger2.info(TAG, String.format(Locale.US, "Handling incoming expert call. [data = '%s']", data));
        Bundle extras = new Bundle();
        // These five fields are read back by CallData.parse in onCreateIncomingConnection and in
        // its failure counterpart.
        JSONObject json = new JSONObject();
        JsonUtils.putOpt(json, "companycode", data.companyCode);
        JsonUtils.putOpt(json, "companyname", data.companyName);
        JsonUtils.putOpt(json, "expertemail", data.expertEmail);
        JsonUtils.putOpt(json, "expertfirstname", data.expertFirstName);
        JsonUtils.putOpt(json, "expertlastname", data.expertLastName);
        extras.putString(EXTRA_CALL_ID, json.toString());
        // Telecom answers asynchronously with onCreateIncomingConnection or
        // onCreateIncomingConnectionFailed.
        tm.addNewIncomingCall(handle, extras);

        return true;
    }

    public static boolean hasActiveCall () {
        return connections.size() != 0;
    }

    public static Intent createCallIntent (Context context, String callId, String action) {
        final Intent intent = new Intent(context, VoIPCallActivity.class);
        intent.setAction(action);
        // NEW_TASK allows starting the activity from a context that is not an activity, such as
        // this service or a notification.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_CALL_ID, callId);
        return intent;
    }

    public static void registerActivity (VoIPCallActivity activity, String callId)
    {
        activities.put(callId, activity);
    }

    public static void putCallId (Intent intent, String callId) {
        intent.putExtra(EXTRA_CALL_ID, callId);
    }

    /**
     * Uses the same feature and TelecomManager checks as handleIncomingExpertCall, then registers
     * the account under the handle that method builds.
     */
    public static void registerPhoneAccount() {
        final PackageManager pm = AppContext.getApplication().getPackageManager();
        if(!(Build.VERSION.SDK_INT >= 33 ?
                pm.hasSystemFeature(PackageManager.FEATURE_TELECOM) :
                pm.hasSystemFeature(PackageManager.FEATURE_CONNECTION_SERVICE))) {
            Logger2.warning(TAG, "Setup failed: VoIP feature not supported.");
            return;
        }

        final TelecomManager tm = Utilities.castOrNull(TelecomManager.class,
                AppContext.getApplication().getSystemService(Context.TELECOM_SERVICE));
        if (tm == null) {
            Logger2.warning(TAG, "Setup failed: VoIP service not available.");
            return;
        }

        final Context context = AppContext.getApplication();
        final ComponentName component = new ComponentName(context, VoIPService.class);
        final PhoneAccountHandle handle = new PhoneAccountHandle(component, ACCOUNT_ID);
        final PhoneAccount.Builder builder = new PhoneAccount.Builder(handle, ACCOUNT_LABEL);
        // Self-managed: the app provides its own call UI rather than the system dialer.
        builder.setCapabilities(PhoneAccount.CAPABILITY_SELF_MANAGED);
        builder.setSupportedUriSchemes(Collections.unmodifiableList(new ArrayList<>(Arrays.asList(PhoneAccount.SCHEME_SIP))));
        // A failed icon is only logged; the account is still registered without it.
        try {
            final Icon icon = Icon.createWithResource(AppContext.getApplication(), android.R.drawable.sym_action_call);
            builder.setIcon(icon);
        } catch (Exception e) {
            Logger2.error(TAG, "Failed to set phone account icon.");
        }

        Logger2.info(TAG, "Registering phone account.");
        tm.registerPhoneAccount(builder.build());

        DefaultUtility.getInstance().register(connectionListener);
    }

    public static void unregisterActivity (String callId) {
        activities.remove(callId);
    }

    @Override
    public final LogTagSupplier getLogTag () {
        return this.logTag;
    }

    public VoIPService () {
        this.logTag = new LogTagSupplier(TAG);
        Logger2.debug(this.logTag, "Allocated.");
    }

    public final void addConnection (VoIPConnection connection) {
        connections.put(connection.id, connection);
    }

    /**
     * The call screen's map entry is left in place here; the activity removes it in onDestroy.
     * Finishing is skipped if the screen is already finishing.
     */
    public final void removeConnection (VoIPConnection connection) {
        final String callId = connection.id;
        connections.remove(callId);
        NotificationManagerCompat.from(this).cancel(callId, 0);
        final Activity activity = activities.get(callId);
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    public final void openCustomerActivity(final VoIPConnection connection) {
        AppContext.get().getNavigator().getClass();
        final Intent intent = new Intent(this, CustomerActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The parcelable CallData is stored under the call id key; getCallData reads it back.
        intent.putExtra(EXTRA_CALL_ID, connection.data);
        startActivity(intent);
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
    public final Connection onCreateIncomingConnection (PhoneAccountHandle connectionManagerPhoneAccount,
                                                  ConnectionRequest request) {

        // A null return here means no connection is created for this request.
        final Bundle extras = request.getExtras();
        if (extras == null) {
            Logger2.error(this, "VoIP call initiation failed: missing extras.");
            return null;
        }

        // The extras hold the JSON string written by handleIncomingExpertCall.
        final CallData data = CallData.parse(extras.getString(EXTRA_CALL_ID));
        if (data == null) {
            Logger2.error(this, "VoIP call initiation failed: missing data.");
            return null;
        }

        Logger2.info(this, "Initiating VoIP call.");

        return VoIPConnection.create(data, this);
    }

    @Override
    public final void onCreateIncomingConnectionFailed (PhoneAccountHandle connectionManagerPhoneAccount,
                                                  ConnectionRequest request) {
        Logger2.error(this, "VoIP call initiation failed: incoming call refused by the system; " +
                "falling back to ringing notification.");

        final Bundle extras = request.getExtras();
        if (extras == null) {
            Logger2.error(this, "Failed to handle VoIP call as ringing notification: missing extras.");
            return;
        }

        final CallData data = CallData.parse(extras.getString(EXTRA_CALL_ID));
        if (data == null) {
            Logger2.error(this, "Failed to handle VoIP call as ringing notification: missing data.");
            return;
        }

        Logger2.info(this, "Handling VoIP call as ringing notification.");
        // When telecom refuses the call, the same CallData is shown as a ringing notification
        // instead.
        RingingNotifications.notifyIncomingExpertCall(data, this);
    }
}
