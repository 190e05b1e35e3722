/*
 * Stand-in for ML Kit's com.google.mlkit.vision.barcode.BarcodeScanning (ML Kit is not served by
 * the registry). The scanner it makes reads the codes with ZXing (served), in the formats of the
 * options, and gives their places in the upright image.
 */
package com.google.mlkit.vision.barcode;

import android.graphics.Point;
import android.graphics.Rect;

import app.tasks.CompletionSource;
import app.tasks.Task;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;
import com.google.zxing.MultiFormatReader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

public final class BarcodeScanning {
    private static final int[] ML_KIT_FORMATS = {Barcode.FORMAT_CODE_128, Barcode.FORMAT_CODE_39, Barcode.FORMAT_CODE_93,
        Barcode.FORMAT_CODABAR, Barcode.FORMAT_DATA_MATRIX, Barcode.FORMAT_EAN_13, Barcode.FORMAT_EAN_8, Barcode.FORMAT_ITF,
        Barcode.FORMAT_QR_CODE, Barcode.FORMAT_UPC_A, Barcode.FORMAT_UPC_E, Barcode.FORMAT_PDF417, Barcode.FORMAT_AZTEC};
    private static final BarcodeFormat[] ZXING_FORMATS = {BarcodeFormat.CODE_128, BarcodeFormat.CODE_39, BarcodeFormat.CODE_93,
        BarcodeFormat.CODABAR, BarcodeFormat.DATA_MATRIX, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.ITF,
        BarcodeFormat.QR_CODE, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.PDF_417, BarcodeFormat.AZTEC};

    private BarcodeScanning() {
    }

    public static BarcodeScanner getClient() {
        return getClient(new BarcodeScannerOptions.Builder().setBarcodeFormats(Barcode.FORMAT_ALL_FORMATS).build());
    }

    public static BarcodeScanner getClient(BarcodeScannerOptions options) {
        final int formats = options.getBarcodeFormats();
        final EnumSet<BarcodeFormat> possible = EnumSet.noneOf(BarcodeFormat.class);
        for (int i = 0; i < ML_KIT_FORMATS.length; i++)
            if (formats == Barcode.FORMAT_ALL_FORMATS || (formats & ML_KIT_FORMATS[i]) != 0)
                possible.add(ZXING_FORMATS[i]);
        final Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, possible);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        return new BarcodeScanner() {
            @Override
            public Task process(InputImage image) {
                final CompletionSource source = new CompletionSource();
                source.setResult(scan(image, hints));
                return source.task;
            }

            @Override
            public void close() {
            }
        };
    }

    private static List<Barcode> scan(InputImage image, Map<DecodeHintType, Object> hints) {
        final int width = image.getWidth();
        final int height = image.getHeight();
        final BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(
            new PlanarYUVLuminanceSource(image.getLuminance(), width, height, 0, 0, width, height, false)));
        final MultiFormatReader reader = new MultiFormatReader();
        Result[] results;
        try {
            results = new GenericMultipleBarcodeReader(reader).decodeMultiple(bitmap, hints);
        } catch (NotFoundException e) {
            return Collections.emptyList();
        }
        final List<Barcode> barcodes = new ArrayList<>();
        for (Result result : results) {
            final ResultPoint[] resultPoints = result.getResultPoints();
            final Point[] corners = new Point[resultPoints == null ? 0 : resultPoints.length];
            Rect box = null;
            for (int i = 0; i < corners.length; i++) {
                corners[i] = upright(resultPoints[i], width, height, image.getRotationDegrees());
                if (box == null)
                    box = new Rect(corners[i].x, corners[i].y, corners[i].x, corners[i].y);
                else
                    box.union(corners[i].x, corners[i].y);
            }
            barcodes.add(new Barcode(mlKitFormat(result.getBarcodeFormat()), result.getText(), box, corners));
        }
        return barcodes;
    }

    /** A point of the frame as it lies once the frame is turned upright. */
    private static Point upright(ResultPoint point, int width, int height, int rotationDegrees) {
        final int x = Math.round(point.getX());
        final int y = Math.round(point.getY());
        switch (((rotationDegrees % 360) + 360) % 360) {
            case 90:
                return new Point(height - y, x);
            case 180:
                return new Point(width - x, height - y);
            case 270:
                return new Point(y, width - x);
            default:
                return new Point(x, y);
        }
    }

    private static int mlKitFormat(BarcodeFormat format) {
        for (int i = 0; i < ZXING_FORMATS.length; i++)
            if (ZXING_FORMATS[i] == format)
                return ML_KIT_FORMATS[i];
        return Barcode.FORMAT_UNKNOWN;
    }
}
