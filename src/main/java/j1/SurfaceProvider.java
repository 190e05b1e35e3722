package j1;

/**
 * A preview view that answers its camera's surface request with the surface of its texture.
 */
public final class SurfaceProvider {
    public final SurfaceRequest surfaceRequest;

    public SurfaceProvider(SurfaceRequest surfaceRequest) {
        this.surfaceRequest = surfaceRequest;
    }
}
