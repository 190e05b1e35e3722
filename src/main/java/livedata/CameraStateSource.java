package livedata;

/**
 * Holds the live state of a camera.
 */
public final class CameraStateSource {
    public final Object liveData = new androidx.lifecycle.b0_2();
}
