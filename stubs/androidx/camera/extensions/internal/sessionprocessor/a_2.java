// Stands in for a CameraX extensions internal (camera-extensions is not served): a_2 is the short
// name of its helper whose i() makes a surface sync group.
package androidx.camera.extensions.internal.sessionprocessor;

import android.window.SurfaceSyncGroup;

public final class a_2 {
    private a_2() {
    }

    public static SurfaceSyncGroup i() {
        return new SurfaceSyncGroup("SurfaceViewImpl");
    }
}
