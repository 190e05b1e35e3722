package holders;

import android.window.SurfaceSyncGroup;

/**
 * Holds what a stream or surface calls back to, and the sync group of its surface.
 */
public final class CallbackHolder {
    public SurfaceSyncGroup syncGroup;
}
