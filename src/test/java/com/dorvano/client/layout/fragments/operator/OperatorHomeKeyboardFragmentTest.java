package com.dorvano.client.layout.fragments.operator;

import static com.dorvano.client.layout.fragments.operator.OperatorChatRoomsFragmentTest.layOut;
import static com.dorvano.client.layout.fragments.operator.OperatorChatRoomsFragmentTest.shown;
import static com.dorvano.client.layout.fragments.operator.OperatorChatRoomsFragmentTest.signedIn;
import static com.dorvano.client.MainLooperWait.waitFor;
import static com.dorvano.client.MainLooperWait.waitForWithClock;
import static com.dorvano.client.layout.fragments.operator.OperatorChatRoomsFragmentTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import android.widget.TextView;

import agreements.Agreement;
import app.dispatch.CallbackRouter;
import com.dorvano.client.R;
import com.dorvano.client.application.ActionBlock;
import com.dorvano.client.dependencies.webrtc.activities.CustomerAssistanceActivity;
import com.dorvano.client.dependencies.webrtc.fragments.OperatorAssistanceHUDFragment;
import com.dorvano.client.dependencies.webrtc.activities.OperatorAssistanceActivity;
import com.dorvano.client.layout.activities.OperatorActivity;
import com.dorvano.core.managers.AppLifecycleManager;
import com.dorvano.core.managers.CustomerCoreManager;
import com.dorvano.core.managers.OperatorCoreManager;
import com.dorvano.core.managers.ResultBlock;
import com.dorvano.core.managers.ServiceBlock;
import com.dorvano.core.managers.SessionCallbacks;
import com.dorvano.core.managers.ValueWrapper;
import com.dorvano.data.AssistanceStarted;
import com.dorvano.client.core.OperatorIncomingChatMessageHandler;
import com.dorvano.data.Customer;
import com.dorvano.data.old.OldChatMessage;
import com.dorvano.data.old.OldChatMessageTranslation;
import com.dorvano.data.SessionCode;
import com.dorvano.data.old.OldCompany;
import com.dorvano.network.utilities.URIs;
import com.dorvano.persistence.PersistenceManager;
import com.dorvano.video.InputManager;
import com.jackfelle.jfkit.data.Blocks;
import utils.JsonUtils;

import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.socket.client.IO;
import io.socket.client.Socket;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;

import server.AppServer;

// The call screen's input manager loads the app's native library: Robolectric turns that load and
// the package's native methods into no-ops.
@Config(instrumentedPackages = {"com.dorvano.client.video"})
@RunWith(RobolectricTestRunner.class)
public class OperatorHomeKeyboardFragmentTest {

    @BeforeClass
    public static void startServer() {
        System.setProperty(URIs.SERVER_URL_PROPERTY, AppServer.start());
    }

    // The customer's device has a back camera (with the torch) and a front one, which a call starts with.
    @Before
    public void addCameras() {
        addBackAndFrontCameras();
    }

    public static void addBackAndFrontCameras() {
        CameraManager cameras = (CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE);
        for (int facing : new int[] {CameraCharacteristics.LENS_FACING_BACK, CameraCharacteristics.LENS_FACING_FRONT}) {
            CameraCharacteristics camera = ShadowCameraCharacteristics.newCameraCharacteristics();
            shadowOf(camera).set(CameraCharacteristics.LENS_FACING, facing);
            shadowOf(camera).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, facing == CameraCharacteristics.LENS_FACING_BACK);
            shadowOf(cameras).addCamera(facing == CameraCharacteristics.LENS_FACING_BACK ? "0" : "1", camera);
        }
    }

    // The assistance ends on the server too, so that the next test's operator can start the customer's.
    @After
    public void stopAssistance() throws Exception {
        boolean[] stopped = new boolean[1];
        OperatorCoreManager.getSharedInstance().getNetworkInterface()
                .stopAssistance(false, new Blocks.SimpleCompletion((success, error) -> stopped[0] = true));
        waitFor(() -> stopped[0] ? true : null);
    }

    private static OperatorActivity typeCode(OperatorActivity activity, String code) throws InterruptedException {
        OperatorHomeFragment home = shown(activity, OperatorHomeFragment.class);
        assertNotNull(home);
        home.getBinding().newAssistanceImageview.performClick();
        OperatorHomeKeyboardFragment keypad = shown(activity, OperatorHomeKeyboardFragment.class);
        assertNotNull(keypad);
        for (char digit : code.toCharArray()) {
            withText(keypad.getView(), String.valueOf(digit)).performClick();
        }
        withText(keypad.getView(), "Start").performClick();
        return activity;
    }

    // The codes of started assistances (stored as OperatorActivity stores them) are listed from
    // the home's other actions, newest first, each with its customer's name.
    @Test
    public void recentSessionCodesAreListedNewestFirst() throws Exception {
        PersistenceManager.getSharedInstance().addRecentSessionCode(new SessionCode("123456789", new Date(), "Carla Customer"));
        PersistenceManager.getSharedInstance().addRecentSessionCode(new SessionCode("987654321", new Date(), "Ivo Customer"));
        OperatorActivity activity = signedIn();
        assertNotNull(shown(activity, OperatorHomeFragment.class));
        Toolbar toolbar = activity.findViewById(R.id.my_toolbar);
        assertNotNull(waitFor(() -> toolbar.getMenu().findItem(R.id.other_actions)));
        toolbar.getMenu().performIdentifierAction(R.id.other_actions, 0);
        shadowOf((AlertDialog) waitFor(ShadowDialog::getLatestDialog)).clickOnItem(1);
        OperatorHomeHistoryFragment recent = shown(activity, OperatorHomeHistoryFragment.class);
        assertNotNull(recent);
        RecyclerView list = recent.requireView().findViewById(R.id.list_recent_session_codes);
        assertNotNull(waitFor(() -> {
            layOut(activity);
            return list.getChildCount() >= 2 ? true : null;
        }));
        assertEquals("987-654-321", ((TextView) list.getChildAt(0).findViewById(R.id.session_code)).getText().toString());
        assertEquals("Carla Customer", ((TextView) list.getChildAt(1).findViewById(R.id.session_display_name)).getText().toString());
    }

    @Test
    public void wrongCodeShowsTheError() throws Exception {
        OperatorActivity activity = typeCode(signedIn(), "999999999");
        Dialog dialog = waitFor(ShadowDialog::getLatestDialog);
        assertNotNull(dialog);
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.error_acd_start_session_failure_reason_no_user), message.getText().toString());
    }

    /** The customer's home screen: it hears when the assistance starts (and then opens its call screen). */
    static final class CustomerHome implements SessionCallbacks {
        volatile AssistanceStarted started;
        public void onSessionStart(AppLifecycleManager manager, CallbackRouter router) { }
        public void onSessionEnd(AppLifecycleManager manager) { }
        public void onSessionUpdate(AppLifecycleManager manager, AssistanceStarted assistance) { started = assistance; }
        public void onSessionConnect(AppLifecycleManager manager, Agreement agreement, ResultBlock result, ServiceBlock service) { }
    }

    // The customer on another device: the customer app signs the member in as CustomerActivity's
    // connectCustomer does, and accepts the operator's call by itself.
    private static CustomerHome customerAcceptingCalls() throws Exception {
        CustomerCoreManager customers = CustomerCoreManager.getInstance();
        CustomerHome home = new CustomerHome();
        customers.addSessionCallbacks(home);
        Customer customer = new Customer();
        customer.userName = "customer@demo.test";
        customer.password = "customer";
        Object[] signedIn = new Object[1];
        Blocks.Completion<Object> done = new Blocks.Completion<>(r -> signedIn[0] = r, e -> signedIn[0] = e);
        customers.connect(new Blocks.SimpleCompletion(new ActionBlock(15, customers.getExecutor(), new ValueWrapper(customer), done), done::executeWithError));
        assertTrue(String.valueOf(waitFor(() -> signedIn[0])), signedIn[0] instanceof Customer);
        customers.startSession(null, null);
        return home;
    }

    /** The operator's call screen, opened from the keypad, and the customer's, opened from its home screen. */
    public static final class Call {
        public OperatorAssistanceActivity operator;
        public CustomerAssistanceActivity customer;
    }

    public static Call operatorCall(boolean customerOpensItsScreen) throws Exception {
        OperatorActivity activity = signedIn();
        // (The customer signs in after the operator: the app signs its customer out as the operator signs in.)
        CustomerHome customerHome = customerAcceptingCalls();
        String code = AppServer.get().getState().findByUserName("customer@demo.test").id;
        // The user has let the app use the camera and microphone.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS,
                Manifest.permission.INTERNET, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        typeCode(activity, code);
        Intent started = waitFor(() -> shadowOf(activity).getNextStartedActivity());
        assertNotNull(started);
        assertEquals(OperatorAssistanceActivity.class.getName(), started.getComponent().getClassName());

        // The customer's home opens its call screen with the extras it puts in (CustomerActivity's
        // launchAssistance), and the operator's call screen opens.
        AssistanceStarted session = waitFor(() -> customerHome.started);
        assertNotNull(session);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomerAssistanceActivity.class)
                .putExtra("com.dorvano.client.companyCode", session.accountInfo.companyCode)
                .putExtra("com.dorvano.client.companyName", session.accountInfo.companyName)
                .putExtra("com.dorvano.client.operator", session.peer.getOperator())
                .putExtra("com.dorvano.client.firstName", session.peer.getFirstName())
                .putExtra("com.dorvano.client.lastName", session.peer.getLastName())
                .putExtra("com.dorvano.client.configuration", session);
        Call call = new Call();
        if (customerOpensItsScreen) {
            call.customer = Robolectric.buildActivity(CustomerAssistanceActivity.class, intent).setup().get();
        }
        call.operator = Robolectric.buildActivity(OperatorAssistanceActivity.class, started).setup().get();
        return call;
    }

    public static OperatorAssistanceHUDFragment hud(OperatorAssistanceActivity call) throws InterruptedException {
        return waitFor(() -> call.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof OperatorAssistanceHUDFragment && f.getView() != null)
                .map(OperatorAssistanceHUDFragment.class::cast).findFirst().orElse(null));
    }

    // The HUD's buttons carry no ids or texts: the user finds them by their image.
    public static ImageButton withImage(View view, int drawable) {
        if (view instanceof ImageButton && ((ImageButton) view).getDrawable() != null
                && shadowOf(((ImageButton) view).getDrawable()).getCreatedFromResId() == drawable) {
            return (ImageButton) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ImageButton found = withImage(((ViewGroup) view).getChildAt(i), drawable);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // A button the HUD shows is drawn: with a size and its image, within the screen's height (the
    // toolbar's middle part scrolls sideways).
    static void assertButtonsDrawn(View view) {
        if (view instanceof ImageButton && view.getVisibility() == View.VISIBLE) {
            int[] at = new int[2];
            view.getLocationInWindow(at);
            assertTrue(view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
            assertTrue(at[1] >= 0 && at[1] + view.getHeight() <= view.getRootView().getHeight());
            assertNotNull(((ImageButton) view).getDrawable());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                assertButtonsDrawn(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    @Test
    public void sessionCodeStartsTheOperatorAssistance() throws Exception {
        Call call = operatorCall(true);
        OperatorAssistanceHUDFragment hud = hud(call.operator);
        assertNotNull(hud);
        // Both connect: the operator's HUD hides its reconnecting alert once the first handshake is done.
        assertNotNull(waitForWithClock(() -> call.customer.isConnected()
                && hud.getReconnectingSocketsAlertMessage() == R.string.reconnection_in_progress
                && !hud.isReconnectingSocketsAlertVisible() ? true : null));

        // The operator hangs up with the HUD's stop button: the assistance ends on the server and
        // both screens close.
        withImage(hud.requireView(), R.drawable.assistance_floating_button_stop).performClick();
        assertNotNull(waitForWithClock(() -> call.operator.isFinishing() && call.customer.isFinishing() ? true : null));
        assertTrue(AppServer.get().getState().assistances.get(call.customer.getAssistanceID()).stopped);
    }

    // The customer's other device: signed in on the customer socket, it hears the commands that
    // reach the customer.
    private static List<JSONObject> customerDevice() throws Exception {
        List<JSONObject> commands = new CopyOnWriteArrayList<>();
        Socket device = IO.socket(AppServer.get().getURL() + "/fecliio");
        device.on("recvmsg", args -> commands.add(JsonUtils.parseObject(((JSONObject) args[0]).optString("msg"))));
        boolean[] signedIn = new boolean[1];
        device.on("connectuserok", args -> signedIn[0] = true);
        device.connect();
        device.emit("connectuser", new JSONObject().put("username", "customer@demo.test").put("password", "customer"));
        assertNotNull(waitFor(() -> signedIn[0] ? true : null));
        return commands;
    }

    private static JSONObject command(List<JSONObject> commands, String subtype) {
        return commands.stream().filter(c -> subtype.equals(c.optString("subtype"))).findFirst().orElse(null);
    }

    @Test
    public void operatorHudMutesAndWorksTheCustomersCameraAndTorch() throws Exception {
        Call call = operatorCall(true);
        OperatorAssistanceHUDFragment hud = hud(call.operator);
        assertNotNull(hud);
        assertNotNull(waitForWithClock(() -> call.customer.isConnected() ? true : null));
        List<JSONObject> commands = customerDevice();
        View view = hud.requireView();
        assertButtonsDrawn(view);

        // Mute: the microphone button goes off.
        ImageButton microphone = withImage(view, R.drawable.assistance_floating_button_microphone);
        assertTrue(microphone.isSelected());
        microphone.performClick();
        assertNotNull(waitForWithClock(() -> microphone.isSelected() ? null : true));
        assertFalse(hud.isMicrophoneActive());

        // The torch reaches the customer's screen, whose front camera has none: its answer turns
        // the operator's torch off again.
        ImageButton torch = withImage(view, R.drawable.assistance_toolbar_button_torch);
        torch.performClick();
        assertTrue(torch.isSelected());
        JSONObject led = waitForWithClock(() -> command(commands, "led"));
        assertNotNull(led);
        assertTrue(led.optBoolean("action"));
        assertNotNull(waitForWithClock(() -> torch.isSelected() ? null : true));

        // Switch camera turns the customer's screen to the back camera, whose torch the next tap
        // lights (and the answer keeps the operator's torch on).
        withImage(view, R.drawable.assistance_toolbar_button_camera).performClick();
        assertNotNull(waitForWithClock(() -> command(commands, "camera")));
        assertNotNull(waitForWithClock(() -> InputManager.getActiveCamera() == 0 ? true : null));
        torch.performClick();
        assertNotNull(waitForWithClock(() -> call.customer.isTorchEnabled() && torch.isSelected() ? true : null));
    }

    @Test
    public void translatedMessageShowsTheRecognisedDialogUntilClosed() throws Exception {
        Call call = operatorCall(false);
        assertNotNull(hud(call.operator));
        // A customer's message arrives translated during the call: the operator screen hands it to
        // the operator's message handler (OperatorActivity's handleChatRoomMessageReceived).
        String customer = AppServer.get().getState().findByUserName("customer@demo.test").id;
        OldChatMessage message = OldChatMessage.newChatMessageWithSender("m-1", "La vanne fuit", customer, new Date(),
                "DEMO", customer, new OldChatMessageTranslation("fr", "en", "The valve leaks"));
        OldCompany company = new OldCompany();
        company.setCode("DEMO");
        company.setName("Demo Company");
        OperatorIncomingChatMessageHandler.getSharedInstance().handleIncomingChatMessage(message, true, company);

        // The recognised-assistance dialog shows the message and its translation, and closes with its button.
        DialogFragment dialog = waitForWithClock(() -> (DialogFragment) call.operator.getSupportFragmentManager().findFragmentByTag("RecognizedDialog"));
        assertNotNull(dialog);
        assertEquals("(fr) La vanne fuit\n(en) The valve leaks",
                ((TextView) dialog.requireView().findViewById(R.id.edText)).getText().toString());
        dialog.requireView().findViewById(R.id.tvClose).performClick();
        assertNotNull(waitForWithClock(() -> call.operator.getSupportFragmentManager().findFragmentByTag("RecognizedDialog") == null ? true : null));
    }
}
