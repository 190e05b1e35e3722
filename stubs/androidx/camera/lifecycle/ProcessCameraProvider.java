/*
 * Stand-in for androidx.camera.lifecycle.ProcessCameraProvider (CameraX camera-lifecycle, which
 * the registry refuses). Binds use cases to a lifecycle; there is no camera device, so the frames
 * an ImageAnalysis gets are the ones handed to it. The future comes from Guava, which is served.
 */
package androidx.camera.lifecycle;

import android.content.Context;

import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.UseCase;
import androidx.camera.core.ImageAnalysisAccess;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.List;

/** The process's camera: use cases bound to a lifecycle run until it is destroyed. */
public final class ProcessCameraProvider {
    private static final ProcessCameraProvider INSTANCE = new ProcessCameraProvider();

    private final List<UseCase> bound = new ArrayList<>();

    private ProcessCameraProvider() {
    }

    public static ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        return Futures.immediateFuture(INSTANCE);
    }

    public synchronized void bindToLifecycle(LifecycleOwner owner, CameraSelector selector, UseCase... useCases) {
        if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
            throw new IllegalArgumentException("Trying to bind use cases to a destroyed lifecycle.");
        }
        for (UseCase useCase : useCases) {
            this.bound.add(useCase);
            ImageAnalysisAccess.setBound(useCase, true);
        }
        owner.getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
            if (event == Lifecycle.Event.ON_DESTROY) {
                unbind(useCases);
            }
        });
    }

    public synchronized void unbind(UseCase... useCases) {
        for (UseCase useCase : useCases) {
            this.bound.remove(useCase);
            ImageAnalysisAccess.setBound(useCase, false);
        }
    }

    public synchronized void unbindAll() {
        unbind(this.bound.toArray(new UseCase[0]));
    }

    /** The bound analysis use cases, the ones that take frames now. */
    public synchronized List<ImageAnalysis> getBoundAnalyses() {
        List<ImageAnalysis> analyses = new ArrayList<>();
        for (UseCase useCase : this.bound) {
            if (useCase instanceof ImageAnalysis) {
                analyses.add((ImageAnalysis) useCase);
            }
        }
        return analyses;
    }
}
