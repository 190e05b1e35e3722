package app.scanner;

/**
 * Which kinds of code a scanner looks for: one bit per com.google.zxing.BarcodeFormat
 * (1 << ordinal); 0 means every kind.
 */
public class ScannerConfig {
    public final int formats;

    public ScannerConfig(int formats) {
        this.formats = formats;
    }
}
