package com.dorvano.video;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.MediaPlayer;
import android.opengl.Matrix;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dorvano.client.dependencies.webrtc.PeerConnectionClient;
import com.dorvano.client.dependencies.webrtc.activities.CallActivity;
import com.dorvano.roots.AppContext;
import com.dorvano.video.backend.ARCoreBackend;
import com.dorvano.video.backend.Camera2FBBackend;
import com.dorvano.video.backend.InputBackendTracker;
import com.dorvano.video.backend.IristickBackend;
import com.dorvano.video.backend.WikitudeBackend;
import com.google.ar.core.ArCoreApk;
import com.jackfelle.jfkit.utilities.Observers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;

/**
 * Chooses the input backend of the call and hands its frames on. The call queues framebuffers
 * (addFrameBuffer); each frame a backend delivers fills the first queued buffer of its size, and
 * the buffer's listener gets it. Cameras are numbered across the backends: first the device's
 * cameras (0 back, 1 front), then the Iristick glasses' cameras.
 */
public final class InputManager {
  private static final String TAG = "InputManager";

  public static final int BackendCamera = 0;
  public static final int BackendIristick = 1;

  private static final int StateDead = 0;
  private static final int StateInitialized = 1;
  private static final int StateStarted = 2;

  /** The call activity; NativeVideoCapturer tells it when the frame no longer fits the display. */
  public static WeakReference<Activity> activity = new WeakReference<>(null);
  private static int activityState = StateDead;

  private static final InputBackend[] deviceBackends = new InputBackend[2];
  private static int lastUsedCamera = 1;
  private static InputBackendTracker activeARTracker = null;

  private static SurfaceView surfaceView = null;
  private static int displayWidth = -1, displayHeight = -1;

  private static int streamPixelCount = 1280 * 720;
  private static int streamFPS = 15;
  private static int frameWidth = 1280, frameHeight = 720;
  private static volatile boolean streamConfigured = true;
  private static int backCameraCount = -1;
  private static int internalCameraCount = -1;
  private static boolean cameraFrozen = false;
  private static boolean barcodeOverlayEnabled = false;
  private static float cameraExposure = 0.0f;

  private static final float[] viewMatrix = new float[16];
  private static final float[] displayProjectionMatrix = new float[16];

  static {
    Matrix.setIdentityM(viewMatrix, 0);
    Matrix.setIdentityM(displayProjectionMatrix, 0);
  }

  private InputManager() { /* class not instantiable */ }

  @FunctionalInterface
  public interface FrameCaptureListener {
    void onFrameCaptured(int width, int height, ByteBuffer bytes);
  }

  private static final class FrameRequest {
    final int width, height;
    final ByteBuffer bytes;
    final FrameCaptureListener listener;
    int quality;

    FrameRequest(int width, int height, ByteBuffer bytes, FrameCaptureListener listener) {
      this.width = width;
      this.height = height;
      this.bytes = bytes;
      this.listener = listener;
    }
  }

  private static final ArrayDeque<FrameRequest> frameBuffers = new ArrayDeque<>();
  private static final ArrayDeque<FrameRequest> oneShotRequests = new ArrayDeque<>();
  private static final ArrayDeque<FrameRequest> jpegRequests = new ArrayDeque<>();

  //--------------------------------------------------------------------------------------------
  // Activity lifecycle: the call activity drives the backends through these.

  /** The call activity that follows camera changes, or null when it is gone. */
  public static void setCameraChangeListener(final CallActivity listener) {
    activity = new WeakReference<>(listener);
  }

  public static void onActivityCreate(final Activity srcActivity) {
    if (surfaceView == null || surfaceView.getContext() != srcActivity) {
      surfaceView = new SurfaceView(srcActivity);
      surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
          displayWidth = width;
          displayHeight = height;
          updateProjection();
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
        }
      });
    }
  }

  public static void onActivityStart(final Activity srcActivity) {
    if (activityState >= StateInitialized) return;
    activity = new WeakReference<>(srcActivity);
    deviceBackends[BackendCamera] = new Camera2FBBackend();
    deviceBackends[BackendCamera].setActivity(srcActivity);
    deviceBackends[BackendCamera].init();
    deviceBackends[BackendIristick] = new IristickBackend();
    deviceBackends[BackendIristick].setActivity(srcActivity);
    deviceBackends[BackendIristick].init();
    activityState = StateInitialized;
    Log.i(TAG, "state: initialized");
  }

  public static void onActivityResume(final Activity srcActivity) {
    if (activityState != StateInitialized) return;
    backendOf(lastUsedCamera).resume();
    activityState = StateStarted;
    setActiveCamera(lastUsedCamera, null);
    Log.i(TAG, "state: started");
  }

  public static void onActivityPause(final Activity srcActivity) {
    if (activityState != StateStarted) return;
    activityState = StateInitialized;
    backendOf(lastUsedCamera).pause();
    Log.i(TAG, "state: initialized");
  }

  public static void onActivityStop(final Activity srcActivity) {
    if (activityState == StateDead) return;
    if (activeARTracker != null) stopARTracking(activeARTracker);
    activityState = StateDead;
    for (int i = 0; i < deviceBackends.length; i++) {
      if (deviceBackends[i] != null) {
        deviceBackends[i].destroy();
        deviceBackends[i] = null;
      }
    }
    synchronized (frameBuffers) {
      frameBuffers.clear();
      oneShotRequests.clear();
      jpegRequests.clear();
    }
    Log.i(TAG, "state: dead");
  }

  public static SurfaceView getSurfaceView() {
    return surfaceView;
  }

  //--------------------------------------------------------------------------------------------
  // Cameras.

  private static void updateCameraCounts() {
    try {
      final CameraManager cm = (CameraManager) AppContext.getContext().getSystemService(Context.CAMERA_SERVICE);
      int back = 0, front = 0;
      for (final String cameraId : cm.getCameraIdList()) {
        final Integer facing = cm.getCameraCharacteristics(cameraId).get(CameraCharacteristics.LENS_FACING);
        if (facing == null) continue;
        if (facing == CameraCharacteristics.LENS_FACING_BACK) back++;
        else if (facing == CameraCharacteristics.LENS_FACING_FRONT) front++;
      }
      backCameraCount = back;
      internalCameraCount = (back > 0 ? 1 : 0) + (front > 0 ? 1 : 0);
    } catch (final Throwable t) {
      Log.e(TAG, "Failed retrieving camera list", t);
    }
  }

  public static int getBackCameraCount() {
    if (backCameraCount < 0) updateCameraCounts();
    return backCameraCount;
  }

  public static int getCameraCount() {
    if (deviceBackends[BackendCamera] == null) {
      if (internalCameraCount < 0) updateCameraCounts();
      return Math.max(0, internalCameraCount);
    }
    int total = 0;
    for (final InputBackend backend : deviceBackends) total += backend.getCameraCount();
    return total;
  }

  /** The backend a camera number belongs to: the device's cameras come first. */
  private static InputBackend backendOf(final int camera) {
    final InputBackend cameraBackend = deviceBackends[BackendCamera];
    if (camera < 0 || camera < cameraBackend.getCameraCount() || deviceBackends[BackendIristick].getCameraCount() == 0)
      return cameraBackend;
    return deviceBackends[BackendIristick];
  }

  private static int firstCameraOf(final InputBackend backend) {
    return backend == deviceBackends[BackendCamera] ? 0 : deviceBackends[BackendCamera].getCameraCount();
  }

  public static int getActiveCamera() {
    for (final InputBackend backend : deviceBackends) {
      if (backend == null) continue;
      final int cam = backend.getActiveCamera();
      if (cam != -1) return firstCameraOf(backend) + cam;
    }
    return -1;
  }

  public static int getActiveOrPendingCamera() {
    return lastUsedCamera;
  }

  /** Before the backends are started only the wish is kept; onActivityResume applies it. */
  public static void setActiveCamera(final int id, final CameraChangeListener listener) {
    if (activityState < StateStarted) {
      lastUsedCamera = id;
      return;
    }
    final InputBackend oldBackend = backendOf(lastUsedCamera);
    final InputBackend newBackend = backendOf(id);
    if (oldBackend != newBackend) {
      oldBackend.pause();
      newBackend.resume();
    }
    lastUsedCamera = id;
    final int offset = firstCameraOf(newBackend);
    newBackend.setActiveCamera(id - offset, (cameraId, error) -> {
      lastUsedCamera = cameraId == -1 ? -1 : offset + cameraId;
      if (listener != null) listener.onCameraChanged(lastUsedCamera, error);
    });
  }

  /** Moves on to the next camera, from the last one back to the first. */
  public static void cycleActiveCamera(final CameraChangeListener listener) {
    final int count = getCameraCount();
    if (activityState < StateStarted || count == 0) {
      if (listener != null) listener.onCameraChanged(lastUsedCamera, "activity is gone");
      return;
    }
    setActiveCamera((Math.max(0, lastUsedCamera) + 1) % count, listener);
  }

  /** The peer connection of the call activity, if a call runs. */
  private static PeerConnectionClient peerConnectionClient() {
    final Activity current = activity.get();
    return current instanceof CallActivity ? ((CallActivity) current).getPeerConnectionClient() : null;
  }

  static void onCameraPositionChanged(final int position) {
    final PeerConnectionClient client = peerConnectionClient();
    if (client != null && client.getVideoCapturer() != null)
      client.getVideoCapturer().updateOrientation(position == 1 ? 90 : 0);
    startVideoSource();
  }

  static void stopVideoSource() {
    final PeerConnectionClient client = peerConnectionClient();
    if (client != null) PeerConnectionClient.pauseVideoCapture(client);
  }

  static void startVideoSource() {
    final PeerConnectionClient client = peerConnectionClient();
    if (client != null) PeerConnectionClient.resumeVideoCapture(client);
  }

  public static boolean toggleTorch(final boolean newState) {
    return activityState >= StateInitialized && backendOf(lastUsedCamera).toggleTorch(newState);
  }

  public static void setCameraZoomLevel(final float level) {
    if (activityState >= StateInitialized) backendOf(lastUsedCamera).setCameraZoomLevel(level);
  }

  /** Kept for the backends that can set it; the device cameras run on automatic exposure. */
  public static void setCameraExposure(final float exposure) {
    cameraExposure = exposure;
  }

  public static void setCameraOffsetY(final float cameraOffsetY) {
    if (deviceBackends[BackendIristick] != null)
      ((IristickBackend) deviceBackends[BackendIristick]).setCameraOffsetY(cameraOffsetY);
  }

  /** While frozen, the last frame is handed on again instead of new ones. */
  public static void setCameraFreezeFrame(final boolean freeze) {
    cameraFrozen = freeze;
  }

  public static boolean isBarcodeScannerSupported() {
    return false;
  }

  public static void barcodeScannerStart(final Observers.NotificationBlock listener) {
  }

  public static void barcodeScannerStop() {
  }

  public static void enableBarcodeOverlay(final boolean enabled) {
    barcodeOverlayEnabled = enabled;
  }

  //--------------------------------------------------------------------------------------------
  // Stream and frames.

  public static void setFPS(final int desiredFPS) {
    streamFPS = desiredFPS;
  }

  /** The frame size is the 16:9 size of the wanted pixel count, rounded to even numbers. */
  public static void reconfigureStream(final int desiredPixels, final int desiredFPS) {
    streamConfigured = false;
    streamPixelCount = desiredPixels;
    streamFPS = desiredFPS;
    final double unit = Math.sqrt(desiredPixels / (16.0 * 9.0));
    frameWidth = ((int) Math.round(unit * 16)) & ~1;
    frameHeight = ((int) Math.round(unit * 9)) & ~1;
    for (final InputBackend backend : deviceBackends) {
      if (backend != null) backend.reconfigureStream();
    }
    streamConfigured = true;
  }

  public static boolean isStreamConfigured() {
    return streamConfigured;
  }

  public static int getStreamPixelCount() {
    return streamPixelCount;
  }

  public static int getStreamFPS() {
    return streamFPS;
  }

  public static int getFrameWidth() {
    return frameWidth;
  }

  public static int getFrameHeight() {
    return frameHeight;
  }

  public static int getDisplayWidth() {
    return displayWidth;
  }

  public static int getDisplayHeight() {
    return displayHeight;
  }

  public static float getSAR() {
    return (float) frameWidth / frameHeight;
  }

  public static float getDAR() {
    return (float) displayWidth / displayHeight;
  }

  /** Queues a buffer to be filled with the next frame of its size. */
  public static void addFrameBuffer(final int width, final int height, final ByteBuffer bytes, final FrameCaptureListener listener) {
    synchronized (frameBuffers) {
      frameBuffers.add(new FrameRequest(width, height, bytes, listener));
    }
  }

  /** The listener gets the next frame once, in a buffer of its own. */
  public static void setOneShotFrameCallback(final FrameCaptureListener listener) {
    final int w = frameWidth, h = frameHeight;
    synchronized (frameBuffers) {
      oneShotRequests.add(new FrameRequest(w, h, ByteBuffer.allocateDirect(w * h * 3 / 2), listener));
    }
  }

  /** The listener gets the next frame as a JPEG image of the given size. */
  public static void captureJPEGImage(final int width, final int height, final int quality, final FrameCaptureListener listener) {
    if (activityState < StateInitialized) return;
    synchronized (frameBuffers) {
      final FrameRequest request = new FrameRequest(width, height, null, listener);
      request.quality = quality;
      jpegRequests.add(request);
    }
  }

  private static ByteBuffer lastFrame = null;

  /**
   * A backend's frame in I420 (the Y plane, then U, then V): it fills the first queued buffer of
   * its size and goes to that buffer's listener, and to the one-shot and picture requests.
   */
  public static void deliverFrame(final int width, final int height, final ByteBuffer i420) {
    final ByteBuffer frame;
    if (cameraFrozen && lastFrame != null && lastFrame.capacity() == i420.remaining()) {
      frame = lastFrame;
    } else {
      lastFrame = ByteBuffer.allocateDirect(i420.remaining());
      lastFrame.put(i420.duplicate()).flip();
      frame = lastFrame;
    }
    FrameRequest buffer = null;
    FrameRequest[] oneShots, jpegs;
    synchronized (frameBuffers) {
      for (final FrameRequest request : frameBuffers) {
        if (request.width == width && request.height == height) {
          buffer = request;
          break;
        }
      }
      if (buffer != null) frameBuffers.remove(buffer);
      oneShots = oneShotRequests.toArray(new FrameRequest[0]);
      oneShotRequests.clear();
      jpegs = jpegRequests.toArray(new FrameRequest[0]);
      jpegRequests.clear();
    }
    if (buffer != null) buffer.listener.onFrameCaptured(width, height, fill(buffer.bytes, frame));
    for (final FrameRequest request : oneShots) {
      final ByteBuffer bytes = request.bytes.capacity() >= frame.remaining() ? request.bytes : ByteBuffer.allocateDirect(frame.remaining());
      request.listener.onFrameCaptured(width, height, fill(bytes, frame));
    }
    for (final FrameRequest request : jpegs) {
      final byte[] jpeg = toJpeg(width, height, frame, request.width, request.height, request.quality);
      final android.graphics.BitmapFactory.Options bounds = new android.graphics.BitmapFactory.Options();
      bounds.inJustDecodeBounds = true;
      android.graphics.BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, bounds);
      request.listener.onFrameCaptured(bounds.outWidth, bounds.outHeight, ByteBuffer.wrap(jpeg));
    }
  }

  private static ByteBuffer fill(final ByteBuffer target, final ByteBuffer frame) {
    target.clear();
    target.put(frame.duplicate());
    target.flip();
    return target;
  }

  /** Compresses an I420 frame scaled to fit the given size. */
  private static byte[] toJpeg(final int width, final int height, final ByteBuffer i420, final int maxWidth, final int maxHeight, final int quality) {
    final int ySize = width * height, cSize = ySize / 4;
    final byte[] nv21 = new byte[ySize + 2 * cSize];
    final ByteBuffer src = i420.duplicate();
    src.get(nv21, 0, ySize);
    final byte[] u = new byte[cSize], v = new byte[cSize];
    src.get(u);
    src.get(v);
    for (int i = 0; i < cSize; i++) {
      nv21[ySize + 2 * i] = v[i];
      nv21[ySize + 2 * i + 1] = u[i];
    }
    final ByteArrayOutputStream out = new ByteArrayOutputStream();
    new YuvImage(nv21, ImageFormat.NV21, width, height, null).compressToJpeg(new Rect(0, 0, width, height), quality, out);
    final byte[] full = out.toByteArray();
    if (width <= maxWidth && height <= maxHeight) return full;
    final float scale = Math.min((float) maxWidth / width, (float) maxHeight / height);
    final Bitmap bitmap = android.graphics.BitmapFactory.decodeByteArray(full, 0, full.length);
    final Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width * scale)), Math.max(1, Math.round(height * scale)), true);
    out.reset();
    scaled.compress(Bitmap.CompressFormat.JPEG, quality, out);
    return out.toByteArray();
  }

  /**
   * Measures 16-bit PCM audio: the low byte is its level below full scale in dB (0 loud, 127
   * silent) and bit 8 is set when the level is that of speech (above -50 dB).
   */
  public static long audioProc(final ByteBuffer buffer, final int byteCount, final int channelCount, final int sampleRate) {
    final ByteBuffer samples = buffer.duplicate().order(java.nio.ByteOrder.LITTLE_ENDIAN);
    samples.position(0);
    final int count = byteCount / 2;
    double sum = 0;
    for (int i = 0; i < count; i++) {
      final double s = samples.getShort(i * 2) / 32768.0;
      sum += s * s;
    }
    final double rms = count == 0 ? 0 : Math.sqrt(sum / count);
    final int level = rms <= 0 ? 127 : (int) Math.min(127, Math.round(-20 * Math.log10(rms)));
    return level | (level < 50 ? 0x100L : 0L);
  }

  //--------------------------------------------------------------------------------------------
  // AR tracking.

  public static boolean isARTrackingSupported() {
    return WikitudeBackend.isAvailable || isARCoreSupported(AppContext.getContext());
  }

  public static boolean isARCoreSupported(final Context context) {
    return ArCoreApk.getInstance().checkAvailability(context).isSupported();
  }

  /** Swaps the camera backend for an AR one (Wikitude, else ARCore) and starts its tracker. */
  public static InputBackendTracker startARTracking(final ArListener listener) {
    if (activityState < StateInitialized) return null;
    switchCameraBackend(WikitudeBackend.isAvailable ? new WikitudeBackend() : new ARCoreBackend());
    activeARTracker = deviceBackends[BackendCamera].createTracker(listener);
    activeARTracker.startTracking();
    return activeARTracker;
  }

  public static void stopARTracking(final InputBackendTracker tracker) {
    if (tracker == null) return;
    tracker.stopTracking();
    activeARTracker = null;
    if (activityState >= StateInitialized) switchCameraBackend(new Camera2FBBackend());
  }

  private static void switchCameraBackend(final InputBackend newBackend) {
    final InputBackend old = deviceBackends[BackendCamera];
    final int camera = old.getActiveCamera();
    if (activityState >= StateStarted) old.pause();
    old.destroy();
    deviceBackends[BackendCamera] = newBackend;
    newBackend.setActivity(activity.get());
    newBackend.init();
    if (activityState >= StateStarted) {
      newBackend.resume();
      newBackend.setActiveCamera(camera == -1 ? 0 : camera, null);
    }
  }

  private static void updateProjection() {
    if (displayWidth <= 0 || displayHeight <= 0) return;
    Matrix.perspectiveM(displayProjectionMatrix, 0, 60.0f, getDAR(), 0.1f, 100.0f);
  }

  public static float[] getDisplayProjectionMatrix() {
    return displayProjectionMatrix.clone();
  }

  public static float[] getViewMatrix() {
    return viewMatrix.clone();
  }

  /** The tracker's pose of the camera in the scene. */
  public static void setViewMatrix(final float[] matrix) {
    System.arraycopy(matrix, 0, viewMatrix, 0, 16);
  }

  /** Projection times view. */
  public static float[] getDisplayVPMatrix() {
    final float[] vp = new float[16];
    Matrix.multiplyMM(vp, 0, displayProjectionMatrix, 0, viewMatrix, 0);
    return vp;
  }

  //--------------------------------------------------------------------------------------------
  // The tracking overlay: a looping clip shown while AR calibrates.

  private static MediaPlayer mediaPlayer = null;

  public static void createTrackingOverlay(final int rawResId) {
    final Activity current = activity.get();
    if (current == null) return;
    current.runOnUiThread(() -> {
      if (mediaPlayer != null) {
        mediaPlayer.stop();
        mediaPlayer.release();
      }
      mediaPlayer = MediaPlayer.create(current.getApplicationContext(), rawResId);
      if (mediaPlayer != null) {
        mediaPlayer.setLooping(true);
        mediaPlayer.start();
      }
    });
  }

  public static void destroyTrackingOverlay() {
    final Activity current = activity.get();
    if (current == null) return;
    current.runOnUiThread(() -> {
      if (mediaPlayer != null) {
        mediaPlayer.stop();
        mediaPlayer.release();
        mediaPlayer = null;
      }
    });
  }

  //--------------------------------------------------------------------------------------------
  // Models and trackables placed in the scene.

  private static final class Trackable {
    int x, y, flags, orientation, color;
    long modelId;
    boolean colorOverridden;
  }

  private static long nextHandle = 1;
  private static final Map<Long, Object> models = new HashMap<>();
  private static final Map<Long, Trackable> trackables = new HashMap<>();

  /** Loads a model from the assets; 0 when it cannot be read. */
  public static synchronized long loadModel(final AssetManager assets, final String path) {
    try (InputStream in = assets.open(path)) {
      final ByteArrayOutputStream data = new ByteArrayOutputStream();
      final byte[] chunk = new byte[8192];
      int n;
      while ((n = in.read(chunk)) > 0) data.write(chunk, 0, n);
      final long id = nextHandle++;
      models.put(id, data.toByteArray());
      return id;
    } catch (IOException e) {
      Log.e(TAG, "Failed loading model " + path, e);
      return 0;
    }
  }

  public static synchronized long createTextModel(final String text, final int color) {
    final long id = nextHandle++;
    models.put(id, text);
    return id;
  }

  public static synchronized void deleteModel(final long id) {
    models.remove(id);
  }

  public static synchronized long createTrackable(final int x, final int y, final int flags, final int orientation, final long modelId) {
    final Trackable trackable = new Trackable();
    trackable.x = x;
    trackable.y = y;
    trackable.flags = flags;
    trackable.orientation = orientation;
    trackable.modelId = modelId;
    final long id = nextHandle++;
    trackables.put(id, trackable);
    return id;
  }

  public static synchronized void updateTrackable(final long id, final int flags, final int orientation, final long modelId) {
    final Trackable trackable = trackables.get(id);
    if (trackable == null) return;
    trackable.flags = flags;
    trackable.orientation = orientation;
    trackable.modelId = modelId;
  }

  public static synchronized void continueTrackable(final long id, final int x, final int y) {
    final Trackable trackable = trackables.get(id);
    if (trackable == null) return;
    trackable.x = x;
    trackable.y = y;
  }

  public static synchronized void overrideTrackableColor(final long id, final int color) {
    final Trackable trackable = trackables.get(id);
    if (trackable == null) return;
    trackable.color = color;
    trackable.colorOverridden = true;
  }

  public static synchronized void deleteTrackable(final long id) {
    trackables.remove(id);
  }

  //--------------------------------------------------------------------------------------------
  // Logging: frames and models are handled here in Java, so there is no native log to redirect.

  public static int nativeLogFD() {
    return -1;
  }

  public static void nativeLogClose() {
  }
}
