package com.dorvano.client.dependencies.webrtc.activities;

import static com.dorvano.client.MainLooperWait.waitForWithClock;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;


import com.dorvano.client.R;
import com.dorvano.client.dependencies.webrtc.fragments.AssistanceFragment;
import com.dorvano.client.dependencies.webrtc.fragments.ExpertAssistanceHudFragment;
import com.dorvano.client.layout.activities.ExpertImageGalleryActivity;
import com.dorvano.core.managers.AppLifecycleManager;
import com.dorvano.core.managers.CustomerCoreManager;
import com.dorvano.core.managers.ExpertCoreManager;
import com.dorvano.core.managers.SessionObserver;
import com.dorvano.data.ChatRoomMessage;
import com.dorvano.data.Company;
import com.dorvano.client.layout.fragments.operator.OperatorHomeKeyboardFragmentTest;
import com.dorvano.network.utilities.URIs;
import com.dorvano.persistence.PersistenceStore;
import com.dorvano.video.InputManager;

import java.nio.ByteBuffer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.webrtc.MediaStreamTrack;
import org.webrtc.RtpSender;

import server.AppServer;
import server.ServerState;

/**
 * The buttons of the call HUDs in no mode, tapped as a user taps them: the expert's take picture
 * and camera reach the customer's camera, stop hangs up, the message button sends a typed text,
 * and the microphone mutes.
 */
@RunWith(RobolectricTestRunner.class)
public class HudButtonsTest {

    @BeforeClass
    public static void startServer() {
        System.setProperty(URIs.SERVER_URL_PROPERTY, AppServer.start());
    }

    // The customer's device has a back and a front camera.
    @Before
    public void addCameras() {
        OperatorHomeKeyboardFragmentTest.addBackAndFrontCameras();
    }

    // The assistance ends on the server too, so that the next test's expert can take the customer.
    @After
    public void stopAssistance() throws Exception {
        AssistanceCallTest.stopExpertsAssistance();
    }

    private static AssistanceCallTest.Call startConnectedCall() throws Exception {
        AssistanceCallTest.Call call = AssistanceCallTest.startCall();
        assertNotNull(waitForWithClock(() -> call.customer.isConnected() && call.expert.isConnected() ? true : null));
        return call;
    }

    @Test
    public void expertsTakePictureUploadsTheCustomersPictureAndTheGalleryListsIt() throws Exception {
        AssistanceCallTest.Call call = startConnectedCall();
        ExpertAssistanceHudFragment hud = call.expert.getVideoFragment();
        ServerState.Assistance assistance = AppServer.get().getState().assistances.get(call.customer.getAssistanceID());

        // The customer's camera delivers frames until the picture taken from one is on the server
        // with the assistance, and the expert's gallery lists it.
        hud.getWidgets().getTakePicture().opt().performClick();
        ByteBuffer frame = ByteBuffer.allocateDirect(640 * 480 * 3 / 2);
        String imageId = waitForWithClock(() -> {
            InputManager.deliverFrame(640, 480, frame.duplicate());
            return assistance.images.isEmpty() ? null : assistance.images.get(0);
        });
        assertNotNull(imageId);
        hud.getBinding().footerStart.getChildAt(0).performClick();
        Intent gallery = shadowOf(call.expert).getNextStartedActivity();
        assertNotNull(waitForWithClock(() -> {
            ExpertImageGalleryActivity screen = Robolectric.buildActivity(ExpertImageGalleryActivity.class, gallery).setup().get();
            RecyclerView images = screen.findViewById(R.id.recyclerViewImages);
            return images.getAdapter().getItemCount() == 1 ? true : null;
        }));
    }

    @Test
    public void expertsCameraButtonSwitchesTheCustomersCamera() throws Exception {
        AssistanceCallTest.Call call = startConnectedCall();
        int before = InputManager.getActiveOrPendingCamera();

        call.expert.getVideoFragment().getWidgets().getAssistanceButton6().opt().performClick();
        assertNotNull(waitForWithClock(() -> InputManager.getActiveOrPendingCamera() != before ? true : null));
    }

    @Test
    public void stopEndsTheCallOnBothScreensAndTheServerFromEitherSide() throws Exception {
        for (boolean fromExpert : new boolean[]{false, true}) {
            AssistanceCallTest.Call call = startConnectedCall();
            ServerState.Assistance assistance = AppServer.get().getState().assistances.get(call.customer.getAssistanceID());
            AssistanceFragment hud = fromExpert ? call.expert.getAssistanceFragment() : call.customer.getAssistanceFragment();

            hud.getWidgets().getStop().opt().performClick();
            assertNotNull(waitForWithClock(() -> call.expert.isFinishing() && call.customer.isFinishing() ? true : null));
            assertTrue(assistance.stopped);
        }
    }

    @Test
    public void messageButtonSendsTheTypedTextToTheOtherSide() throws Exception {
        AssistanceCallTest.Call call = startConnectedCall();
        // The customer's app keeps its customer and chosen company (CustomerActivity), which the
        // call's sign-in above skips; the expert's app hears the messages that reach it as its
        // call screen does (a session observer of the expert's core manager).
        PersistenceStore.notifyDefaultCustomer(CustomerCoreManager.getInstance().getActiveCustomer());
        PersistenceStore.saveDefaultCompany(new Company("DEMO"));
        ChatRoomMessage[] received = new ChatRoomMessage[1];
        SessionObserver expertSide = new SessionObserver() {
            @Override
            public void onSessionNotice(AppLifecycleManager manager, ChatRoomMessage message, String text, boolean important) {
                received[0] = message;
            }
        };
        ExpertCoreManager.getInstance().addObserver(expertSide);

        // The customer taps the message button, types a text and sends it.
        call.customer.getAssistanceFragment().getWidgets().getComposeMessage().opt().performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        findEditText(dialog.getWindow().getDecorView()).setText("Open the left valve");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertNotNull(waitForWithClock(() -> received[0] != null && "Open the left valve".equals(received[0].getText()) ? true : null));
        ExpertCoreManager.getInstance().removeObserver(expertSide);
    }

    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void microphoneMutesAndUnmutesTheSentAudio() throws Exception {
        AssistanceCallTest.Call call = startConnectedCall();
        AssistanceFragment hud = call.customer.getAssistanceFragment();
        View microphone = hud.getWidgets().getMicrophoneMute().opt();

        microphone.performClick();
        assertTrue(call.customer.isMuted());
        assertTrue(hud.isMuted());
        assertNotNull(waitForWithClock(() -> !sentAudio(call.customer).enabled() ? true : null));

        microphone.performClick();
        assertFalse(call.customer.isMuted());
        assertFalse(hud.isMuted());
        assertNotNull(waitForWithClock(() -> sentAudio(call.customer).enabled() ? true : null));
    }

    private static MediaStreamTrack sentAudio(CallActivity screen) {
        for (RtpSender sender : screen.getPeerConnection().getSenders()) {
            if (MediaStreamTrack.AUDIO_TRACK_KIND.equals(sender.track().kind())) {
                return sender.track();
            }
        }
        return null;
    }
}
