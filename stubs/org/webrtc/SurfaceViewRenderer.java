/*
 * Stand-in for WebRTC's org.webrtc.SurfaceViewRenderer (the Android WebRTC SDK, which no registry
 * serves). Only the members the app calls. Peer connections of one process reach each other
 * through LoopbackNetwork: descriptions and candidates travel through the app's own signalling.
 */
package org.webrtc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * A SurfaceView that shows the frames it receives. Without GL it does not draw them: it keeps the
 * size of the last frame and tells its events of the first frame and of each change of
 * resolution, as the SDK does, laying itself out again on a change.
 */
public class SurfaceViewRenderer extends SurfaceView implements SurfaceHolder.Callback, VideoSink {
    private RendererCommon.RendererEvents rendererEvents;
    private RendererCommon.ScalingType scalingType = RendererCommon.ScalingType.SCALE_ASPECT_BALANCED;
    private boolean initialized;
    private boolean firstFrameRendered;
    private int rotatedFrameWidth;
    private int rotatedFrameHeight;
    private int frameRotation;

    public SurfaceViewRenderer(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    public SurfaceViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents) {
        synchronized (this) {
            this.rendererEvents = rendererEvents;
            initialized = true;
            firstFrameRendered = false;
            rotatedFrameWidth = 0;
            rotatedFrameHeight = 0;
            frameRotation = 0;
        }
    }

    /** Stops showing frames: until the next init, frames and events are dropped. */
    public void release() {
        synchronized (this) {
            initialized = false;
            rendererEvents = null;
        }
    }

    public void setScalingType(RendererCommon.ScalingType scalingType) {
        this.scalingType = scalingType;
        requestLayout();
    }

    @Override
    public void onFrame(VideoFrame frame) {
        RendererCommon.RendererEvents events;
        boolean first;
        boolean changed;
        synchronized (this) {
            if (!initialized) {
                return;
            }
            events = rendererEvents;
            first = !firstFrameRendered;
            firstFrameRendered = true;
            changed = rotatedFrameWidth != frame.getRotatedWidth() || rotatedFrameHeight != frame.getRotatedHeight()
                    || frameRotation != frame.getRotation();
            rotatedFrameWidth = frame.getRotatedWidth();
            rotatedFrameHeight = frame.getRotatedHeight();
            frameRotation = frame.getRotation();
        }
        if (events != null) {
            if (first) {
                events.onFirstFrameRendered();
            }
            if (changed) {
                events.onFrameResolutionChanged(frame.getBuffer().getWidth(), frame.getBuffer().getHeight(), frame.getRotation());
            }
        }
        if (changed) {
            post(this::requestLayout);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
