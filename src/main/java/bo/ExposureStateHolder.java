package bo;

/**
 * The exposure compensation index of a camera, guarded by its lock.
 */
public final class ExposureStateHolder {
    public final Object lock = new Object();
    public int index;
}
