/*
 * Stand-in for
 * androidx.camera.video.internal.compat.quirk.DeactivateEncoderSurfaceBeforeStopEncoderQuirk
 * (CameraX camera-video, which the registry refuses). Only what the app's code calls.
 */
package androidx.camera.video.internal.compat.quirk;

import androidx.camera.core.impl.Quirk;

/** A device quirk, present in a device's quirk set when the device has it. */
public class DeactivateEncoderSurfaceBeforeStopEncoderQuirk implements Quirk {
}
