package app.rtc.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.dispatch.LogTagSupplier;

import com.dorvano.client.dependencies.webrtc.activities.BarcodeScanCallbacks;
import com.dorvano.client.dependencies.webrtc.activities.DeferredActionBlock;
import com.dorvano.client.dependencies.webrtc.activities.LocationCallback;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import frames.FrameFilter;
import frames.ScanImage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class BarcodeScannerControllerTest {
    /** A YV12 frame whose luminance plane shows a QR code of the text. */
    private static ScanImage frame(String text) throws Exception {
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        int width = 320;
        int height = 240;
        byte[] pixels = new byte[width * height * 3 / 2];
        Arrays.fill(pixels, (byte) 255);
        for (int y = 0; y < 200; y++)
            for (int x = 0; x < 200; x++)
                if (code.get(x, y))
                    pixels[(y + 20) * width + x + 60] = 0;
        return new ScanImage(width, height, ByteBuffer.wrap(pixels));
    }

    @Test
    public void codeIsReportedOnItsFifthDetection() throws Exception {
        BarcodeScannerController controller = new BarcodeScannerController(new FrameFilter(0));
        AtomicBoolean reported = new AtomicBoolean();
        AtomicInteger finished = new AtomicInteger();
        // Kind 10 sets the flag when a code is reported; its activity is gone, so nothing is sent.
        LocationCallback found = new LocationCallback(reported, 10, new WeakReference<>(null));
        DeferredActionBlock done = new DeferredActionBlock(new LogTagSupplier("Test"), 1, (com.jackfelle.jfkit.data.Blocks.Block) finished::incrementAndGet);
        BarcodeScanCallbacks callbacks = new BarcodeScanCallbacks(null, found, done, new LogTagSupplier("Test"));
        ScanImage image = frame("PART-42");
        for (int i = 0; i < 4; i++) {
            controller.scan(image, callbacks);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(reported.get());
        controller.scan(image, callbacks);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(reported.get());
        assertEquals(5, finished.get());
    }

    @Test
    public void frameWithoutCodeReportsNothing() throws Exception {
        BarcodeScannerController controller = new BarcodeScannerController(new FrameFilter(0));
        AtomicBoolean reported = new AtomicBoolean();
        AtomicInteger finished = new AtomicInteger();
        LocationCallback found = new LocationCallback(reported, 10, new WeakReference<>(null));
        DeferredActionBlock done = new DeferredActionBlock(new LogTagSupplier("Test"), 1, (com.jackfelle.jfkit.data.Blocks.Block) finished::incrementAndGet);
        byte[] blank = new byte[320 * 240 * 3 / 2];
        for (int i = 0; i < 5; i++) {
            controller.scan(new ScanImage(320, 240, ByteBuffer.wrap(blank)), new BarcodeScanCallbacks(null, found, done, new LogTagSupplier("Test")));
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(reported.get());
        assertEquals(5, finished.get());
    }
}
