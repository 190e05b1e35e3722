package media;

/**
 * How a rendered frame is to be shown on its surface.
 */
public interface SurfaceRequest {
}
