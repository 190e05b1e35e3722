package trackables;

import utils.NativeHandleReleaser;

/**
 * A 3D model loaded into the AR engine, that trackables are drawn with. release() frees it once.
 */
public class TrackableModel {
    public final long handle;
    private NativeHandleReleaser releaser;

    public TrackableModel(long handle, NativeHandleReleaser releaser) {
        this.handle = handle;
        this.releaser = releaser;
    }

    public final synchronized void release() {
        NativeHandleReleaser current = releaser;
        releaser = null;
        if (current != null) {
            current.release(handle);
        }
    }
}
