/*
 * Stand-in for androidx.camera.core.impl.Quirk (CameraX camera-core, which the registry refuses).
 * Only what the app's code calls.
 */
package androidx.camera.core.impl;

/** A device-specific behaviour that code works around. */
public interface Quirk {
}
