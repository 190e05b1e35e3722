package v0;

/**
 * Camera vendor extensions of this device; available only once a vendor library was found.
 */
public final class CameraExtensions {
    public boolean available;
}
