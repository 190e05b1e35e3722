/*
 * Starts barcode scans through a scanner that is built once from the config in the constructor.
 * Each scan turns the request into a task, attaches a separate BarcodeCallback for source-ready
 * and for failure events, and adds a DispatchCallback for completion that runs on the serial
 * executor. Every completion callback receives the same resultCounts map, so state kept there is
 * shared across all scans of this controller.
 */
package app.rtc.core;

import com.dorvano.client.dependencies.webrtc.activities.BarcodeScanCallbacks;
import com.dorvano.roots.AudioComponent;

import app.dispatch2.DispatchCallback;
import app.handlers.TaskFactory;
import app.tasks.ScanTask;
import app.tasks.TaskExecutors;

import app.scanner.ScannerClient;
import app.scanner.ScannerConfig;
import app.scanner.request.ScanRequest;
import app.scanner.factory.ScannerFactory;

import java.util.HashMap;
import java.util.Map;

public final class BarcodeScannerController extends AudioComponent {
    private static final int MAX_ATTEMPTS = 5;
    private final Map<String, Integer> resultCounts = new HashMap<>();
    private final ScannerClient scanner;

    @Override
    public final String getName() {
        return "BarcodeScanner";
    }

    public BarcodeScannerController(ScannerConfig scannerConfig) {
        this.scanner = ScannerFactory.createScanner(scannerConfig);
    }

    public final void scan(ScanRequest scanRequest, BarcodeScanCallbacks barcodeScanCallbacks) {
        Map<String, Integer> map = this.resultCounts;
        // The scanner must also implement TaskFactory, because this cast throws ClassCastException
        // otherwise.
        ScanTask scanTask = ((TaskFactory) this.scanner).process(scanRequest);
        BarcodeCallback barcodeCallback = new BarcodeCallback(barcodeScanCallbacks);
        scanTask.addSourceListener(barcodeCallback);
        BarcodeCallback barcodeCallback2 = new BarcodeCallback(barcodeScanCallbacks);
        scanTask.addFailureListener(barcodeCallback2);
        // The shared map is passed in, so completion handling for every scan works on one
        // instance.
        DispatchCallback dispatchCallback = new DispatchCallback(barcodeScanCallbacks, 6, map);
        scanTask.addCompletionListener(TaskExecutors.serialExecutor, dispatchCallback);
    }
}
