package com.dorvano.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowLooper;
import org.webrtc.CapturerObserver;
import org.webrtc.VideoFrame;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * The call's video input: the device's camera backend is chosen with the cameras Android reports,
 * and the frames it delivers reach the call's capturer as video frames.
 */
@RunWith(RobolectricTestRunner.class)
public class InputManagerTest {
    private Activity activity;

    private static CameraCharacteristics camera(int facing) {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, facing);
        return characteristics;
    }

    @After
    public void tearDown() {
        if (activity != null) {
            InputManager.onActivityPause(activity);
            InputManager.onActivityStop(activity);
        }
    }

    @Test
    public void cameraBackendIsChosenAndItsFramesReachTheCall() {
        Context context = RuntimeEnvironment.getApplication();
        CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        shadowOf(cameraManager).addCamera("0", camera(CameraCharacteristics.LENS_FACING_BACK));
        shadowOf(cameraManager).addCamera("1", camera(CameraCharacteristics.LENS_FACING_FRONT));

        activity = Robolectric.buildActivity(Activity.class).setup().get();
        InputManager.setActiveCamera(0, null);
        InputManager.onActivityCreate(activity);
        InputManager.onActivityStart(activity);
        InputManager.onActivityResume(activity);
        ShadowLooper.idleMainLooper();

        assertEquals(2, InputManager.getCameraCount());
        assertEquals(0, InputManager.getActiveOrPendingCamera());

        InputManager.reconfigureStream(640 * 360, 15);
        assertTrue(InputManager.isStreamConfigured());
        assertEquals(640, InputManager.getFrameWidth());
        assertEquals(360, InputManager.getFrameHeight());

        List<VideoFrame> frames = new ArrayList<>();
        NativeVideoCapturer capturer = new NativeVideoCapturer();
        capturer.initialize(null, context, new CapturerObserver() {
            @Override
            public void onCapturerStarted(boolean success) {
            }

            @Override
            public void onCapturerStopped() {
            }

            @Override
            public void onFrameCaptured(VideoFrame frame) {
                frame.retain();
                frames.add(frame);
            }
        });
        capturer.startCapture(640, 360, 15);

        ByteBuffer i420 = ByteBuffer.allocateDirect(640 * 360 * 3 / 2);
        for (int i = 0; i < i420.capacity(); i++) {
            i420.put((byte) (i < 640 * 360 ? 200 : 128));
        }
        i420.flip();
        InputManager.deliverFrame(640, 360, i420);

        assertEquals(1, frames.size());
        VideoFrame.I420Buffer buffer = (VideoFrame.I420Buffer) frames.get(0).getBuffer();
        assertEquals(640, buffer.getWidth());
        assertEquals(360, buffer.getHeight());
        assertEquals((byte) 200, buffer.getDataY().get(0));
        assertNotNull(buffer.getDataU());
    }

    @Test
    public void capturedPictureIsAJpegOfTheAskedSize() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        InputManager.onActivityCreate(activity);
        InputManager.onActivityStart(activity);
        List<int[]> sizes = new ArrayList<>();
        List<ByteBuffer> images = new ArrayList<>();
        InputManager.captureJPEGImage(64, 36, 85, (width, height, bytes) -> {
            sizes.add(new int[]{width, height});
            images.add(bytes);
        });

        InputManager.deliverFrame(128, 72, ByteBuffer.allocateDirect(128 * 72 * 3 / 2));

        assertEquals(1, images.size());
        assertEquals(64, sizes.get(0)[0]);
        // A JPEG starts with the SOI marker.
        assertEquals((byte) 0xFF, images.get(0).get(0));
        assertEquals((byte) 0xD8, images.get(0).get(1));
    }
}
