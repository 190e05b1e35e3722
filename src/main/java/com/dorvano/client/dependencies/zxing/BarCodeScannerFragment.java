package com.dorvano.client.dependencies.zxing;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvano.client.R;
import com.dorvano.logs.Logger;
import com.dorvano.roots.AppFragment;
import com.google.zxing.Result;

/**
 * This sub class of {@link AppFragment} realizes a fragment to implement simple bar code scanning with the
 * <a href="https://github.com/zxing/zxing">ZXing</a> library. To retrieve individual bar codes assign a
 * {@link Listener} or call the method {@link #getLastResult()} for querying for any further bar codes between two
 * calls to {@link #stopScanning()} and {@link #startScanning()}.
 * <p>
 * See {@link BarCodeScannerView} for more specific details.
 * </p>
 */
public class BarCodeScannerFragment extends AppFragment implements BarCodeScannerView.Listener
{
    // Public Interfaces:

    /**
     * This interface defines the base methods for the result callback of the BarCodeScannerFragment.
     */
    public interface Listener
    {
        /**
         * Notification to the listener if a result was parsed.
         *
         * @param sender the appFragment that invoked the callback.
         * @param result the code that was parsed.
         */
        void onResult(final BarCodeScannerFragment sender, final Result result);
    }


    // Private Properties:

    /**
     * The last known orientation of the device.
     */
    private int mLastOrientation = 0;

    /**
     * The optional bar code scanner result listener.
     */
    private Listener mListener = null;

    /**
     * Whether or not the fragment is currently scanning for codes to parse.
     */
    private boolean mScanning = false;


    // Public Accessors:

    /**
     * If the view of the fragment is a {@link BarCodeScannerView}, it is returned as {@link BarCodeScannerView}.
     * Otherwise null is returned.
     *
     * @return the {@link BarCodeScannerView} of this appFragment.
     */
    public BarCodeScannerView getBarCodeScannerView()
    {
        // Return valid view:
        View view = getView();
        // This is null until onCreateView has returned a view, and null again once the view is
        // gone.
        return view instanceof BarCodeScannerView ? (BarCodeScannerView) view : null;
    }


    // Protected Accessors:

    /**
     * Grants access to the {@link #mLastOrientation} set in this scope.
     *
     * @return the last known orientation of this appFragment.
     */
    protected int getLastOrientation()
    {
        return this.mLastOrientation;
    }

    /**
     * This method allows to set the {@link #mLastOrientation} directly, to enable easier modification of from inheriting scopes.
     *
     * @param orientation the orientation value to set into {@link #mLastOrientation}.
     */
    protected void setLastOrientation(final int orientation)
    {
        this.mLastOrientation = orientation;
    }


    // Public Accessors:

    /**
     * Delegating method of {@link BarCodeScannerView#getLastResult()}.
     *
     * @return The last result found by the scanner.
     */
    public Result getLastResult()
    {
        // Return delegate:
        BarCodeScannerView barCodeScannerView = getBarCodeScannerView();
        return barCodeScannerView == null ? null : barCodeScannerView.getLastResult();
    }

    /**
     * Grants access to the {@link #mListener} of this scope.
     *
     * @return the listener that holds the callback for found bar codes.
     */
    public Listener getListener()
    {
        return this.mListener;
    }

    /**
     * Sets the {@link #mListener} to the passed value.
     *
     * @param listener the {@link Listener} instance that subscribes to callbacks for found bar codes.
     */
    public void setListener(final Listener listener)
    {
        mListener = listener;
    }

    /**
     * @return whether this {@link BarCodeScannerFragment} is scanning or not.
     */
    public boolean isScanning()
    {
        return mScanning;
    }

    /**
     * Sets the {@link #mScanning} state of this {@link BarCodeScannerFragment} to the passed value, if it is no already
     * in this state, and if the fragment is resumed, starts / stops the {@link BarCodeScannerView} that is
     * hosted inside.
     *
     * @param scanning whether to start to scan or to be idle.
     * @see #startScanning()
     * @see #stopScanning()
     * @see BarCodeScannerView#startScanning()
     * @see BarCodeScannerView#stopScanning()
     */
    protected void setScanning(final boolean scanning)
    {
        // Check value:
        if(mScanning == scanning) return;

        // Log this very call:
        Logger.logDebug(getLogTag(), "setScanning (scanning = '" + scanning + "')");

        // Set value:
        mScanning = scanning;

        // Deploy to BarCodeScannerView, if set and resumed already:
        if(isResumed())
        {
            // Deploy:
            BarCodeScannerView barCodeScannerView = getBarCodeScannerView();
            // When the fragment is not resumed, only mScanning changes. onResume then starts the
            // view from that flag.
            if (barCodeScannerView != null)
            {
                // Deploy to view:
                if(scanning) barCodeScannerView.startScanning();
                else barCodeScannerView.stopScanning();
            }
        }
    }


    // Inherited Methods:

    @Override public void onConfigurationChanged(Configuration newConfig)
    {
        // Extend modified behaviour:
        super.onConfigurationChanged(newConfig);

        // Save orientation, if it has changed:
        int currentOrientation = newConfig.orientation;
        // mLastOrientation starts at 0, so the first configuration change with any other
        // orientation value counts as a change.
        if(currentOrientation != getLastOrientation())
        {
            // Update value:
            setLastOrientation(currentOrientation);

            // If currently scanning, we need to restart this process to have a working barcode scanner now:
            if(isScanning())
            {
                // Reset scan:
                stopScanning();
                // This must come after stopScanning. Because stopScanning clears mScanning first,
                // startScanning does not return early. In the reverse order both calls would do
                // nothing.
                startScanning();
            }
        }
    }

    /**
     * Because readAgain is false, the defaults from zxing_preferences are written only once and
     * never overwrite values already stored.
     */
    @Override public void onCreate(Bundle savedInstanceState)
    {
        // Extend default behaviour:
        super.onCreate(savedInstanceState);

        // Init preference manager with default values set:
        PreferenceManager.setDefaultValues(getContext(), R.xml.zxing_preferences, false);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Extend default behaviour:
        super.onCreateView(inflater, container, savedInstanceState);

        // Create and return new bar code scanner view with this appFragment as listener:
        BarCodeScannerView barCodeScannerView = new BarCodeScannerView(getContext());
        // The fragment receives the view's results and forwards them to its own Listener in
        // onResult.
        barCodeScannerView.setListener(this);
        return barCodeScannerView;
    }

    @Override public void onDestroyView()
    {
        // Extend default operation:
        super.onDestroyView();

        // Cleanup listener if set:
        BarCodeScannerView barCodeScannerView = getBarCodeScannerView();
        // Detaches the fragment so the view no longer calls back into it once the view is
        // destroyed.
        if(barCodeScannerView != null) barCodeScannerView.setListener(null);
    }

    @Override public void onPause()
    {
        // Execute default behaviour:
        super.onPause();

        // Implement special barcode view pause procedure:
        BarCodeScannerView barCodeScannerView = getBarCodeScannerView();
        // Stops only the view's camera and keeps mScanning true, so onResume can restart scanning.
        if(barCodeScannerView != null && isScanning()) barCodeScannerView.stopScanning();
    }

    @Override public void onResume()
    {
        // Execute default behaviour:
        super.onResume();

        // Implement special barcode view resume procedure:
        BarCodeScannerView barCodeScannerView = getBarCodeScannerView();
        // Restarts the scan that onPause stopped, or the one requested through setScanning while
        // the fragment was not resumed.
        if(barCodeScannerView != null && isScanning()) barCodeScannerView.startScanning();
    }


    // Public Methods:

    /**
     * Ask for the inner bar code scanner view to start scanning for bar codes, if not already doing.
     */
    public void startScanning() {
        // Check state:
        if(isScanning()) return;

        // Set the state:
        setScanning(true);
    }

    /**
     * Ask for the inner bar code scanner view to stop scanning for bar codes or release related resources, if not
     * already doing.
     */
    public void stopScanning() {
        // Check state:
        if(!isScanning()) return;

        // Set the state:
        setScanning(false);
    }


    // Implemented Methods:

    @Override
    public void onResult(final BarCodeScannerView sender, final Result result)
    {
        // Notify listeners:
        Listener listener = getListener();
        // Without a listener the result is dropped here, but the view still keeps it for
        // getLastResult.
        if(listener != null) listener.onResult(this, result);
    }
}
