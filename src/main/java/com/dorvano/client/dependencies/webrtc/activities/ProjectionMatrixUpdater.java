/*
 * Builds a screen-space AR transform for the expert's remote video. The code combines a
 * perspective projection from focal length and aspect, multiplies it by the model matrix, then
 * maps normalized device coordinates to surface pixels. A null model matrix clears AR tracking and
 * the view matrix instead, and a missing remote view makes run return without any change.
 */
package com.dorvano.client.dependencies.webrtc.activities;

import android.graphics.Rect;
import android.opengl.Matrix;
import android.view.View;

import com.dorvano.video.InputManager;

import org.webrtc.SurfaceViewRenderer;

public final class ProjectionMatrixUpdater implements Runnable {

    public final ExpertAssistanceActivity activity;
    public final float[] modelMatrix;
    public final float focalLength;
    public final float aspectHint;

    public ProjectionMatrixUpdater(ExpertAssistanceActivity activity, float[] modelMatrix,
                            float focalLength, float aspectHint) {
        this.activity = activity;
        this.modelMatrix = modelMatrix;
        this.focalLength = focalLength;
        this.aspectHint = aspectHint;
    }

    @Override
    public void run() {
        int defaultMode = ExpertAssistanceActivity.DEFAULT_MODE;
        CallActivity mActivity = activity;

        float[] modelMatrix = this.modelMatrix;
        if (modelMatrix == null) {
            mActivity.clearArTracking();
            mActivity.setViewMatrix(null);
            return;
        }

        View remoteView;
        if ((remoteView = mActivity.getRemoteView()) == null) {
            return;
        }
        // Pixel size of the remote surface, used for the final screen mapping.
        Rect surfaceFrame = ((SurfaceViewRenderer) remoteView).getHolder().getSurfaceFrame();

        // 1 without a view; InputManager's display aspect when the remote view is its surface;
        // otherwise width over height, so 1280x720 gives about 1.778.
        float aspect;
        {
            View remoteView1;
            if ((remoteView1 = mActivity.getRemoteView()) == null) {
                aspect = 1.0F;
            } else if (remoteView1 == InputManager.getSurfaceView()) {
                aspect = InputManager.getDAR();
            } else {
                Rect surfaceFrame1 = ((SurfaceViewRenderer) remoteView1).getHolder().getSurfaceFrame();
                aspect = (float) surfaceFrame1.width() / surfaceFrame1.height();
            }
        }
        // Vertical field of view in degrees, 2·atan(aspectHint·focalLength/aspect), since 360/π is
        // twice 180/π. With aspectHint 1 and focalLength equal to aspect, atan(1) is 45°, giving
        // 90°.
        float fov = (float) (Math.atan(aspectHint * focalLength / aspect) * 360.0 / 3.141592653589793);

        float[] projectionMatrix = new float[16];
        // Near plane at 0.05 and far plane at 5000, in the model matrix's units.
        Matrix.perspectiveM(projectionMatrix, 0, fov, aspect, 0.05f, 5000.0f);

        float[] ndcToScreenMatrix = new float[16];
        Matrix.setIdentityM(ndcToScreenMatrix, 0);
        // Scale then translate gives x=(x+1)·w/2 and y=(1−y)·h/2. NDC (−1,1) maps to pixel (0,0)
        // at top left and (1,−1) to (w,h), flipping y downward.
        Matrix.scaleM(ndcToScreenMatrix, 0, surfaceFrame.width() / 2.0f, surfaceFrame.height() / -2.0f, 1.0f);
        Matrix.translateM(ndcToScreenMatrix, 0, 1.0f, -1.0f, 0.0f);

        float[] projectionModel = new float[16];
        Matrix.multiplyMM(projectionModel, 0, projectionMatrix, 0, modelMatrix, 0);

        float[] expandedMatrix = new float[16];
        // Final order is screen·projection·model; no divide by w happens here.
        Matrix.multiplyMM(expandedMatrix, 0, ndcToScreenMatrix, 0, projectionModel, 0);

        // Rendering is started before the new matrix is set.
        mActivity.beginArRendering();
        mActivity.setViewMatrix(expandedMatrix);
    }
}
