/*
 * Stand-in for ML Kit's com.google.mlkit.vision.barcode.BarcodeScannerOptions (ML Kit is not
 * served by the registry): which kinds of code a scanner looks for (Barcode.FORMAT_* flags; none
 * means all).
 */
package com.google.mlkit.vision.barcode;

public class BarcodeScannerOptions {
    private final int barcodeFormats;

    private BarcodeScannerOptions(int barcodeFormats) {
        this.barcodeFormats = barcodeFormats;
    }

    public int getBarcodeFormats() {
        return this.barcodeFormats;
    }

    public static class Builder {
        private int barcodeFormats;

        public Builder setBarcodeFormats(int format, int... moreFormats) {
            int formats = format;
            for (int more : moreFormats)
                formats |= more;
            this.barcodeFormats = formats;
            return this;
        }

        public BarcodeScannerOptions build() {
            return new BarcodeScannerOptions(this.barcodeFormats);
        }
    }
}
