/*
 * Turns barcode scanner outcomes into two blocks: a found code goes to the success block, while
 * dismissal and failure both run the completion block, failure logging first.
 */
package com.dorvano.client.dependencies.webrtc.activities;

import com.jackfelle.jfkit.data.Blocks;

import app.dispatch.LogTagSupplier;
import app.dispatch.Logger2;

public final class BarcodeScanCallbacks {

    final WebRtcMeetingActivity activity;
    final Blocks.BlockWithObject successBlock;
    final Blocks.Block completionBlock;
    final LogTagSupplier logger;

    /**
     * The parameters are narrower than the field types, so only a LocationCallback and a
     * DeferredActionBlock can be supplied.
     */
    public BarcodeScanCallbacks(WebRtcMeetingActivity activity,
                         LocationCallback successBlock,
                         DeferredActionBlock completionBlock,
                         LogTagSupplier logger) {
        this.activity = activity;
        this.successBlock = successBlock;
        this.completionBlock = completionBlock;
        this.logger = logger;
    }

    public void onBarcodeFound(String dataString) {
        successBlock.a_5(dataString);
    }

    public void onBarcodeDismissed() {
        completionBlock.b();
    }

    /**
     * Only a fixed message is logged, not the exception; the completion block then runs as on
     * dismissal.
     */
    public void onBarcodeFailure(Exception e) {
        Logger2.error(logger, "Barcode scanning failed.");
        completionBlock.b();
    }

}
