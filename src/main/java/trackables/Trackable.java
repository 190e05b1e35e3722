package trackables;

import com.jackfelle.jfkit.data.Geometry;

import utils.NativeHandleReleaser;

/**
 * A shape placed in the scene (a 3D trackable of the AR engine, or a drawn shape): the point it is
 * anchored at and the native handle that stands for it. release() frees the handle once.
 */
public class Trackable {
    public final Geometry.Point anchor;
    public final long id;
    private NativeHandleReleaser releaser;

    public Trackable(Geometry.Point anchor, long id, NativeHandleReleaser releaser) {
        this.anchor = anchor;
        this.id = id;
        this.releaser = releaser;
    }

    public final synchronized void release() {
        NativeHandleReleaser current = releaser;
        releaser = null;
        if (current != null) {
            current.release(id);
        }
    }
}
