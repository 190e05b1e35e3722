package com.dorvano.core.voip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telecom.Connection;
import android.telecom.ConnectionRequest;
import android.telecom.DisconnectCause;
import android.telecom.PhoneAccountHandle;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.dorvano.client.R;
import com.dorvano.client.layout.activities.CustomerActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class VoIPServiceTest {
    private static final String CALL = "{\"companycode\":\"acme\",\"companyname\":\"Acme\",\"expertemail\":\"eve@acme.test\","
            + "\"expertfirstname\":\"Eve\",\"expertlastname\":\"Stone\"}";

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void endCalls() {
        for (Object call : VoIPService.getConnections().values().toArray()) {
            ((VoIPConnection) call).onDisconnect();
        }
    }

    private VoIPConnection ring(VoIPService service) {
        PhoneAccountHandle handle = new PhoneAccountHandle(new ComponentName(context, VoIPService.class), "ActyVoIP");
        Bundle extras = new Bundle();
        extras.putString(VoIPConstants.prefix + ".expert_call", CALL);
        Connection connection = service.onCreateIncomingConnection(handle, new ConnectionRequest(handle, null, extras));
        return (VoIPConnection) connection;
    }

    @Test
    public void incomingCallRingsShowsAndIsDeclined() {
        VoIPService service = Robolectric.setupService(VoIPService.class);
        VoIPConnection call = ring(service);

        assertEquals(Connection.STATE_RINGING, call.getState());
        assertEquals("Eve Stone", call.getCallerDisplayName());
        assertTrue(VoIPService.hasActiveCall());

        VoIPCallActivity activity = Robolectric.buildActivity(VoIPCallActivity.class,
                VoIPService.createCallIntent(context, call.id, null)).setup().get();
        assertEquals("Acme", ((TextView) activity.findViewById(R.id.company_name)).getText().toString());
        assertEquals("Eve Stone", ((TextView) activity.findViewById(R.id.caller_name)).getText().toString());

        Intent decline = new Intent(context, VoIPCallDeclineReceiver.class);
        VoIPService.putCallId(decline, call.id);
        new VoIPCallDeclineReceiver().onReceive(context, decline);

        assertEquals(DisconnectCause.REJECTED, call.getDisconnectCause().getCode());
        assertNull(VoIPService.getConnections().get(call.id));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void answeringOpensTheCall() {
        VoIPService service = Robolectric.setupService(VoIPService.class);
        VoIPConnection call = ring(service);

        call.onAnswer();
        ShadowLooper.idleMainLooper();

        Intent opened = shadowOf(service).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(CustomerActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("acme", VoIPService.getCallData(opened).companyCode);
        assertEquals(DisconnectCause.ANSWERED_ELSEWHERE, call.getDisconnectCause().getCode());
        assertTrue(!VoIPService.hasActiveCall());
    }

    // The user answers on the call screen: its accept button answers the call, which opens it.
    @Test
    public void acceptButtonOfTheCallScreenAnswers() {
        VoIPService service = Robolectric.setupService(VoIPService.class);
        VoIPConnection call = ring(service);
        VoIPCallActivity activity = Robolectric.buildActivity(VoIPCallActivity.class,
                VoIPService.createCallIntent(context, call.id, null)).setup().get();

        activity.findViewById(R.id.accept_button).performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(activity.isFinishing());
        assertEquals(DisconnectCause.ANSWERED_ELSEWHERE, call.getDisconnectCause().getCode());
        Intent opened = shadowOf(service).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals("acme", VoIPService.getCallData(opened).companyCode);
    }

    @Test
    public void malformedCallDataCreatesNoConnection() {
        VoIPService service = Robolectric.setupService(VoIPService.class);
        PhoneAccountHandle handle = new PhoneAccountHandle(new ComponentName(context, VoIPService.class), "ActyVoIP");
        Bundle extras = new Bundle();
        extras.putString(VoIPConstants.prefix + ".expert_call", "not json");

        assertNull(service.onCreateIncomingConnection(handle, new ConnectionRequest(handle, null, extras)));
        assertNull(CallData.parse(null));
    }
}
