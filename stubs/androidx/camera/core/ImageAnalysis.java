/*
 * Stand-in for androidx.camera.core.ImageAnalysis (CameraX camera-core, which the registry
 * refuses). No camera runs here: the frames come from analyze(ImageProxy), which a test (or any
 * other frame source) calls, and reach the analyzer on its executor while the use case is bound.
 */
package androidx.camera.core;

import java.util.concurrent.Executor;

/** Hands each camera frame to an analyzer. */
public final class ImageAnalysis extends UseCase {
    /** Receives the frames; it must close each one. */
    public interface Analyzer {
        void analyze(ImageProxy image);
    }

    public static final class Builder {
        public ImageAnalysis build() {
            return new ImageAnalysis();
        }
    }

    private Executor executor;
    private Analyzer analyzer;
    volatile boolean bound;

    private ImageAnalysis() {
    }

    public void setAnalyzer(Executor executor, Analyzer analyzer) {
        this.executor = executor;
        this.analyzer = analyzer;
    }

    /**
     * Delivers a frame to the analyzer; a frame that finds no bound use case or no analyzer is
     * closed at once, as the camera drops it.
     */
    public void analyze(ImageProxy image) {
        final Executor executor = this.executor;
        final Analyzer analyzer = this.analyzer;
        if (!this.bound || executor == null || analyzer == null) {
            image.close();
            return;
        }
        executor.execute(() -> analyzer.analyze(image));
    }
}
