package app.surface;

/**
 * An event of a processor's output surface; code 0 asks for the surface to be closed.
 */
public final class SurfaceEvent {
    public final int code;

    public SurfaceEvent(int code) {
        this.code = code;
    }
}
