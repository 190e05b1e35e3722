/*
 * Stand-in for the Iristick smart-glasses SDK's com.iristick.smartglass.core.camera.CaptureSession
 * (a device SDK that no registry serves). A plain stand-in that lets the app's code run: no
 * glasses are connected unless a test connects them through IristickManager.connect(...); then the
 * SDK's callbacks come as the SDK sends them.
 */
package com.iristick.smartglass.core.camera;

import android.graphics.Point;
import android.os.Handler;

/**
 * A capture session. A repeating request is answered with a capture result (laser point offset
 * from the request's scaler offset) and, when it asks for post-processing, with the barcodes
 * found: none, as no image reaches the camera.
 */
public class CaptureSession {
    public interface Listener {
        void onConfigured(CaptureSession session);

        void onConfigureFailed(CaptureSession session, int error);

        void onClosed(CaptureSession session);

        void onActive(CaptureSession session);

        void onReady(CaptureSession session);

        void onCaptureQueueEmpty(CaptureSession session);
    }

    private final CameraDevice camera;
    private final Listener listener;
    private final Handler handler;
    private CaptureRequest repeatingRequest;
    private boolean closed;

    CaptureSession(CameraDevice camera, Listener listener, Handler handler) {
        this.camera = camera;
        this.listener = listener;
        this.handler = handler;
    }

    void post(Runnable runnable) {
        handler.post(runnable);
    }

    public synchronized void setRepeatingRequest(CaptureRequest request, CaptureListener captureListener, Handler captureHandler) {
        if (closed) {
            throw new IllegalStateException("Session is closed");
        }
        repeatingRequest = request;
        Handler target = captureHandler != null ? captureHandler : handler;
        target.post(() -> {
            if (isRepeating(request)) {
                listener.onActive(this);
            }
        });
        if (captureListener == null) {
            return;
        }
        target.post(() -> {
            if (!isRepeating(request)) {
                return;
            }
            CaptureResult result = new CaptureResult();
            Point offset = request.get(CaptureRequest.SCALER_OFFSET);
            result.put(CaptureResult.LASER_POINT_OFFSET, offset != null ? new Point(offset) : new Point(0, 0));
            captureListener.onCaptureCompleted(this, request, result);
            Integer postProcess = request.get(CaptureRequest.POSTPROCESS_MODE);
            if (postProcess != null && postProcess != 0) {
                CaptureResult processed = new CaptureResult();
                processed.put(CaptureResult.POSTPROCESS_BARCODES, new Barcode[0]);
                captureListener.onPostProcessCompleted(this, request, processed);
            }
        });
    }

    private synchronized boolean isRepeating(CaptureRequest request) {
        return !closed && repeatingRequest == request;
    }

    public synchronized void abortCaptures() {
        repeatingRequest = null;
        handler.post(() -> listener.onReady(this));
    }

    public synchronized void close() {
        if (closed) {
            return;
        }
        closed = true;
        repeatingRequest = null;
        handler.post(() -> listener.onClosed(this));
    }
}
