package barcodes;

import android.graphics.Rect;

import com.google.zxing.Result;

/**
 * One code the scanner found in a frame: the decoded barcode and where it lies in the frame, or
 * null bounds when the decoder gave no points.
 */
public final class BarcodeResult {
    public final Result barcode;
    public final Rect bounds;

    public BarcodeResult(Result barcode, Rect bounds) {
        this.barcode = barcode;
        this.bounds = bounds;
    }
}
