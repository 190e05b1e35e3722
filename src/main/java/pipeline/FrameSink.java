package pipeline;

import media.SurfaceRequest;

/**
 * Receives the rendered frames of a pipeline.
 */
public interface FrameSink {
    void accept(Object frame, SurfaceRequest options);
}
