package app.handlers;

import android.graphics.Rect;

import app.scanner.ScannerClient;
import app.scanner.ScannerConfig;
import app.scanner.request.ScanRequest;
import app.tasks.ScanTask;
import app.tasks.Task;

import barcodes.BarcodeResult;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

/**
 * The scanner: reads the codes of a frame's luminance plane with ZXing, in the kinds the
 * configuration names, and gives each with the box around its points in the frame.
 */
public final class TaskFactory implements ScannerClient {
    private final Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);

    public TaskFactory(ScannerConfig config) {
        EnumSet<BarcodeFormat> possible = EnumSet.noneOf(BarcodeFormat.class);
        for (BarcodeFormat format : BarcodeFormat.values()) {
            if (config.formats == 0 || (config.formats & (1 << format.ordinal())) != 0) {
                possible.add(format);
            }
        }
        hints.put(DecodeHintType.POSSIBLE_FORMATS, possible);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
    }

    /**
     * The task completes with the (possibly empty) list of codes found, or fails when the frame is
     * smaller than its size says.
     */
    public final ScanTask process(ScanRequest request) {
        Task task = new Task();
        try {
            task.setResult(scan(request));
        } catch (RuntimeException e) {
            task.setException(e);
        }
        return new ScanTask(task);
    }

    private List<BarcodeResult> scan(ScanRequest request) {
        int width = request.width;
        int height = request.height;
        byte[] luminance = new byte[width * height];
        ByteBuffer buffer = request.buffer.duplicate();
        buffer.position(0);
        buffer.get(luminance);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(
                new PlanarYUVLuminanceSource(luminance, width, height, 0, 0, width, height, false)));
        Result[] results;
        try {
            results = new GenericMultipleBarcodeReader(new MultiFormatReader()).decodeMultiple(bitmap, hints);
        } catch (NotFoundException e) {
            return new ArrayList<>();
        }
        List<BarcodeResult> found = new ArrayList<>();
        for (Result result : results) {
            Rect bounds = null;
            ResultPoint[] points = result.getResultPoints();
            if (points != null) {
                for (ResultPoint point : points) {
                    if (point == null) {
                        continue;
                    }
                    int x = Math.round(point.getX());
                    int y = Math.round(point.getY());
                    if (bounds == null) {
                        bounds = new Rect(x, y, x, y);
                    } else {
                        bounds.union(x, y);
                    }
                }
            }
            found.add(new BarcodeResult(result, bounds));
        }
        return found;
    }
}
