package app.scanner.factory;

import app.handlers.TaskFactory;
import app.scanner.ScannerClient;
import app.scanner.ScannerConfig;

/**
 * Makes the scanner for a configuration.
 */
public final class ScannerFactory {
    private ScannerFactory() {
    }

    public static ScannerClient createScanner(ScannerConfig config) {
        return new TaskFactory(config);
    }
}
