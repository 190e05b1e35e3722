/*
 * Stand-in for androidx.camera.camera2.internal.compat.quirk.CaptureIntentPreviewQuirk (CameraX
 * camera-camera2, which the registry refuses). Only what the app's code calls.
 */
package androidx.camera.camera2.internal.compat.quirk;

import androidx.camera.core.impl.Quirk;

/** Devices whose capture intent must be preview; c() tells whether the workaround applies. */
public interface CaptureIntentPreviewQuirk extends Quirk {
    boolean c();
}
