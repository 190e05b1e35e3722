package encoder;

/**
 * An encoder input fed through a surface.
 */
public final class SurfaceInput {
}
