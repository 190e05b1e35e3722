package com.dorvano.client.dependencies.webrtc.activities;

import static com.dorvano.client.MainLooperWait.waitForWithClock;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import agreements.Agreement;
import com.dorvano.client.R;
import app.chat.requests.CustomerNetworkManager;
import app.chat.requests.ExpertNetworkManager;
import app.dispatch.CallbackRouter;

import com.dorvano.assistance.MeetingState;
import com.dorvano.assistance.AssistanceMode;
import com.dorvano.assistance.drawings.shapes.flat.BlinkShape;
import com.dorvano.client.application.ActionBlock;
import com.dorvano.client.core.CustomerIncomingChatHandler;
import com.dorvano.client.core.WritingTask;
import com.dorvano.client.databinding.StatusBindingBase;
import com.dorvano.client.dependencies.webrtc.fragments.AssistanceFragment;
import com.dorvano.client.dependencies.webrtc.fragments.ExpertAssistanceHudFragment;
import com.dorvano.client.dependencies.webrtc.fragments.OverlayFragment;
import com.dorvano.client.dependencies.webrtc.views.PreviewContainerView;
import com.dorvano.client.layout.activities.ExpertImageGalleryActivity;
import app.assistance.AssistanceHudWidgets;
import com.dorvano.client.dependencies.webrtc.PeerConnectionClient;
import com.dorvano.client.dependencies.webrtc.VideoCaptureFormat;
import com.dorvano.client.dependencies.webrtc.views.BoardView;
import com.dorvano.client.dependencies.webrtc.views.TaskDispatcher;
import com.dorvano.core.managers.AppLifecycleManager;
import com.dorvano.core.managers.CustomerCoreManager;
import com.dorvano.core.managers.ExpertCoreManager;
import com.dorvano.core.managers.ResultBlock;
import com.dorvano.core.managers.ServiceBlock;
import com.dorvano.core.managers.SessionCallbacks;
import com.dorvano.core.managers.ValueWrapper;
import com.dorvano.data.ActionData;
import com.dorvano.data.AssistanceStarted;
import com.dorvano.data.ChatRoomMessage;
import com.dorvano.data.Company;
import com.dorvano.data.Customer;
import com.dorvano.data.Expert;
import com.dorvano.data.SessionInfo;
import com.dorvano.network.utilities.URIs;
import com.dorvano.video.InputManager;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.data.Geometry;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.webrtc.PeerConnection;

import server.AppServer;
import server.ServerState;

/**
 * Assistance calls between a customer and an expert: both sign in on the server stand-in, the
 * customer queues, the expert takes the customer, and the two call screens open and connect
 * through the app's own signalling.
 */
@RunWith(RobolectricTestRunner.class)
public class AssistanceCallTest {

    @BeforeClass
    public static void startServer() {
        System.setProperty(URIs.SERVER_URL_PROPERTY, AppServer.start());
    }

    /** What the home screens hear when the assistance starts (they then open the call screens). */
    static final class StartedCallbacks implements SessionCallbacks {
        volatile AssistanceStarted started;
        public void onSessionStart(AppLifecycleManager manager, CallbackRouter router) { }
        public void onSessionEnd(AppLifecycleManager manager) { }
        public void onSessionUpdate(AppLifecycleManager manager, AssistanceStarted assistance) { started = assistance; }
        public void onSessionConnect(AppLifecycleManager manager, Agreement agreement, ResultBlock result, ServiceBlock service) { }
    }

    /** The two open call screens. */
    static final class Call {
        CustomerAssistanceActivity customer;
        ExpertAssistanceActivity expert;
    }

    /**
     * Both sign in, the customer enters the DEMO queue, the expert takes the customer, and each
     * side opens its call screen with the extras its home screen puts in (CustomerActivity's
     * launchAssistance, ExpertActivity's startAssistance).
     */
    static Call startCall() throws Exception {
        CustomerCoreManager customers = CustomerCoreManager.getInstance();
        ExpertCoreManager experts = ExpertCoreManager.getInstance();
        StartedCallbacks customerHome = new StartedCallbacks();
        StartedCallbacks expertHome = new StartedCallbacks();
        customers.addSessionCallbacks(customerHome);
        experts.addSessionCallbacks(expertHome);
        CustomerNetworkManager customerNetwork = (CustomerNetworkManager) customers.getNetworkManager();
        ExpertNetworkManager expertNetwork = (ExpertNetworkManager) experts.getNetworkManager();
        expertNetwork.connectService(new Blocks.SimpleCompletion(() -> { }));

        // The customer signs in as CustomerActivity's connectCustomer does: the core manager
        // connects, signs the member in and makes it the active customer.
        Customer customer = new Customer();
        customer.userName = "customer@demo.test";
        customer.password = "customer";
        Object[] signedIn = new Object[2];
        Blocks.Completion<Object> customerSignedIn = new Blocks.Completion<>(r -> signedIn[0] = r, e -> signedIn[0] = e);
        customers.connect(new Blocks.SimpleCompletion(new ActionBlock(15, customers.getExecutor(), new ValueWrapper(customer), customerSignedIn), customerSignedIn::executeWithError));
        expertNetwork.getSocketClient().emitSignIn("expert@demo.test", "expert", new Blocks.Completion<>(r -> signedIn[1] = r, e -> signedIn[1] = e));
        assertNotNull(waitForWithClock(() -> signedIn[0] != null && signedIn[1] != null ? true : null));
        assertTrue(signedIn[0] instanceof Customer);
        customers.startSession(null, null);
        Expert expertAccount = (Expert) signedIn[1];
        experts.setExpert(expertAccount);
        experts.startSession(null, null);

        customerNetwork.getSocketClient().emitAssistanceEnterQueue("DEMO", null, null, new Blocks.Completion<>(r -> { }, e -> { }));
        String customerCode = waitForWithClock(() -> AppServer.get().getState().queue("DEMO").isEmpty() ? null
                : AppServer.get().getState().queue("DEMO").get(0).customerId);
        assertNotNull(customerCode);
        // The expert takes the customer from the queue (ExpertActivity's request).
        expertNetwork.getExecutor().execute(new TaskDispatcher(customerCode, SessionInfo.createChatDefaults(), true, new Blocks.Completion<>(r -> { }, e -> { }), 6), null);
        assertNotNull(waitForWithClock(() -> customerHome.started != null && expertHome.started != null ? true : null));

        Call call = new Call();
        AssistanceStarted session = customerHome.started;
        Intent customerIntent = new Intent(RuntimeEnvironment.getApplication(), CustomerAssistanceActivity.class)
                .putExtra("com.dorvano.client.companyCode", session.accountInfo.companyCode)
                .putExtra("com.dorvano.client.companyName", session.accountInfo.companyName)
                .putExtra("com.dorvano.client.operator", session.peer.getOperator())
                .putExtra("com.dorvano.client.firstName", session.peer.getFirstName())
                .putExtra("com.dorvano.client.lastName", session.peer.getLastName())
                .putExtra("com.dorvano.client.configuration", session);
        call.customer = Robolectric.buildActivity(CustomerAssistanceActivity.class, customerIntent).setup().get();

        AssistanceStarted assistance = expertHome.started;
        ActionData data = new ActionData();
        data.assistanceId = assistance.assistanceId;
        data.firstName = assistance.peer.getFirstName();
        data.lastName = assistance.peer.getLastName();
        data.operator = assistance.peer.getOperator();
        data.active = assistance.active ? "true" : "false";
        data.role = assistance.host ? "host" : "lurker";
        Intent expertIntent = new Intent(RuntimeEnvironment.getApplication(), ExpertAssistanceActivity.class)
                .putExtra("com.dorvano.client.assistanceOperator", data.toJson().toString())
                .putExtra("com.dorvano.client.companyCode", expertAccount.company.code)
                .putExtra("com.dorvano.client.operator", expertAccount.userName)
                .putExtra("com.dorvano.client.configuration", assistance)
                .setData(Uri.parse("https://webclient.example/"));
        call.expert = Robolectric.buildActivity(ExpertAssistanceActivity.class, expertIntent).setup().get();
        return call;
    }

    // The assistance ends on the server too, so that the next test's expert can take the customer.
    @After
    public void stopAssistance() throws Exception {
        stopExpertsAssistance();
    }

    static void stopExpertsAssistance() throws Exception {
        boolean[] stopped = new boolean[1];
        ((ExpertNetworkManager) ExpertCoreManager.getInstance().getNetworkManager()).getSocketClient()
                .emitAssistanceStop(false, new Blocks.SimpleCompletion(() -> stopped[0] = true, e -> stopped[0] = true));
        waitForWithClock(() -> stopped[0] ? true : null);
    }

    @Test
    public void customerAndExpertConnectAndHangUp() throws Exception {
        Call call = startCall();
        assertNotNull(waitForWithClock(() -> call.customer.isConnected() && call.expert.isConnected() ? true : null));

        // The expert hangs up: the assistance ends on the server and both screens close.
        ServerState.Assistance assistance = AppServer.get().getState().assistances.get(call.customer.getAssistanceID());
        call.expert.onBackRequested();
        assertNotNull(waitForWithClock(() -> call.expert.isFinishing() && call.customer.isFinishing() ? true : null));
        assertTrue(assistance.stopped);
    }

    @Test
    public void customerHangsUpAndBothScreensClose() throws Exception {
        Call call = startCall();
        assertNotNull(waitForWithClock(() -> call.customer.isConnected() && call.expert.isConnected() ? true : null));

        // The customer hangs up (back): the assistance ends on the server and both screens close.
        ServerState.Assistance assistance = AppServer.get().getState().assistances.get(call.customer.getAssistanceID());
        call.customer.onBackPressed();
        assertNotNull(waitForWithClock(() -> call.customer.isFinishing() && call.expert.isFinishing() ? true : null));
        assertTrue(assistance.stopped);
    }

    @Test
    public void expertsDrawingShowsOnTheCustomerBoard() throws Exception {
        Call call = startCall();
        assertNotNull(waitForWithClock(() -> call.customer.isConnected() && call.expert.isConnected() ? true : null));

        assertBlinkReaches(call.expert, call.customer);
    }

    // The receiving device can play the blink's sound; the sender's board hands a blink drawn at
    // its middle to its screen, which sends it, and the receiver's screen shows it.
    private static void assertBlinkReaches(CallActivity sender, CallActivity receiver) throws InterruptedException {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + receiver.getPackageName() + "/" + R.raw.blink), new ShadowMediaPlayer.MediaInfo(500, 0));
        BoardView board = sender.getBoardView();
        Object[] sent = new Object[1];
        sender.onDrawingCommit(board, "blink", new Geometry.Point(board.getWidth() / 2f, board.getHeight() / 2f),
                new Blocks.Completion<>(r -> sent[0] = true, e -> sent[0] = e));
        assertEquals(true, sent[0]);
        assertNotNull(waitForWithClock(() -> receiver.getShapes().isEmpty() ? null : (BlinkShape) receiver.getShapes().get(0)));
    }

    @Test
    public void customersDrawingShowsOnTheExpertBoard() throws Exception {
        Call call = startCall();
        assertNotNull(waitForWithClock(() -> call.customer.isConnected() && call.expert.isConnected() ? true : null));

        // Drawn on the customer's board, once the call is up.
        assertBlinkReaches(call.customer, call.expert);
    }

    @Test
    public void expertsFreezeAndUnfreezeShowOnBothScreens() throws Exception {
        Call call = startCall();
        assertNotNull(waitForWithClock(() -> call.customer.isConnected() && call.expert.isConnected() ? true : null));
        ExpertAssistanceHudFragment hud = call.expert.getVideoFragment();

        // The expert's freeze button asks the customer to freeze; the customer's answer freezes the
        // expert's screen too, whose HUD then offers to leave the freeze.
        hud.getWidgets().getToolbarButton6().opt().performClick();
        assertNotNull(waitForWithClock(() -> call.customer.isFreezeActive() && call.expert.isFreezeActive() ? true : null));
        assertTrue(hud.getBinding().firstBox.indexOfChild(hud.getWidgets().getCancelFeature().opt()) >= 0);

        hud.getWidgets().getCancelFeature().opt().performClick();
        assertNotNull(waitForWithClock(() -> !call.customer.isFreezeActive() && !call.expert.isFreezeActive() ? true : null));
        assertTrue(hud.getBinding().footerMiddle.getChildCount() > 0);
    }

    @Test
    public void expertsArButtonTogglesTheScreensAr() throws Exception {
        Call call = startCall();
        assertNotNull(waitForWithClock(() -> call.customer.isConnected() && call.expert.isConnected() ? true : null));
        ExpertAssistanceHudFragment hud = call.expert.getVideoFragment();

        // The AR button puts the expert's screen in AR; cancel leaves it, and the call goes on.
        hud.getWidgets().getAssistanceButton5().opt().performClick();
        assertEquals(AssistanceMode.AUGMENTED_REALITY, call.expert.getAssistanceMode());
        hud.getWidgets().getCancelFeature().opt().performClick();
        assertEquals(AssistanceMode.NONE, call.expert.getAssistanceMode());
        ShadowLooper.idleMainLooper();
        assertTrue(call.expert.isConnected() && call.expert.getPeerConnectionClient() != null);
    }

    @Test
    public void translatedMessageReachesTheCallScreen() throws Exception {
        Call call = startCall();
        assertNotNull(waitForWithClock(() -> call.customer.isConnected() ? true : null));

        // The chat handler hands a received message to the screen of the call (the meeting's
        // broadcast receiver), which shows it.
        ChatRoomMessage message = new ChatRoomMessage();
        new WritingTask(CustomerIncomingChatHandler.getInstance(), message, new Company("DEMO")).showSpeechEnhancedDialog();
        assertNotNull(waitForWithClock(() -> call.customer.getAssistanceFragment().getLastMessage() == message ? true : null));
    }

    @Test
    public void speechResultDialogSendsTheEditedText() throws Exception {
        Call call = startCall();
        assertNotNull(waitForWithClock(() -> call.customer.isConnected() ? true : null));

        // The recognised speech is shown for the customer to check; the customer edits and sends it.
        call.customer.runOnUiThread(new SpeechResultRunnable(call.customer, "open the valve", 0));
        Fragment dialog = waitForWithClock(() -> call.customer.getSupportFragmentManager().findFragmentByTag("SpeechRecordingResultDialog"));
        assertNotNull(dialog);
        EditText text = dialog.requireView().findViewById(R.id.edText);
        assertEquals("open the valve", text.getText().toString());
        dialog.requireView().findViewById(R.id.tvEdit).performClick();
        text.setText("open the left valve");
        dialog.requireView().findViewById(R.id.tvSend).performClick();
        assertEquals("open the left valve", call.customer.getSpeechResult());
        assertNotNull(waitForWithClock(() -> call.customer.getSupportFragmentManager().findFragmentByTag("SpeechRecordingResultDialog") == null ? true : null));
    }

    @Test
    public void expertsPictureRequestUploadsTheCustomersPicture() throws Exception {
        Call call = startCall();
        assertNotNull(waitForWithClock(() -> call.customer.isConnected() && call.expert.isConnected() ? true : null));

        // The expert asks for a picture of at most 2000 pixels a side; the customer's camera backend
        // delivers its frames (I420, wider than that) until the picture taken from one is on the
        // server, with the assistance.
        call.expert.onPictureRequested(call.expert.getAssistanceFragment());
        ServerState.Assistance assistance = AppServer.get().getState().assistances.get(call.customer.getAssistanceID());
        assertNotNull(assistance);
        ByteBuffer frame = ByteBuffer.allocateDirect(2400 * 40 * 3 / 2);
        String imageId = waitForWithClock(() -> {
            InputManager.deliverFrame(2400, 40, frame.duplicate());
            return assistance.images.isEmpty() ? null : assistance.images.get(0);
        });
        assertNotNull(imageId);
        byte[] jpeg = AppServer.get().getState().images.get(imageId).bytes;
        Bitmap picture = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(2000, picture.getWidth());
    }

    @Test
    public void expertsHudShowsTheBandwidthOfTheCustomersVideo() throws Exception {
        Call call = startCall();
        assertNotNull(waitForWithClock(() -> call.customer.isConnected() && call.expert.isConnected() ? true : null));
        AssistanceFragment hud = call.expert.getVideoFragment();

        // The expert asks for the medium video (640x480) once the signalling is stable: the
        // customer's capturer takes a format of about that many pixels (portrait here).
        PeerConnectionClient customerClient = call.customer.getVideoClient();
        assertNotNull(waitForWithClock(() -> Math.abs(customerClient.getCaptureFormat().width * customerClient.getCaptureFormat().height - 640 * 480) < 640 * 48 ? true : null));
        // The camera delivers a frame of its first size (1280x720), which the capturer takes back
        // at the new format, and one of that format, until that one reaches the expert's screen.
        assertNotNull(waitForWithClock(() -> {
            VideoCaptureFormat format = customerClient.getCaptureFormat();
            if (call.expert.getVideoAspectRatio() == (float) format.width / format.height) {
                return true;
            }
            InputManager.deliverFrame(1280, 720, ByteBuffer.allocateDirect(1280 * 720 * 3 / 2));
            InputManager.deliverFrame(format.width, format.height, ByteBuffer.allocateDirect(format.width * format.height * 3 / 2));
            return null;
        }));
        // The expert's stats, every 5 s, count that frame's bytes (416x744: 725 kbit/s over 5 s),
        // averaged with the two starting samples of 450 kbit/s to 542 of the 600 full scale.
        assertEquals(Integer.valueOf(90), waitForWithClock(() -> hud.getQualityLevel() == 100 ? null : hud.getQualityLevel()));
    }

    @Test
    public void expertsHudShowsThePeerAndItsButtonsAndOpensTheGallery() throws Exception {
        Call call = startCall();
        assertNotNull(waitForWithClock(() -> call.customer.isConnected() && call.expert.isConnected() ? true : null));
        ExpertAssistanceHudFragment hud = call.expert.getVideoFragment();
        AssistanceHudWidgets widgets = hud.getWidgets();
        StatusBindingBase bars = hud.getBinding();

        // Each HUD's title names the other party of the call.
        assertEquals("Carla Customer", bars.titleText.getText().toString());
        assertEquals("Eric Expert", call.customer.getAssistanceFragment().getBinding().titleText.getText().toString());

        // The expert's toolbars show the overlay button after stop (left), the gallery (top), and
        // AR, freeze and meeting before the message button (bottom).
        assertTrue(bars.footerMiddle.isShown());
        assertEquals(widgets.getToolbarButton21().opt(), bars.firstBox.getChildAt(1));
        assertTrue(bars.footerStart.getChildAt(0) instanceof PreviewContainerView);
        assertEquals(6, bars.footerMiddle.getChildCount());
        assertEquals(widgets.getAssistanceButton5().opt(), bars.footerMiddle.getChildAt(2));
        assertEquals(widgets.getToolbarButton6().opt(), bars.footerMiddle.getChildAt(3));
        assertEquals(widgets.getToolbarButton17().opt(), bars.footerMiddle.getChildAt(4));

        // A click on the gallery opens the expert's image gallery.
        bars.footerStart.getChildAt(0).performClick();
        assertEquals(ExpertImageGalleryActivity.class.getName(), shadowOf(call.expert).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void expertsMeetingButtonStartsAndStopsTheMeetingOnBothSides() throws Exception {
        Call call = startCall();
        assertNotNull(waitForWithClock(() -> call.customer.isConnected() && call.expert.isConnected() ? true : null));
        ExpertAssistanceHudFragment hud = call.expert.getVideoFragment();
        View meetingButton = hud.getWidgets().getToolbarButton17().opt();
        ServerState.Assistance assistance = AppServer.get().getState().assistances.get(call.customer.getAssistanceID());
        measureCustomersVideo(call);
        // Each start and stop of the meeting gives both sides a new peer connection, connected.
        PeerConnection[] connections = {call.customer.getPeerConnection(), call.expert.getPeerConnection()};
        Supplier<Boolean> connectedAgain = () -> {
            PeerConnection customer = call.customer.getPeerConnection();
            PeerConnection expert = call.expert.getPeerConnection();
            if (customer == null || expert == null || customer == connections[0] || expert == connections[1]
                    || !call.customer.isConnected() || !call.expert.isConnected()) {
                return null;
            }
            connections[0] = customer;
            connections[1] = expert;
            return true;
        };

        // The server makes the call a meeting with both in it; the expert's HUD shows it and its
        // PIN, the customer's HUD holds it, and the two connect again.
        meetingButton.performClick();
        String pin = waitForWithClock(() -> call.expert.meetingSession.getState() == MeetingState.MEETING_STARTED ? assistance.meetingId : null);
        assertNotNull(pin);
        assertEquals(Arrays.asList(assistance.expertId, assistance.customerId), assistance.meetingParticipants);
        String formattedPin = pin.substring(0, 3) + "-" + pin.substring(3, 6) + "-" + pin.substring(6);
        assertEquals("Meeting PIN: " + formattedPin, ShadowToast.getTextOfLatestToast());
        assertTrue(meetingButton.isSelected());
        assertEquals("Meeting " + formattedPin, hud.getBinding().titleText.getText().toString());
        assertNotNull(waitForWithClock(() -> ((OverlayFragment) call.customer.getAssistanceFragment()).isMeetingActive() ? true : null));
        assertNotNull(waitForWithClock(connectedAgain));

        // A second tap stops it on the server and on both screens.
        meetingButton.performClick();
        assertNotNull(waitForWithClock(() -> call.expert.meetingSession.getState() == MeetingState.MEETING_STOPPED
                && !((OverlayFragment) call.customer.getAssistanceFragment()).isMeetingActive() ? true : null));
        assertNull(assistance.meetingId);
        assertTrue(assistance.meetingParticipants.isEmpty());
        assertFalse(meetingButton.isSelected());
        assertNotNull(waitForWithClock(connectedAgain));
    }

    // A second tap while the stop is on its way starts no new meeting: the meeting ends.
    @Test
    public void aSecondTapWhileTheMeetingStopsStartsNoNewMeeting() throws Exception {
        Call call = startCall();
        assertNotNull(waitForWithClock(() -> call.customer.isConnected() && call.expert.isConnected() ? true : null));
        View meetingButton = call.expert.getVideoFragment().getWidgets().getToolbarButton17().opt();
        ServerState.Assistance assistance = AppServer.get().getState().assistances.get(call.customer.getAssistanceID());
        measureCustomersVideo(call);
        PeerConnection before = call.expert.getPeerConnection();
        meetingButton.performClick();
        assertNotNull(waitForWithClock(() -> call.expert.meetingSession.getState() == MeetingState.MEETING_STARTED
                && call.expert.getPeerConnection() != before && call.expert.isConnected() && call.customer.isConnected() ? true : null));

        meetingButton.performClick();
        meetingButton.performClick();
        assertNotNull(waitForWithClock(() -> call.expert.meetingSession.getState() == MeetingState.MEETING_STOPPED ? true : null));
        assertNull(assistance.meetingId);
    }

    // The customer's camera runs until the expert's stats have measured its video (a meeting needs
    // 250 kbit/s).
    private static void measureCustomersVideo(Call call) throws Exception {
        assertNotNull(waitForWithClock(() -> {
            VideoCaptureFormat format = call.customer.getVideoClient().getCaptureFormat();
            InputManager.deliverFrame(1280, 720, ByteBuffer.allocateDirect(1280 * 720 * 3 / 2));
            InputManager.deliverFrame(format.width, format.height, ByteBuffer.allocateDirect(format.width * format.height * 3 / 2));
            return call.expert.getBandwidthMonitor().getAverageBandwidth() > 0 ? true : null;
        }));
    }
}
