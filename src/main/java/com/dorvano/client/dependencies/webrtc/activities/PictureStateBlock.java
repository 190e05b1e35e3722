/*
 * Marks the start or end of picture taking on a CallActivity reached through a weak reference;
 * selector 0 sets the taking-picture flag and any other value clears it. In the start case the
 * flag is set before the log line; in the end case the log line comes first. Nothing happens once
 * the activity has been collected.
 */
package com.dorvano.client.dependencies.webrtc.activities;

import com.jackfelle.jfkit.data.Blocks;

import app.dispatch.LogTagSupplier;
import app.dispatch.Logger2;

import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * Marks the start ({@code selector} 0) or the end of taking a picture.
 */
public final class PictureStateBlock implements Blocks.Block {
    public final WeakReference activityRef;
    public final int selector;
    public final LogTagSupplier logger;
    public final String description;

    public PictureStateBlock(int selector, LogTagSupplier logger, String description,
                      WeakReference activityRef) {
        this.selector = selector;
        this.activityRef = activityRef;
        this.logger = logger;
        this.description = description;
    }

    @Override
    public void b() {
        switch (selector) {
            case 0: {
                CallActivity activity = (CallActivity) activityRef.get();
                if (activity != null) {
                    activity.setTakingPicture(true);
                    // Locale.US keeps the log format independent of the device locale.
                    Logger2.logDebug(logger, String.format(Locale.US, "Began taking picture. [%s]", description));
                }
                break;
            }
            default: {
                CallActivity activity = (CallActivity) activityRef.get();
                if (activity != null) {
                    Logger2.logDebug(logger, String.format(Locale.US, "Ended taking picture. [%s]", description));
                    activity.setTakingPicture(false);
                }
            }
        }
    }
}
