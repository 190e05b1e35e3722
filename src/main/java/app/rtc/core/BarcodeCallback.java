/*
 * Adapts scan task events to BarcodeScanCallbacks: a ready source is reported as
 * onBarcodeDismissed, and a failure passes its exception to onBarcodeFailure.
 */
package app.rtc.core;

import app.tasks.ConnectionEvent;
import app.tasks.FailureListener;
import app.tasks.SourceListener;

import com.dorvano.client.dependencies.webrtc.activities.BarcodeScanCallbacks;

public final class BarcodeCallback implements SourceListener, FailureListener {
    public final BarcodeScanCallbacks view;

    public BarcodeCallback(BarcodeScanCallbacks barcodeScanCallbacks) {
        this.view = barcodeScanCallbacks;
    }

    @Override
    public final void onSourceReady(ConnectionEvent connectionEvent) {
        // The event itself is ignored, since only the dismissal is reported.
        view.onBarcodeDismissed();
    }

    @Override
    public final void onFailure(Exception exception) {
        view.onBarcodeFailure(exception);
    }
}
