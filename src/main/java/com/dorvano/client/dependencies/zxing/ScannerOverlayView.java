package com.dorvano.client.dependencies.zxing;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.dorvano.client.dependencies.zxing.camera.CameraManager;
import com.google.zxing.ResultPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Drawn over the camera preview: dims everything outside the square in which codes are sought and
 * marks the points the reader found there while scanning.
 */
public final class ScannerOverlayView extends View
{
    private static final int MAX_RESULT_POINTS = 20;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final List<ResultPoint> mPossibleResultPoints = new ArrayList<>();

    private CameraManager mCameraManager = null;

    public ScannerOverlayView(final Context context)
    {
        super(context);
    }

    public void setCameraManager(final CameraManager cameraManager)
    {
        mCameraManager = cameraManager;
    }

    /**
     * Clears the points of the last frame and redraws, from any thread.
     */
    public void draw()
    {
        synchronized(mPossibleResultPoints)
        {
            mPossibleResultPoints.clear();
        }
        postInvalidate();
    }

    public void addPossibleResultPoint(final ResultPoint point)
    {
        synchronized(mPossibleResultPoints)
        {
            mPossibleResultPoints.add(point);
            if(mPossibleResultPoints.size() > MAX_RESULT_POINTS) mPossibleResultPoints.remove(0);
        }
        postInvalidate();
    }

    @Override
    protected void onDraw(final Canvas canvas)
    {
        CameraManager cameraManager = mCameraManager;
        Rect frame = cameraManager == null ? null : cameraManager.getFramingRect();
        if(frame == null || cameraManager.getPreviewWidth() == 0) return;

        float scaleX = (float) getWidth() / cameraManager.getPreviewWidth();
        float scaleY = (float) getHeight() / cameraManager.getPreviewHeight();
        float left = frame.left * scaleX;
        float top = frame.top * scaleY;
        float right = frame.right * scaleX;
        float bottom = frame.bottom * scaleY;

        mPaint.setColor(0x60000000);
        canvas.drawRect(0, 0, getWidth(), top, mPaint);
        canvas.drawRect(0, top, left, bottom, mPaint);
        canvas.drawRect(right, top, getWidth(), bottom, mPaint);
        canvas.drawRect(0, bottom, getWidth(), getHeight(), mPaint);

        mPaint.setColor(Color.YELLOW);
        synchronized(mPossibleResultPoints)
        {
            for(ResultPoint point : mPossibleResultPoints)
            {
                canvas.drawCircle(point.getX() * scaleX, point.getY() * scaleY, 6.0f, mPaint);
            }
        }
    }
}
