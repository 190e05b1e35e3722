/*
 * Starts barcode scanning for a meeting activity when run with that activity. It reports a scan
 * start only if the stored value changed, and turns on the barcode overlay. It then uses the input
 * manager's scanner if one is supported, or otherwise hands the activity's own flow to a
 * background executor. Finally it posts an action to the UI thread.
 */
package com.dorvano.client.dependencies.webrtc.activities;

import com.dorvano.video.InputManager;
import com.jackfelle.jfkit.utilities.Utilities;

import app.dialog.IdBlock;

import startup.AppStartup;

import utils.BackgroundExecutor;

public final class ScannerStartBlock implements Utilities.IfLetBlock {
    public final WebRtcMeetingActivity activity;
    public final int newValue;
    public final LocationCallback scanListener;
    public final int previousValue;
    public final String message;

    public ScannerStartBlock(WebRtcMeetingActivity activity, int previousValue, int newValue, String message, LocationCallback scanListener) {
        this.activity = activity;
        this.previousValue = previousValue;
        this.newValue = newValue;
        this.message = message;
        this.scanListener = scanListener;
    }

    @Override
    public final void a_5(Object obj) {
        WebRtcMeetingActivity it = (WebRtcMeetingActivity) obj;
        // Equal previous and new values skip the notification, so re-running with an unchanged
        // value raises no duplicate scan-start event.
        if (this.previousValue != this.newValue) {
            it.onScanStart(this.newValue, this.message);
        }
        InputManager.enableBarcodeOverlay(true);
        if (InputManager.isBarcodeScannerSupported()) {
            AppStartup.prepare();
            IdBlock barcodeCallback = new IdBlock(29);
            InputManager.barcodeScannerStart(barcodeCallback);
        } else {
            // No hardware scanner: fall back to the activity's own scanning flow
            BackgroundExecutor.execute(new ActivityDispatchRunnable(it, this.scanListener, 0));
        }
        // This runs after either branch, so the UI action is posted whether or not a scanner is
        // supported.
        it.runOnUiThread(new WebRtcActionRunnable(it, 15));
    }
}
