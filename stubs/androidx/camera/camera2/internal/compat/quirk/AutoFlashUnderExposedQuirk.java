/*
 * Stand-in for androidx.camera.camera2.internal.compat.quirk.AutoFlashUnderExposedQuirk (CameraX
 * camera-camera2, which the registry refuses). Only what the app's code calls.
 */
package androidx.camera.camera2.internal.compat.quirk;

import androidx.camera.core.impl.Quirk;

/** A device quirk, present in a device's quirk set when the device has it. */
public class AutoFlashUnderExposedQuirk implements Quirk {
}
