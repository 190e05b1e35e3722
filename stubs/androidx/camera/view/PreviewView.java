/*
 * Stand-in for androidx.camera.view.PreviewView (CameraX camera-view, which the registry refuses).
 * Only what the app's code calls; with no camera it stays an empty, black view.
 */
package androidx.camera.view;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

import androidx.camera.core.Preview;

/** The view a Preview draws the camera's frames in. */
public final class PreviewView extends FrameLayout {
    private final Preview.SurfaceProvider surfaceProvider = new Preview.SurfaceProvider() {
    };

    public PreviewView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
    }

    public Preview.SurfaceProvider getSurfaceProvider() {
        return this.surfaceProvider;
    }
}
