package surface;

import android.util.Size;

import androidx.concurrent.futures.b_2;

/**
 * A camera asking for a surface of a size to show its preview on; the completer hears when it is done.
 */
public final class PreviewSurfaceRequest {
    public final Object resolution;
    public final b_2 completer;
    public boolean declined;

    public PreviewSurfaceRequest(Size resolution, b_2 completer) {
        this.resolution = resolution;
        this.completer = completer;
    }

    public void decline() {
        declined = true;
    }
}
