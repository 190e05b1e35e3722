package com.dorvano.client.dependencies.zxing;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.dorvano.client.dependencies.zxing.camera.CameraManager;
import com.dorvano.logs.Logger;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPointCallback;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

/**
 * Runs the scanning loop of a {@link BarCodeScannerView}: preview frames are decoded one at a time
 * on a background thread and the outcome comes back to this handler on the main thread. Message
 * {@link #RESTART_PREVIEW} (4) asks for scanning to go on after a result.
 */
public final class BarCodeScannerHandler extends Handler
{
    public interface Listener
    {
        void drawOverlay(BarCodeScannerHandler sender);

        void foundPossibleResultPoint(BarCodeScannerHandler sender, com.google.zxing.ResultPoint point);

        void handleDecode(BarCodeScannerHandler sender, Result rawResult, Bitmap barcode, float scaleFactor);
    }

    public static final int DECODE = 1;
    public static final int DECODE_SUCCEEDED = 2;
    public static final int DECODE_FAILED = 3;
    public static final int RESTART_PREVIEW = 4;
    public static final int QUIT = 5;

    private enum State { PREVIEW, SUCCESS, DONE }

    private final CameraManager mCameraManager;
    private final Listener mListener;
    private final MultiFormatReader mReader = new MultiFormatReader();
    private final HandlerThread mDecodeThread;
    private final Handler mDecodeHandler;
    private State mState;

    public BarCodeScannerHandler(final Context context, final Listener listener, final Collection<BarcodeFormat> formats,
                                 final Map<DecodeHintType, ?> baseHints, final String characterSet,
                                 final CameraManager cameraManager)
    {
        super(Looper.getMainLooper());
        mListener = listener;
        mCameraManager = cameraManager;

        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        if(baseHints != null) hints.putAll(baseHints);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats == null || formats.isEmpty()
                ? EnumSet.allOf(BarcodeFormat.class) : formats);
        if(characterSet != null) hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, (ResultPointCallback) point ->
                post(() -> mListener.foundPossibleResultPoint(this, point)));
        mReader.setHints(hints);

        mDecodeThread = new HandlerThread("BarCodeScannerDecode");
        mDecodeThread.start();
        mDecodeHandler = new Handler(mDecodeThread.getLooper(), this::handleDecodeMessage);

        mState = State.SUCCESS;
        cameraManager.startPreview();
        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(final Message message)
    {
        switch(message.what)
        {
            case RESTART_PREVIEW:
                restartPreviewAndDecode();
                break;
            case DECODE_SUCCEEDED:
                if(mState == State.DONE) return;
                mState = State.SUCCESS;
                Object[] payload = (Object[]) message.obj;
                mListener.handleDecode(this, (Result) payload[0], (Bitmap) payload[1], (Float) payload[2]);
                break;
            case DECODE_FAILED:
                if(mState != State.PREVIEW) return;
                mCameraManager.requestPreviewFrame(mDecodeHandler, DECODE);
                break;
            default:
                break;
        }
    }

    /**
     * Stops the preview and the decoding thread and waits for it, so no result arrives later.
     */
    public void quitSynchronously()
    {
        mState = State.DONE;
        mCameraManager.stopPreview();
        mDecodeHandler.sendEmptyMessage(QUIT);
        try
        {
            mDecodeThread.join(500L);
        }
        catch(InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }
        removeMessages(DECODE_SUCCEEDED);
        removeMessages(DECODE_FAILED);
        removeMessages(RESTART_PREVIEW);
    }

    private void restartPreviewAndDecode()
    {
        if(mState != State.SUCCESS) return;
        mState = State.PREVIEW;
        mCameraManager.requestPreviewFrame(mDecodeHandler, DECODE);
        mListener.drawOverlay(this);
    }

    private boolean handleDecodeMessage(final Message message)
    {
        if(message.what == QUIT)
        {
            mDecodeThread.quit();
            return true;
        }
        if(message.what != DECODE) return false;

        byte[] data = (byte[]) message.obj;
        PlanarYUVLuminanceSource source = mCameraManager.buildLuminanceSource(data, message.arg1, message.arg2);
        Result result = null;
        try
        {
            result = mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        }
        catch(ReaderException e)
        {
            // No code in this frame.
        }
        finally
        {
            mReader.reset();
        }

        if(result == null)
        {
            sendEmptyMessage(DECODE_FAILED);
            return true;
        }

        Logger.logDebug(this, "Found bar code: " + result.getBarcodeFormat());
        int[] pixels = source.renderThumbnail();
        int width = source.getThumbnailWidth();
        int height = source.getThumbnailHeight();
        Bitmap bitmap = Bitmap.createBitmap(pixels, 0, width, width, height, Bitmap.Config.ARGB_8888);
        float scaleFactor = (float) width / source.getWidth();
        obtainMessage(DECODE_SUCCEEDED, new Object[] { result, bitmap, scaleFactor }).sendToTarget();
        return true;
    }
}
