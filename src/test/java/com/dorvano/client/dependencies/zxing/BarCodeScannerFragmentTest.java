package com.dorvano.client.dependencies.zxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BarCodeScannerFragmentTest {

    @Test
    public void qrCodeSeenByTheCameraIsHandedToTheListener() throws Exception {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity activity = controller.get();
        BarCodeScannerFragment fragment = new BarCodeScannerFragment();
        List<String> texts = new ArrayList<>();
        fragment.setListener((sender, result) -> texts.add(result.getText()));
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        fragment.startScanning();
        shadowOf(Looper.getMainLooper()).idle();

        Camera camera = cameraOf(fragment);
        Camera.Size size = camera.getParameters().getPreviewSize();
        ShadowCamera shadowCamera = shadowOf(camera);
        shadowCamera.invokePreviewCallback(frameWithQrCode("ROOM-4711", size.width, size.height));
        awaitResult(texts);

        assertEquals(Arrays.asList("ROOM-4711"), texts);
        assertEquals("ROOM-4711", fragment.getLastResult().getText());
    }

    @Test
    public void blankFramesGiveNoResultAndScanningGoesOn() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        BarCodeScannerFragment fragment = new BarCodeScannerFragment();
        List<String> texts = new ArrayList<>();
        fragment.setListener((sender, result) -> texts.add(result.getText()));
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        fragment.startScanning();
        shadowOf(Looper.getMainLooper()).idle();

        Camera camera = cameraOf(fragment);
        Camera.Size size = camera.getParameters().getPreviewSize();
        byte[] blank = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(blank, (byte) 255);
        shadowOf(camera).invokePreviewCallback(blank);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // The failed frame asked for the next one, which now carries a code.
        shadowOf(camera).invokePreviewCallback(frameWithQrCode("NEXT", size.width, size.height));
        awaitResult(texts);

        assertEquals(Arrays.asList("NEXT"), texts);
        fragment.stopScanning();
        assertNull(fragment.getBarCodeScannerView().getBarCodeScannerHandler());
    }

    private static Camera cameraOf(BarCodeScannerFragment fragment) throws Exception {
        Object manager = fragment.getBarCodeScannerView().getCameraManager();
        java.lang.reflect.Field field = manager.getClass().getDeclaredField("mCamera");
        field.setAccessible(true);
        return (Camera) field.get(manager);
    }

    private static void awaitResult(List<String> texts) throws InterruptedException {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        while (texts.isEmpty() && System.nanoTime() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** An NV21 frame whose luminance plane shows the code in the middle on white. */
    private static byte[] frameWithQrCode(String text, int width, int height) throws Exception {
        int side = Math.min(width, height) / 2;
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, 0, width * height, (byte) 255);
        Arrays.fill(frame, width * height, frame.length, (byte) 128);
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                if (matrix.get(x, y)) frame[(top + y) * width + left + x] = 0;
            }
        }
        return frame;
    }
}
