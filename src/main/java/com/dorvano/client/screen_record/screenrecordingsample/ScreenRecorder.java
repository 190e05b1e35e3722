package com.dorvano.client.screen_record.screenrecordingsample;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Records the screen of an activity to an MP4 file through MediaProjection and MediaRecorder.
 * The user's consent is asked with the projection intent; the result comes back in
 * {@link #onActivityResult(int, int, Intent)}.
 */
public class ScreenRecorder {

    public static final int REQUEST_CODE_SCREEN_CAPTURE = 0x5C2E;

    /**
     * Told when recording starts (with the output file) and when it stops, normally or on error.
     */
    public interface onStateChangeListener {
        void onStateChange(boolean started, boolean error, String file);
    }

    /**
     * Told once whether a requested start succeeded.
     */
    public interface StartCallback {
        void onStart(boolean started);
    }

    private final Activity _activity;
    private final onStateChangeListener _listener;

    private MediaProjectionManager _projectionManager;
    private MediaProjection _projection;
    private VirtualDisplay _virtualDisplay;
    private MediaRecorder _recorder;
    private StartCallback _startCallback;
    private String _filePath;
    private boolean _audioGranted;
    private boolean _resumed;

    protected ScreenRecorder(final Activity activity, final onStateChangeListener listener) {
        _activity = activity;
        _listener = listener;
    }

    public boolean isRecording() {
        return _recorder != null;
    }

    public void onCreate(final Bundle savedInstanceState) {
        _projectionManager = (MediaProjectionManager) _activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        _audioGranted = _activity.checkSelfPermission(Manifest.permission.RECORD_AUDIO)
            == PackageManager.PERMISSION_GRANTED;
    }

    public void onResume() {
        _resumed = true;
    }

    public void onPause() {
        _resumed = false;
    }

    public void start(final StartCallback callback) {
        if (isRecording() || _projectionManager == null || !_resumed) {
            callback.onStart(false);
            return;
        }

        _startCallback = callback;
        _activity.startActivityForResult(_projectionManager.createScreenCaptureIntent(),
            REQUEST_CODE_SCREEN_CAPTURE);
    }

    public void stop() {
        if (!isRecording()) {
            return;
        }

        boolean error = false;

        try {
            _recorder.stop();
        } catch (RuntimeException e) {
            // MediaRecorder throws when stopped before any frame was written: the file is unusable.
            error = true;
        }

        release();

        _listener.onStateChange(false, error, _filePath);
    }

    public void checkPermissionResult(final int requestCode, final String permission, final boolean granted) {
        if (Manifest.permission.RECORD_AUDIO.equals(permission)) {
            _audioGranted = granted;
        }
    }

    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            checkPermissionResult(requestCode, permissions[i], grantResults[i] == PackageManager.PERMISSION_GRANTED);
        }
    }

    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (requestCode != REQUEST_CODE_SCREEN_CAPTURE) {
            return;
        }

        final StartCallback callback = _startCallback;
        _startCallback = null;

        final boolean started = resultCode == Activity.RESULT_OK && data != null && startRecording(resultCode, data);

        if (started) {
            _listener.onStateChange(true, false, _filePath);
        }

        if (callback != null) {
            callback.onStart(started);
        }
    }

    private boolean startRecording(final int resultCode, final Intent data) {
        final DisplayMetrics metrics = _activity.getResources().getDisplayMetrics();
        // Encoders want even dimensions.
        final int width = metrics.widthPixels & ~1;
        final int height = metrics.heightPixels & ~1;

        final File dir = _activity.getExternalFilesDir(null) != null
            ? _activity.getExternalFilesDir(null) : _activity.getFilesDir();
        _filePath = new File(dir, "screen_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US)
            .format(new Date()) + ".mp4").getAbsolutePath();

        _recorder = new MediaRecorder();

        try {
            if (_audioGranted) {
                _recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            }
            _recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            _recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            _recorder.setOutputFile(_filePath);
            _recorder.setVideoSize(width, height);
            _recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            if (_audioGranted) {
                _recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            }
            _recorder.setVideoEncodingBitRate(5 * width * height);
            _recorder.setVideoFrameRate(30);
            _recorder.prepare();

            _projection = _projectionManager.getMediaProjection(resultCode, data);
            if (_projection == null) {
                release();
                return false;
            }

            _virtualDisplay = _projection.createVirtualDisplay("ScreenRecorder", width, height,
                metrics.densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                _recorder.getSurface(), null, null);

            _recorder.start();

            return true;
        } catch (IOException | RuntimeException e) {
            release();
            _listener.onStateChange(false, true, _filePath);
            return false;
        }
    }

    private void release() {
        if (_virtualDisplay != null) {
            _virtualDisplay.release();
            _virtualDisplay = null;
        }
        if (_recorder != null) {
            _recorder.release();
            _recorder = null;
        }
        if (_projection != null) {
            _projection.stop();
            _projection = null;
        }
    }
}
