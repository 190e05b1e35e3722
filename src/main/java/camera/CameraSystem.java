package camera;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;

import com.dorvano.roots.AppContext;

import java.util.concurrent.CountDownLatch;

import app.dispatch.Logger2;

/**
 * The device's cameras, listed on a thread of its own when a call screen is created (or asked to
 * refresh them). Screens that read the camera count or AR support wait until the listing is done.
 */
public final class CameraSystem {
    private static volatile CountDownLatch ready = new CountDownLatch(0);
    private static volatile String[] cameraIds = new String[0];

    private CameraSystem() {
    }

    public static synchronized void setUp() {
        final CountDownLatch latch = new CountDownLatch(1);
        ready = latch;
        Thread thread = new Thread(() -> {
            try {
                CameraManager manager = (CameraManager) AppContext.getContext().getSystemService(Context.CAMERA_SERVICE);
                cameraIds = manager != null ? manager.getCameraIdList() : new String[0];
                Logger2.info("CameraSystem", "Cameras listed. [count = '" + cameraIds.length + "']");
            } catch (CameraAccessException | RuntimeException exception) {
                cameraIds = new String[0];
                Logger2.error("CameraSystem", "Failed to list cameras: " + exception.getMessage());
            } finally {
                latch.countDown();
            }
        }, "CameraSystem");
        thread.setDaemon(true);
        thread.start();
    }

    public static void awaitReady() {
        try {
            ready.await();
        } catch (InterruptedException exception) {
            Thread.currentThread().interrupt();
        }
    }

    public static void refresh() {
        setUp();
    }

    public static synchronized void tearDown() {
        ready.countDown();
        cameraIds = new String[0];
    }
}
