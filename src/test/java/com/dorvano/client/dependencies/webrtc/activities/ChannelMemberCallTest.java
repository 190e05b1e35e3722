package com.dorvano.client.dependencies.webrtc.activities;

import static com.dorvano.client.MainLooperWait.waitFor;
import static com.dorvano.client.MainLooperWait.waitForWithClock;
import static com.dorvano.client.layout.fragments.expert.ExpertChatRoomFragmentTest.findText;
import static com.dorvano.client.layout.fragments.expert.ExpertChatRoomFragmentTest.signInExpert;
import static com.dorvano.client.layout.fragments.operator.OperatorChatRoomsFragmentTest.layOut;
import static com.dorvano.client.layout.fragments.operator.OperatorChatRoomsFragmentTest.shown;
import static com.dorvano.client.layout.fragments.operator.OperatorChatRoomsFragmentTest.signedIn;
import static com.dorvano.client.layout.fragments.operator.OperatorChatRoomsFragmentTest.withText;
import static com.dorvano.client.layout.fragments.operator.OperatorHomeKeyboardFragmentTest.hud;
import static com.dorvano.client.layout.fragments.operator.OperatorHomeKeyboardFragmentTest.withImage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.util.Size;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.dorvano.client.R;
import com.dorvano.client.dependencies.webrtc.VideoCaptureFormat;
import com.dorvano.client.layout.activities.ExpertActivity;
import com.dorvano.client.layout.activities.OperatorActivity;
import com.dorvano.client.layout.fragments.expert.ExpertChannelsFragment;
import com.dorvano.client.layout.fragments.expert.ExpertChatChannelFragment;
import com.dorvano.client.layout.fragments.expert.ExpertChatChannelInfoFragment;
import com.dorvano.client.layout.fragments.operator.OperatorChatChannelFragment;
import com.dorvano.client.layout.fragments.operator.OperatorChatChannelInfoFragment;
import com.dorvano.client.layout.fragments.operator.OperatorChatChannelsFragment;
import com.dorvano.network.utilities.URIs;
import com.dorvano.video.InputManager;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import server.AppServer;
import server.ServerState;

/**
 * Calls to a member of a channel: the expert and the operator both sign in, one taps the other's
 * start-assistance button in the channel's info, the member's app takes the call as a customer, and
 * the two call screens connect through the app's own signalling on the server stand-in.
 */
// The operator's call screens load the app's native library: Robolectric turns that load and the
// package's native methods into no-ops.
@Config(instrumentedPackages = {"com.dorvano.client.video"})
@RunWith(RobolectricTestRunner.class)
public class ChannelMemberCallTest {

    @BeforeClass
    public static void startServer() {
        System.setProperty(URIs.SERVER_URL_PROPERTY, AppServer.start());
    }

    // The devices have a back camera (with the torch) and a front one, which deliver frames of
    // 1920x1080 and 1280x720, and the users have let the apps use the camera, the microphone and
    // headsets.
    @Before
    public void prepareDevices() {
        CameraManager cameras = (CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE);
        for (int facing : new int[] {CameraCharacteristics.LENS_FACING_BACK, CameraCharacteristics.LENS_FACING_FRONT}) {
            CameraCharacteristics camera = ShadowCameraCharacteristics.newCameraCharacteristics();
            shadowOf(camera).set(CameraCharacteristics.LENS_FACING, facing);
            shadowOf(camera).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, facing == CameraCharacteristics.LENS_FACING_BACK);
            shadowOf(camera).set(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES,
                    new int[] {CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE});
            shadowOf(camera).set(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM, 4f);
            shadowOf(camera).set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, new Rect(0, 0, 1920, 1080));
            shadowOf(camera).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                    .addOutputSize(ImageFormat.YUV_420_888, new Size(1920, 1080))
                    .addOutputSize(ImageFormat.YUV_420_888, new Size(1280, 720)).build());
            shadowOf(cameras).addCamera(facing == CameraCharacteristics.LENS_FACING_BACK ? "0" : "1", camera);
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.INTERNET,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private final Map<String, Intent> started = new HashMap<>();
    private final Map<String, Integer> starts = new HashMap<>();
    private final List<ActivityController<?>> screens = new ArrayList<>();

    // Takes the screens the apps started (the two apps share the process's list of started
    // activities), counting each.
    private Map<String, Intent> collect() {
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null) {
                started.put(next.getComponent().getClassName(), next);
                starts.merge(next.getComponent().getClassName(), 1, Integer::sum);
            }
        }
        return started;
    }

    // Opens the call screen an app started.
    private <A extends Activity> A open(Class<A> screen) throws InterruptedException {
        Intent intent = waitFor(() -> collect().get(screen.getName()));
        assertNotNull(screen.getSimpleName(), intent);
        ActivityController<A> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    // The closed call screens go, as the system ends finished activities (they release the camera).
    @After
    public void destroyScreens() {
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
    }

    @Test
    public void operatorCallsAnExpertOfTheChannel() throws Exception {
        ServerState state = AppServer.get().getState();
        ServerState.Channel channel = state.addChannel("DEMO", "Field team", null, false, "operator@demo.test");
        channel.members.add("expert@demo.test");
        // (The two apps share the process's storage: the caller signs in last, so that its
        // channel's info knows it as the current member.)
        ExpertActivity expert = signInExpert();
        OperatorActivity operator = signedIn();

        // The operator opens the channel's info from its bar and taps the expert's button.
        operator.findViewById(R.id.operators_tab_button).performClick();
        OperatorChatChannelsFragment channels = shown(operator, OperatorChatChannelsFragment.class);
        assertNotNull(channels);
        View row = waitFor(() -> {
            layOut(operator);
            return withText(channels.getView(), "Field team");
        });
        assertNotNull(row);
        ((View) row.getParent()).performClick();
        assertNotNull(shown(operator, OperatorChatChannelFragment.class));
        Toolbar toolbar = operator.findViewById(R.id.my_toolbar);
        assertNotNull(waitFor(() -> toolbar.getMenu().findItem(R.id.info_top_right_button)));
        toolbar.getMenu().performIdentifierAction(R.id.info_top_right_button, 0);
        OperatorChatChannelInfoFragment info = shown(operator, OperatorChatChannelInfoFragment.class);
        assertNotNull(info);
        View member = waitFor(() -> {
            layOut(operator);
            return withText(info.getView(), "Eric Expert");
        });
        assertNotNull(member);
        View button = ((View) member.getParent()).findViewById(R.id.ivRight);
        assertTrue(button.isShown());
        button.performClick();

        // The expert's app takes the call as a customer; the two screens connect.
        ExpertAsCustomerAssistanceActivity callee = open(ExpertAsCustomerAssistanceActivity.class);
        OperatorAssistanceActivity caller = open(OperatorAssistanceActivity.class);
        assertNotNull(waitForWithClock(() -> callee.isConnected() && caller._iceConnected ? true : null));
        ServerState.Assistance assistance = state.assistances.get(callee.getAssistanceID());
        assertEquals(state.findByUserName("expert@demo.test").id, assistance.customerId);

        // The expert's camera delivers frames of its first size (1280x720), which the capturer
        // takes back at its format, and of that format, until they show on the operator's screen.
        assertNotNull(waitForWithClock(() -> {
            VideoCaptureFormat format = callee.getVideoClient().getCaptureFormat();
            if (caller.getRemotePreviewFrameRatio() == (float) format.width / format.height) {
                return true;
            }
            InputManager.deliverFrame(1280, 720, ByteBuffer.allocateDirect(1280 * 720 * 3 / 2));
            InputManager.deliverFrame(format.width, format.height, ByteBuffer.allocateDirect(format.width * format.height * 3 / 2));
            return null;
        }));

        // The operator hangs up with the HUD's stop button: the assistance ends on the server and
        // both screens close.
        withImage(hud(caller).requireView(), R.drawable.assistance_floating_button_stop).performClick();
        assertNotNull(waitForWithClock(() -> caller.isFinishing() && callee.isFinishing() ? true : null));
        assertTrue(assistance.stopped);
    }

    @Test
    public void expertCallsAnOperatorOfTheChannel() throws Exception {
        ServerState state = AppServer.get().getState();
        ServerState.Channel channel = state.addChannel("DEMO", "Night desk", null, false, "expert@demo.test");
        channel.members.add("operator@demo.test");
        OperatorActivity operator = signedIn();
        ExpertActivity expert = signInExpert();

        // The expert opens the channel's info from its bar and taps the operator's button.
        expert.findViewById(R.id.operators_tab_button).performClick();
        View row = waitFor(() -> expert.fragmentStack.getTopFragment() instanceof ExpertChannelsFragment
                ? findText(expert.fragmentStack.getTopFragment().getView(), "Night desk") : null);
        assertNotNull(row);
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        assertNotNull(waitFor(() -> expert.fragmentStack.getTopFragment() instanceof ExpertChatChannelFragment ? true : null));
        shadowOf(expert).clickMenuItem(R.id.info_top_right_button);
        View member = waitFor(() -> expert.fragmentStack.getTopFragment() instanceof ExpertChatChannelInfoFragment
                ? findText(expert.fragmentStack.getTopFragment().getView(), "Olga Operator") : null);
        assertNotNull(member);
        View button = ((View) member.getParent()).findViewById(R.id.ivRight);
        assertTrue(button.isShown());
        button.performClick();

        // The operator's app takes the call as a customer; the two screens connect.
        OperatorAsCustomerAssistanceActivity callee = open(OperatorAsCustomerAssistanceActivity.class);
        ExpertAssistanceActivity caller = open(ExpertAssistanceActivity.class);
        assertNotNull(waitForWithClock(() -> caller.isConnected() && callee._iceConnected ? true : null));
        ServerState.Assistance assistance = state.assistances.get(caller.getAssistanceID());
        assertEquals(state.findByUserName("operator@demo.test").id, assistance.customerId);

        // The expert hangs up: the assistance ends on the server and both screens close. The
        // expert's app started one call screen for the call.
        caller.onBackRequested();
        assertNotNull(waitForWithClock(() -> caller.isFinishing() && callee.isFinishing() ? true : null));
        assertTrue(assistance.stopped);
        collect();
        assertEquals(1, (int) starts.get(ExpertAssistanceActivity.class.getName()));

        // Once the closed screen's result reaches the expert's home, the next call opens one again.
        shadowOf(expert).receiveResult(started.remove(ExpertAssistanceActivity.class.getName()), Activity.RESULT_CANCELED, null);
        button.performClick();
        assertNotNull(waitFor(() -> collect().get(ExpertAssistanceActivity.class.getName())));
        AssistanceCallTest.stopExpertsAssistance();
    }
}
