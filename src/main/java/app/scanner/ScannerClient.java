package app.scanner;

/**
 * A barcode scanner made by ScannerFactory; the one kind there is, app.handlers.TaskFactory, scans
 * frames.
 */
public interface ScannerClient {
}
