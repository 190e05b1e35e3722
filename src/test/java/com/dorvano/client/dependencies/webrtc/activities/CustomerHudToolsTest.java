package com.dorvano.client.dependencies.webrtc.activities;

import static com.dorvano.client.MainLooperWait.waitForWithClock;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.dorvano.client.dependencies.webrtc.activities.AssistanceCallTest.Call;
import com.dorvano.client.dependencies.webrtc.fragments.OverlayFragment;
import com.dorvano.network.utilities.URIs;
import com.dorvano.video.InputManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import app.assistance.AssistanceHudWidgets;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import server.AppServer;

/**
 * The customer's camera tools on the call screen's HUD (torch, zoom, freeze, barcode scanner),
 * tapped as the customer taps them in a call with an expert (AssistanceCallTest's set-up).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {CustomerHudToolsTest.RecordingCaptureSession.class, CustomerHudToolsTest.RecordingExpertScreen.class})
public class CustomerHudToolsTest {

    /** The camera's repeating request, as the camera backend sets it (its torch and zoom). */
    @Implements(className = "android.hardware.camera2.impl.CameraCaptureSessionImpl", isInAndroidSdk = false)
    public static class RecordingCaptureSession extends ShadowCameraCaptureSessionImpl {
        static volatile CaptureRequest repeating;

        @Override
        @Implementation
        protected int setRepeatingRequest(CaptureRequest request, CameraCaptureSession.CaptureCallback callback, Handler handler) throws CameraAccessException {
            repeating = request;
            return super.setRepeatingRequest(request, callback, handler);
        }
    }

    /** The commands the expert's screen receives, which it then handles as ever. */
    @Implements(ExpertAssistanceActivity.class)
    public static class RecordingExpertScreen extends ShadowActivity {
        static final List<String> commands = new CopyOnWriteArrayList<>();
        @RealObject
        ExpertAssistanceActivity screen;

        @Implementation
        protected void onRemoteCommand(String command, String args) {
            commands.add(command + "=" + args);
            reflector(ExpertScreen.class, screen).onRemoteCommand(command, args);
        }
    }

    @ForType(ExpertAssistanceActivity.class)
    interface ExpertScreen {
        @Direct
        void onRemoteCommand(String command, String args);
    }

    private Call openCall;

    @BeforeClass
    public static void startServer() {
        System.setProperty(URIs.SERVER_URL_PROPERTY, AppServer.start());
    }

    @After
    public void stopAssistance() throws Exception {
        AssistanceCallTest.stopExpertsAssistance();
        // The camera backends start afresh with the next call's screen.
        if (openCall != null) {
            InputManager.onActivityPause(openCall.customer);
            InputManager.onActivityStop(openCall.customer);
        }
    }

    /** The device has a back camera (with a torch) and a front one, both of a 4000x3000 sensor. */
    private static void addCameras() {
        RecordingCaptureSession.repeating = null;
        CameraManager cameras = (CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE);
        int[] facings = {CameraCharacteristics.LENS_FACING_BACK, CameraCharacteristics.LENS_FACING_FRONT};
        for (int i = 0; i < facings.length; i++) {
            CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
            shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, facings[i]);
            shadowOf(characteristics).set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, new Rect(0, 0, 4000, 3000));
            shadowOf(cameras).addCamera(String.valueOf(i), characteristics);
        }
    }

    private Call startCall() throws Exception {
        Call call = AssistanceCallTest.startCall();
        openCall = call;
        // The call connects within one wait, or within two on a busy machine.
        Supplier<Boolean> connected = () -> call.customer.isConnected() && call.expert.isConnected() ? true : null;
        assertNotNull(waitForWithClock(connected) != null ? Boolean.TRUE : waitForWithClock(connected));
        return call;
    }

    private static AssistanceHudWidgets widgets(Call call) {
        return ((OverlayFragment) call.customer.getAssistanceFragment()).getWidgets();
    }

    @Test
    public void torchLightsOnTheCameraThatHasOne() throws Exception {
        addCameras();
        Call call = startCall();
        View torch = widgets(call).getTorchOn().opt();
        assertTrue(torch.isShown());

        // The front camera, which the call starts with, has no torch.
        assertNotNull(waitForWithClock(() -> InputManager.getActiveCamera() == 1 && RecordingCaptureSession.repeating != null ? true : null));
        torch.performClick();
        assertFalse(torch.isSelected());

        // On the back camera the torch lights, and the button shows it on.
        RecordingCaptureSession.repeating = null;
        InputManager.setActiveCamera(0, null);
        assertNotNull(waitForWithClock(() -> InputManager.getActiveCamera() == 0 && RecordingCaptureSession.repeating != null ? true : null));
        torch.performClick();
        assertTrue(torch.isSelected());
        assertEquals(Integer.valueOf(CaptureRequest.FLASH_MODE_TORCH), RecordingCaptureSession.repeating.get(CaptureRequest.FLASH_MODE));
    }

    @Test
    public void zoomTakesTheCameraInAndBack() throws Exception {
        addCameras();
        Call call = startCall();
        View zoom = widgets(call).getAssistanceButton13().opt();
        assertNotNull(waitForWithClock(() -> RecordingCaptureSession.repeating != null ? true : null));
        assertNull(RecordingCaptureSession.repeating.get(CaptureRequest.SCALER_CROP_REGION));

        // The camera zooms in fivefold (a fifth of the sensor, in its middle), then back.
        zoom.performClick();
        assertEquals(new Rect(1600, 1200, 2400, 1800), RecordingCaptureSession.repeating.get(CaptureRequest.SCALER_CROP_REGION));
        assertTrue(zoom.isSelected());
        zoom.performClick();
        assertNull(RecordingCaptureSession.repeating.get(CaptureRequest.SCALER_CROP_REGION));
        assertFalse(zoom.isSelected());
    }

    @Test
    public void freezeFromTheCustomersHudFreezesBothSides() throws Exception {
        Call call = startCall();
        AssistanceHudWidgets widgets = widgets(call);

        // The customer's freeze button freezes the customer's camera and the expert's screen; the
        // HUD's cancel leaves the freeze on both.
        widgets.getToolbarButton6().opt().performClick();
        assertNotNull(waitForWithClock(() -> call.customer.isFreezeActive() && call.expert.isFreezeActive() ? true : null));
        widgets.getCancelFeature().opt().performClick();
        assertNotNull(waitForWithClock(() -> !call.customer.isFreezeActive() && !call.expert.isFreezeActive() ? true : null));
    }

    @Test
    public void barcodeButtonScansACodeForTheExpert() throws Exception {
        Call call = startCall();
        RecordingExpertScreen.commands.clear();

        // The camera's frames (I420) show a QR code; the scanner reads it from them and the
        // expert's screen receives it.
        ViewGroup bottom = call.customer.getAssistanceFragment().getBinding().footerMiddle;
        View barcode = bottom.getChildAt(bottom.indexOfChild(widgets(call).getToolbarButton6().opt()) + 1);
        barcode.performClick();
        BitMatrix code = new QRCodeWriter().encode("PART-42", BarcodeFormat.QR_CODE, 200, 200);
        ByteBuffer frame = ByteBuffer.allocateDirect(320 * 240 * 3 / 2);
        for (int i = 0; i < frame.capacity(); i++) {
            int x = i % 320 - 60;
            int y = i / 320 - 20;
            boolean dark = i < 320 * 240 && x >= 0 && x < 200 && y >= 0 && y < 200 && code.get(x, y);
            frame.put(i, (byte) (dark ? 0 : 255));
        }
        assertNotNull(waitForWithClock(() -> {
            InputManager.deliverFrame(320, 240, frame.duplicate());
            return RecordingExpertScreen.commands.contains("barcode=PART-42") ? true : null;
        }));
    }
}
