/*
 * Stand-in for the Iristick smart-glasses SDK's com.iristick.smartglass.core.camera.CameraDevice
 * (a device SDK that no registry serves). A plain stand-in that lets the app's code run: no
 * glasses are connected unless a test connects them through IristickManager.connect(...); then the
 * SDK's callbacks come as the SDK sends them.
 */
package com.iristick.smartglass.core.camera;

import android.os.Handler;
import android.view.Surface;

import com.iristick.smartglass.core.Headset;

import java.util.List;

/** An open headset camera. */
public class CameraDevice {
    public interface Listener {
        void onOpened(CameraDevice camera);

        void onClosed(CameraDevice camera);

        void onDisconnected(CameraDevice camera);

        void onError(CameraDevice camera, int error);
    }

    private final Headset headset;
    private final String id;
    private final Listener listener;
    private final Handler handler;
    private CaptureSession session;
    private boolean closed;

    public CameraDevice(Headset headset, String id, Listener listener, Handler handler) {
        this.headset = headset;
        this.id = id;
        this.listener = listener;
        this.handler = handler;
    }

    public String getId() {
        return id;
    }

    public void post(Runnable runnable) {
        handler.post(runnable);
    }

    public CaptureRequest.Builder createCaptureRequest(int template) {
        checkOpen();
        return new CaptureRequest.Builder(template);
    }

    /** Makes a session for the surfaces; the listener is told when it is configured. */
    public synchronized void createCaptureSession(List<Surface> outputs, CaptureSession.Listener sessionListener, Handler sessionHandler) {
        checkOpen();
        if (session != null) {
            session.close();
        }
        CaptureSession next = new CaptureSession(this, sessionListener, sessionHandler != null ? sessionHandler : handler);
        session = next;
        next.post(() -> {
            if (outputs == null || outputs.isEmpty()) {
                sessionListener.onConfigureFailed(next, 1);
            } else {
                sessionListener.onConfigured(next);
            }
        });
    }

    public synchronized void close() {
        if (closed) {
            return;
        }
        closed = true;
        if (session != null) {
            session.close();
            session = null;
        }
        headset.cameraClosed(this);
        post(() -> listener.onClosed(this));
    }

    /** Used by the headset when it is unplugged. */
    public synchronized void disconnect() {
        if (closed) {
            return;
        }
        closed = true;
        if (session != null) {
            session.close();
            session = null;
        }
        post(() -> listener.onDisconnected(this));
    }

    private synchronized void checkOpen() {
        if (closed) {
            throw new IllegalStateException("Camera " + id + " is closed");
        }
    }
}
