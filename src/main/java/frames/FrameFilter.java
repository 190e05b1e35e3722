package frames;

import app.scanner.ScannerConfig;

/**
 * The kinds of code to look for in camera frames (ScannerConfig bits; 0 means every kind).
 */
public final class FrameFilter extends ScannerConfig {
    public FrameFilter(int formats) {
        super(formats);
    }
}
