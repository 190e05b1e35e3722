/*
 * Derives two boolean flags from device quirk lookups, with the Checkpoint argument choosing which
 * quirks are consulted. Checkpoints 1 and 2 query only the given QuirkSet. Every other value also
 * reads the shared DeviceQuirkHolder.quirks set, so in that case the result depends on that global
 * state as well as on the arguments.
 */
package media.codec;

import androidx.camera.camera2.internal.compat.quirk.AutoFlashUnderExposedQuirk;
import androidx.camera.camera2.internal.compat.quirk.CaptureIntentPreviewQuirk;
import androidx.camera.camera2.internal.compat.quirk.CrashWhenTakingPhotoWithAutoFlashAEModeQuirk;
import androidx.camera.camera2.internal.compat.quirk.ImageCaptureFailWithAutoFlashQuirk;
import androidx.camera.camera2.internal.compat.quirk.ImageCaptureFailedForVideoSnapshotQuirk;

import camera.DeviceQuirkHolder;

import java.util.ArrayList;
import java.util.Iterator;

import quirks.QuirkSet;

public final class QuirkFlags {
    public boolean needsAutoFlashWorkaround;
    /**
     * Final, so every switch branch assigns it exactly once; needsAutoFlashWorkaround is not final
     * and stays writable after construction.
     */
    public final boolean hasCaptureQuirk;

    public QuirkFlags(QuirkSet Capabilities, int Checkpoint) {
        switch (Checkpoint) {
            case 1:
                needsAutoFlashWorkaround = false;
                // Checkpoint 1 never asks for the workaround; the capture flag is set whenever an
                // AutoFlashUnderExposedQuirk is present in the given set.
                hasCaptureQuirk = Capabilities.find(AutoFlashUnderExposedQuirk.class) != null;
                break;
            case 2:
                boolean capturePreview = false;
                ArrayList CaptureIntentPreviewQuirks =
                        Capabilities.findAll(CaptureIntentPreviewQuirk.class);
                Iterator iterator = CaptureIntentPreviewQuirks.iterator();

                // Stops at the first CaptureIntentPreviewQuirk whose c() returns true; if no quirk
                // matches, or the list is empty, the flag stays false.
                while (iterator.hasNext()) {
                    CaptureIntentPreviewQuirk CaptureIntentPreviewQuirk =
                            (CaptureIntentPreviewQuirk) iterator.next();
                    if (CaptureIntentPreviewQuirk.c()) {
                        capturePreview = true;
                        break;
                    }
                }

                hasCaptureQuirk = capturePreview;
                // Unlike checkpoint 1, here the workaround flag comes from a second quirk type
                // looked up in the same set.
                needsAutoFlashWorkaround =
                        Capabilities.has(ImageCaptureFailedForVideoSnapshotQuirk.class);
                break;
            default:
                // Any other Checkpoint, including 0 or negative values, lands here. The capture
                // flag comes from the given set, but the workaround flag comes from the shared
                // device-wide set.
                hasCaptureQuirk = Capabilities.has(ImageCaptureFailWithAutoFlashQuirk.class);
                needsAutoFlashWorkaround =
                        DeviceQuirkHolder.quirks.find(CrashWhenTakingPhotoWithAutoFlashAEModeQuirk.class) != null;
        }

    }
}
