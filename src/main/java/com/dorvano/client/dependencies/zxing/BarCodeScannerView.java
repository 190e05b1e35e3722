package com.dorvano.client.dependencies.zxing;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.FrameLayout;

import com.dorvano.client.dependencies.zxing.camera.CameraManager;
import com.dorvano.logs.Logger;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;

import java.io.IOException;
import java.util.Collection;

/**
 * This sub class of {@link FrameLayout} abstracts from the usage ZXing bar code scanner library.
 */
public class BarCodeScannerView extends FrameLayout implements BarCodeScannerHandler.Listener
{
    // Public Interfaces:

    public interface Listener
    {
        /**
         * Notification to the listener if a result was parsed.
         *
         * @param sender the view that invoked the callback.
         * @param result the code that was parsed.
         */
        void onResult(final BarCodeScannerView sender, final Result result);
    }


    // Private Properties:

    /**
     * Holds the ambient light manager.
     */
    private AmbientLightManager mAmbientLightManager = null;

    /**
     * Stored by startScanning and passed to the handler unchanged, including when it is null.
     */
    private Collection<BarcodeFormat> mBarcodeFormats = null;

    private CameraManager mCameraManager = null;

    private BarCodeScannerHandler mBarCodeScannerHandler = null;

    private ScannerOverlayView mOverlayView = null;

    private Result mLastResult = null;

    private Listener mListener = null;

    private boolean mScanning = false;

    private boolean mSurfaceCreated = false;


    // Protected Accessors:

    protected AmbientLightManager getAmbientLightManager()
    {
        return this.mAmbientLightManager;
    }

    protected Collection<BarcodeFormat> getBarcodeFormats()
    {
        return this.mBarcodeFormats;
    }

    private void setBarcodeFormats(final Collection<BarcodeFormat> formats)
    {
        this.mBarcodeFormats = formats;
    }

    protected CameraManager getCameraManager()
    {
        return this.mCameraManager;
    }

    protected void setCameraManager(final CameraManager cameraManager)
    {
        mCameraManager = cameraManager;
    }

    protected BarCodeScannerHandler getBarCodeScannerHandler()
    {
        return this.mBarCodeScannerHandler;
    }

    private void setBarCodeScannerHandler(final BarCodeScannerHandler handler)
    {
        mBarCodeScannerHandler = handler;
    }

    public Result getLastResult()
    {
        return this.mLastResult;
    }

    /**
     * Compares by identity, so the listener fires once for each new Result instance. handleDecode
     * passes only non-null results.
     */
    protected void setLastResult(final Result result)
    {
        // Check value:
        if(mLastResult == result) return;

        // Set the result:
        mLastResult = result;

        // Deploy result to listeners:
        Listener listener = getListener();
        if(listener != null) listener.onResult(this, result);
    }

    public Listener getListener()
    {
        return this.mListener;
    }

    public void setListener(final Listener listener)
    {
        mListener = listener;
    }

    protected ScannerOverlayView getOverlayView()
    {
        return this.mOverlayView;
    }

    public boolean isScanning()
    {
        return this.mScanning;
    }

    protected void setScanning(final boolean scanning)
    {
        // Check value:
        if(mScanning == scanning) return;

        // Log this very call:
        Logger.logDebug(this, "setScanning (scanning = '" + scanning + "')");

        // Set the value:
        mScanning = scanning;
    }

    protected boolean isSurfaceCreated()
    {
        return this.mSurfaceCreated;
    }

    private void setSurfaceCreated(final boolean created)
    {
        // Check value:
        if(mSurfaceCreated == created) return;

        // Log this very call:
        Logger.logDebug(this, "setSurfaceCreated (surfaceCreated = '" + created + "')");

        // Set and deploy value:
        mSurfaceCreated = created;
        // The camera is set up by whichever comes second, the surface flag or startScanning,
        // because both are required.
        if(created && isScanning()) setUpCamera();
    }


    // Constructors:

    /**
     * Create an instance of this {@link BarCodeScannerView} and initialize it thoroughly.
     *
     * @param context the context used for creating the ambient light manager, the overlay view and the camera
     *                manager.
     */
    public BarCodeScannerView(final Context context)
    {
        // Extend default constructor:
        super(context);

        // Initialize instance:
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT,
                0
        );

        // Create the ambient light manager and the overlay view:
        mAmbientLightManager = new AmbientLightManager(context);
        // The overlay fills the whole view, and the camera manager is attached to it later in
        // startScanning.
        mOverlayView = new ScannerOverlayView(context);
        mOverlayView.setLayoutParams(params);
        addView(mOverlayView);

        // Update the state:
        setSurfaceCreated(true);
    }


    // Inherited Methods:

    @Override protected void finalize() throws Throwable
    {
        // Log this very call:
        Logger.logDebug(this, "finalize");

        // Extend default behaviour:
        super.finalize();

        // Reset surface-created flag:
        setSurfaceCreated(false);
    }


    // Protected Methods:

    protected void setUpCamera()
    {
        // Check camera state:
        CameraManager cameraManager = getCameraManager();
        // Requires a camera manager, which only startScanning creates. An already open driver is
        // left as it is.
        if(cameraManager.isOpen())
        {
            Logger.logWarning(this, "'setUpCamera' called while camera was already open! Aborting operation..");
            return;
        }

        // Launch camera driver:
        try
        {
            // If opening fails, no handler is created and mScanning stays true, so stopScanning
            // still closes the driver and clears the state.
            cameraManager.openDriver();
        }
        catch(IOException e)
        {
            Logger.logError(this, "Failed to open up camera driver.", e);
            return;
        }

        // Create and initialize the handler for this task:
        setBarCodeScannerHandler(new BarCodeScannerHandler(
                getContext(),
                this,
                getBarcodeFormats(),
                null,
                null,
                getCameraManager()
        ));
    }


    // Public Methods:

    /**
     * Method to start the camera preview and bar code scanning procedure with the camera ID -1.
     */
    public void startScanning()
    {
        // Call the same method with the pre-defined parameter:
        startScanning(-1);
    }

    /**
     * Method to start the camera preview and bar code scanning procedure without a set of barcode formats to
     * consider.
     *
     * @param cameraID the ID of the specified camera to use bar code scanning with.
     */
    public void startScanning(final int cameraID)
    {
        // Call the delegating method:
        startScanning(cameraID, null);
    }

    /**
     * Method to start the camera preview and bar code scanning procedure.
     *
     * @param cameraID the ID of the specified camera to use bar code scanning with.
     * @param formats  the collection of {@link BarcodeFormat}s to consider.
     */
    public void startScanning(final int cameraID, final Collection<BarcodeFormat> formats)
    {
        // Check state, if we're already scanning:
        if(isScanning()) return;
        // The flag is set before any camera work, so a repeated call returns early.
        setScanning(true);

        // Store the formats to scan for:
        setBarcodeFormats(formats);

        // Initialize the camera manager:
        CameraManager cameraManager = new CameraManager(getContext());
        // The no-argument startScanning passes -1.
        cameraManager.setManualCameraId(cameraID);
        setCameraManager(cameraManager);
        getOverlayView().setCameraManager(cameraManager);
        // Uses the same camera manager as the overlay. It is stopped again in stopScanning.
        getAmbientLightManager().start(cameraManager);

        // Finally set up the camera:
        if(isSurfaceCreated()) setUpCamera();
    }

    /**
     * Method to stop the camera preview and bar code scanning procedure and release related resources.
     */
    public void stopScanning()
    {
        // Check state, if we're not scanning:
        if(!isScanning()) return;
        setScanning(false);

        // Stop the decoding handler:
        BarCodeScannerHandler barCodeScannerHandler = getBarCodeScannerHandler();
        // The handler is null when opening the driver failed.
        if(barCodeScannerHandler != null)
        {
            // The decoding handler is stopped before the camera driver is closed, which reverses
            // the setup order.
            barCodeScannerHandler.quitSynchronously();
            setBarCodeScannerHandler(null);
        }
        getAmbientLightManager().stop();

        // Dismiss underlying hardware resources:
        CameraManager cameraManager = getCameraManager();
        if(cameraManager != null)
        {
            cameraManager.closeDriver();
            setCameraManager(null);
        }
    }


    // Implemented Methods:

    @Override
    public void drawOverlay(final BarCodeScannerHandler sender)
    {
        getOverlayView().draw();
    }

    @Override
    public void foundPossibleResultPoint(final BarCodeScannerHandler sender, final ResultPoint point)
    {
        getOverlayView().addPossibleResultPoint(point);
    }

    /**
     * After each decode, message 4 is posted back to the same handler with a delay of 1000 ms.
     */
    @Override
    public void handleDecode(final BarCodeScannerHandler sender, final Result rawResult, final Bitmap barcode, final float scaleFactor)
    {
        Logger.logDebug(this, "handleDecode");

        // Notify listeners, if data was successfully transmitted here:
        if(rawResult != null) setLastResult(rawResult);

        // Try to scan again after some delay:
        sender.sendEmptyMessageDelayed(4, 1000);
    }
}
