package com.dorvano.client.dependencies.zxing.camera;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.dorvano.logs.Logger;
import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;

/**
 * Opens the camera for bar code scanning, runs its preview and hands single preview frames to a
 * decoding handler. The frame is framed by a centred square that the overlay view draws.
 */
@SuppressWarnings("deprecation")
public final class CameraManager
{
    public static final String KEY_AUTO_FOCUS = "preferences_auto_focus";

    private final Context mContext;

    private Camera mCamera = null;

    private int mManualCameraId = -1;

    private boolean mPreviewing = false;

    private int mPreviewWidth = 0;

    private int mPreviewHeight = 0;

    public CameraManager(final Context context)
    {
        mContext = context;
    }

    /**
     * A negative id opens the default (back facing) camera.
     */
    public synchronized void setManualCameraId(final int cameraId)
    {
        mManualCameraId = cameraId;
    }

    public synchronized boolean isOpen()
    {
        return mCamera != null;
    }

    public synchronized int getPreviewWidth()
    {
        return mPreviewWidth;
    }

    public synchronized int getPreviewHeight()
    {
        return mPreviewHeight;
    }

    public synchronized void openDriver() throws IOException
    {
        if(mCamera != null) return;

        Camera camera;
        try
        {
            camera = mManualCameraId >= 0 ? Camera.open(mManualCameraId) : Camera.open();
        }
        catch(RuntimeException e)
        {
            throw new IOException("Camera could not be opened.", e);
        }
        if(camera == null) throw new IOException("No camera available.");

        Camera.Parameters parameters = camera.getParameters();
        Camera.Size size = parameters.getPreviewSize();
        if(size == null)
        {
            camera.release();
            throw new IOException("Camera has no preview size.");
        }
        mPreviewWidth = size.width;
        mPreviewHeight = size.height;
        mCamera = camera;
    }

    public synchronized void closeDriver()
    {
        if(mCamera == null) return;
        stopPreview();
        mCamera.release();
        mCamera = null;
    }

    public synchronized void startPreview()
    {
        if(mCamera == null || mPreviewing) return;
        mCamera.startPreview();
        mPreviewing = true;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        if(prefs.getBoolean(KEY_AUTO_FOCUS, true))
        {
            try
            {
                mCamera.autoFocus(null);
            }
            catch(RuntimeException e)
            {
                Logger.logWarning(this, "Auto focus could not be started.", e);
            }
        }
    }

    public synchronized void stopPreview()
    {
        if(mCamera == null || !mPreviewing) return;
        mCamera.setOneShotPreviewCallback(null);
        mCamera.stopPreview();
        mPreviewing = false;
    }

    public synchronized void setTorch(final boolean on)
    {
        if(mCamera == null) return;
        Camera.Parameters parameters = mCamera.getParameters();
        parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        mCamera.setParameters(parameters);
    }

    /**
     * The next preview frame is sent to the handler as message {@code what}, with the frame
     * width and height as arg1 and arg2 and the NV21 bytes as obj.
     */
    public synchronized void requestPreviewFrame(final Handler handler, final int what)
    {
        if(mCamera == null || !mPreviewing) return;
        final int width = mPreviewWidth;
        final int height = mPreviewHeight;
        mCamera.setOneShotPreviewCallback((data, camera) -> {
            if(data != null) handler.obtainMessage(what, width, height, data).sendToTarget();
        });
    }

    /**
     * The centred square, five eighths of the shorter preview side, in which codes are sought.
     */
    public synchronized Rect getFramingRect()
    {
        if(mPreviewWidth == 0 || mPreviewHeight == 0) return null;
        int side = Math.min(mPreviewWidth, mPreviewHeight) * 5 / 8;
        int left = (mPreviewWidth - side) / 2;
        int top = (mPreviewHeight - side) / 2;
        return new Rect(left, top, left + side, top + side);
    }

    /**
     * The whole frame is handed to the reader: the luminance plane of an NV21 frame comes first.
     */
    public PlanarYUVLuminanceSource buildLuminanceSource(final byte[] data, final int width, final int height)
    {
        return new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
    }
}
