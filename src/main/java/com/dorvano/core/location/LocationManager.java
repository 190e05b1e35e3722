/*
 * Resolves the device's current position into a postal address and reports it to waiting callbacks
 * and observers. A call to update() queues its callback, checks that the GPS provider is enabled,
 * then asks the platform for one fix while a countdown timer watches for timeout or lost
 * authorization. A received fix stops the update and is reverse geocoded on a background queue,
 * and the result or error is handed to every queued callback at once. The update flag, timer,
 * address and callback list are read and written on the main thread, and the performOnMainThread
 * helper moves work onto it.
 */
package com.dorvano.core.location;

import android.content.Context;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Looper;

import com.dorvano.data.LocationAddress;
import com.dorvano.logs.Logger;
import com.dorvano.roots.AppObject;
import com.jackfelle.jfkit.core.operations.OperationQueue;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.data.Error;
import com.jackfelle.jfkit.utilities.ObserversController;
import com.jackfelle.jfkit.utilities.Timers;
import com.jackfelle.jfkit.utilities.Utilities;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

@SuppressWarnings({"unused", "UnusedReturnValue"})
public class LocationManager extends AppObject implements LocationListener
{
    // region Interfaces
    public interface Observer
    {
        /**
         * Called only when the stored address actually changes, with the caller's value as
         * newValue and the previous stored copy as oldValue.
         */
        void onAddressChanged(LocationManager locationManager,
                              LocationAddress newValue,
                              LocationAddress oldValue);

        /**
         * Called when the GPS provider's enabled state, as last checked, flips.
         */
        void onAuthorizedChanged(LocationManager locationManager,
                                 boolean newValue,
                                 boolean oldValue);

        /**
         * Called when an update starts and when it stops, whether it stopped by success, timeout
         * or lost authorization.
         */
        void onUpdatingChanged(LocationManager locationManager,
                               boolean newValue,
                               boolean oldValue);
    }
    // endregion

    // region Public Constants
    public static final String ERROR_DOMAIN = "LocationManager";

    // Codes of errors built with ERROR_DOMAIN and passed to completion callbacks; they are
    // separate from the core error codes.
    public static final int ERROR_INTERNAL = 1;
    public static final int ERROR_NOT_AUTHORIZED = 2;
    public static final int ERROR_REVERSE_GEOCODING = 3;
    public static final int ERROR_UPDATE_CANCELLED = 4;
    public static final int ERROR_UPDATE_TIMED_OUT = 5;
    // endregion

    // region Private Constants
    private static final int UPDATE_TIMER_INTERVAL_DURATION = 1000;
    // The timer ticks every 1000 ms and gives up after 15 × 1000 = 15000 ms.
    private static final int UPDATE_TIMER_MAX_DURATION = UPDATE_TIMER_INTERVAL_DURATION * 15;
    // endregion

    // region Private Fields
    private LocationAddress _address;
    // Mirrors whether the GPS provider was enabled at the last check; it is refreshed on
    // construction, on each update() call and on each timer tick.
    private boolean _authorized;
    // Callbacks waiting for the current update; all of them are drained together when any result
    // or error arrives.
    private List<Blocks.CompletionBlock<LocationAddress>> _completions;
    private Geocoder _geocoder;
    private android.location.LocationManager _manager;
    private ObserversController<Observer> _observersController;
    private Criteria _updateCriteria;
    // Non-null only between startUpdateTimer and stopUpdateTimer.
    private CountDownTimer _updateTimer;
    private boolean _updating;
    // endregion

    // region Getters/Setters
    public LocationAddress getAddress() {
        // Returns a copy so callers cannot change the stored address.
        return (LocationAddress)_address.copy();
    }

    private void setAddress(LocationAddress address) {
        // Skipping equal values keeps observers from being told about a change that did not
        // happen.
        if (Utilities.areObjectsEqual(_address, address)) {
            return;
        }
        LocationAddress oldAddress = _address;
        _address = (LocationAddress)address.copy();
        notifyObserversOnAddressChanged(address, oldAddress);
    }

    private Geocoder getGeocoder() {
        return _geocoder;
    }

    private android.location.LocationManager getManager() {
        return _manager;
    }

    private Criteria getUpdateCriteria() {
        return _updateCriteria;
    }

    private CountDownTimer getUpdateTimer() {
        return _updateTimer;
    }

    private void setUpdateTimer(CountDownTimer updateTimer) {
        _updateTimer = updateTimer;
    }

    // Returns the live list, not a copy.
    public List<Blocks.CompletionBlock<LocationAddress>> getCompletions() {
        return _completions;
    }

    private ObserversController<Observer> getObserversController() {
        return _observersController;
    }

    public boolean isAuthorized() {
        return _authorized;
    }

    private void setAuthorized(boolean authorized) {
        if (_authorized == authorized) {
            return;
        }
        boolean oldAuthorized = _authorized;
        _authorized = authorized;
        notifyObserversOnAuthorizedChanged(authorized, oldAuthorized);
    }

    public boolean isUpdating() {
        return _updating;
    }

    private void setUpdating(boolean updating) {
        if (_updating == updating) {
            return;
        }
        boolean oldUpdating = _updating;
        _updating = updating;
        notifyObserversOnUpdatingChanged(updating, oldUpdating);
    }
    // endregion

    // region Constructors
    public LocationManager(Context context) throws NullPointerException {
        // getSystemService can return null, in which case the constructor throws
        // NullPointerException, as its signature declares.
        android.location.LocationManager manager = (android.location.LocationManager)(context.getSystemService(Context.LOCATION_SERVICE));
        Objects.requireNonNull(manager);

        Criteria criteria = new Criteria();
        // Fine accuracy asks the platform for a precise single fix rather than a coarse one.
        criteria.setAccuracy(Criteria.ACCURACY_FINE);

        _address = new LocationAddress();
        _completions = new ArrayList<>();
        _geocoder = new Geocoder(context, Locale.getDefault());
        _manager = manager;
        _observersController = new ObserversController<>();
        _updateCriteria = criteria;

        // When the constructor runs off the main thread this check is only queued, so
        // isAuthorized() may still be false when the constructor returns.
        updateAuthorized();
    }
    // endregion

    // region Private Methods
    private void performOnMainThread(Blocks.Block block) {
        performOnMainThread(block, false);
    }

    private void performOnMainThread(Blocks.Block block, boolean waitUntilFinished) {
        // On the main thread the block runs inline and synchronously, whatever waitUntilFinished
        // says; elsewhere it is posted to the main queue and waits only if asked.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            block.execute();
        } else {
            OperationQueue operationQueue = OperationQueue.getMainQueue();
            operationQueue.addOperation(block, waitUntilFinished);
        }
    }

    // Coordinates are not copied here; the caller sets them from the Location that was geocoded.
    private LocationAddress addressFromNativeAddress(Address address) {
        LocationAddress locationAddress = new LocationAddress();
        locationAddress.setCity(address.getLocality());
        locationAddress.setCountryCode(address.getCountryCode());
        locationAddress.setCountryName(address.getCountryName());
        locationAddress.setCounty(address.getSubAdminArea());
        locationAddress.setName(address.getFeatureName());
        locationAddress.setNeighborhood(address.getSubLocality());
        locationAddress.setPostalCode(address.getPostalCode());
        locationAddress.setState(address.getAdminArea());
        locationAddress.setStreetCode(address.getSubThoroughfare());
        locationAddress.setStreetName(address.getThoroughfare());
        return locationAddress;
    }

    private void completeUpdate(int errorCode, String errorDescription) {
        performOnMainThread(() -> {
            // Stopping first cancels the timer and removes the listener, so a late tick or fix
            // cannot report a second result.
            stopUpdating();
            performCompletions(errorCode, errorDescription);
        });
    }

    private void completeUpdate(Location location) {
        performOnMainThread(() -> {
            stopUpdating();
            reverseGeocodeLocation(location);
        });
    }

    private void requestUpdate() {
        performOnMainThread(() -> {
            // Guards against a second platform request while one is already in progress.
            if (isUpdating()) {
                return;
            }
            startUpdating();
            // The main looper makes onLocationChanged arrive on the main thread.
            getManager().requestSingleUpdate(getUpdateCriteria(), this, Looper.getMainLooper());
        });
    }

    private void reverseGeocodeLocation(Location location) {
        // Geocoder.getFromLocation blocks on I/O, so it runs off the main thread.
        OperationQueue.getBackgroundQueue().addOperation(() -> {
            Address address = null;
            IOException error = null;
            Geocoder geocoder = getGeocoder();
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            try {
                // Asks for at most one result; a null or empty list counts as failure just like an
                // IOException.
                List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
                address = (addresses != null && addresses.size() > 0) ? addresses.get(0) : null;
            } catch (IOException e) {
                error = e;
                Logger.logError(getLogTag(), String.format(Locale.US, "Failed to reverse geocode location. [coordinate = '(%s, %s)']", latitude, longitude), e);
            }
            if (address == null) {
                // The cause is the IOException when one was thrown and null when the geocoder
                // simply found nothing.
                performCompletions(ERROR_REVERSE_GEOCODING, "Failed to convert location to native address.", error);
                return;
            }
            LocationAddress locationAddress = addressFromNativeAddress(address);
            locationAddress.setCoordinateLatitude(latitude);
            locationAddress.setCoordinateLongitude(longitude);
            // The address is stored and observers are told before the callbacks run, so a callback
            // that calls getAddress() sees the new value.
            performOnMainThread(() -> {
                setAddress(locationAddress);
                performCompletions(locationAddress);
            });
        });
    }

    private void startUpdateTimer() {
        performOnMainThread(() -> {
            // Any earlier timer is cancelled so only one countdown is active.
            stopUpdateTimer();

            // The timer holds only a weak reference, so a running countdown does not keep this
            // object alive; once it is collected, ticks and finish do nothing.
            WeakReference<LocationManager> weakRef = new WeakReference<>(this);

            CountDownTimer timer = Timers.newCountDownTimer(UPDATE_TIMER_MAX_DURATION, (countDownTimer) -> {
                LocationManager strongRef = weakRef.get();
                if (strongRef == null) {
                    return;
                }
                strongRef.completeUpdate(ERROR_UPDATE_TIMED_OUT, "Update attempt timed out.");
            }, UPDATE_TIMER_INTERVAL_DURATION, (countDownTimer, millisUntilFinished) -> {
                LocationManager strongRef = weakRef.get();
                if (strongRef == null) {
                    return;
                }
                strongRef.performOnMainThread(() -> {
                    // Each one-second tick rechecks the GPS provider; if it was turned off
                    // mid-update, the update ends with ERROR_NOT_AUTHORIZED instead of waiting the
                    // full 15 seconds.
                    if (strongRef.updateAndCheckAuthorized()) {
                        return;
                    }
                    strongRef.completeUpdate(ERROR_NOT_AUTHORIZED, "Authorization revoked while updating.");
                });
            });

            setUpdateTimer(timer);

            timer.start();
        });
    }

    private void startUpdating() {
        performOnMainThread(() -> {
            // The flag is set before the platform request, so repeated update() calls see an
            // update in progress and only add their callbacks.
            setUpdating(true);
            startUpdateTimer();
        });
    }

    private void stopUpdateTimer() {
        performOnMainThread(() -> {
            CountDownTimer timer = getUpdateTimer();
            if (timer == null) {
                return;
            }
            timer.cancel();
            setUpdateTimer(null);
        });
    }

    private void stopUpdating() {
        performOnMainThread(() -> {
            stopUpdateTimer();
            // Unregistering this listener also drops a pending single-update request, so a fix
            // after timeout is not delivered.
            getManager().removeUpdates(this);
            // The flag drops before reverse geocoding finishes, so an update() call during
            // geocoding starts a new request, and its callback is drained together with the
            // earlier ones by whichever result comes first.
            setUpdating(false);
        });
    }
    // endregion

    // region Public Methods
    public void update() {
        update(null);
    }

    public void update(Blocks.CompletionBlock<LocationAddress> completion) {
        performOnMainThread(() -> {
            if (completion != null) {
                // The callback is queued before the in-progress check, so a caller joining a
                // running update gets that update's result.
                getCompletions().add(completion);
            }
            if (isUpdating()) {
                return;
            }
            if (!this.updateAndCheckAuthorized()) {
                // The error is posted instead of reported inline, so the callback runs after
                // update() has returned, even when update() was called on the main thread.
                OperationQueue operationQueue = OperationQueue.getMainQueue();
                operationQueue.addOperation(() -> {
                    String errorDescription = "Updates are not authorized.";
                    performCompletions(ERROR_NOT_AUTHORIZED, errorDescription);
                });
                return;
            }
            requestUpdate();
        });
    }
    // endregion

    // region Observers
    private List<Blocks.CompletionBlock<LocationAddress>> copyAndClearCompletions() {
        List<Blocks.CompletionBlock<LocationAddress>> completions = new ArrayList<>();
        performOnMainThread(() -> {
            List<Blocks.CompletionBlock<LocationAddress>> allCompletions = getCompletions();
            // Copying then clearing lets a callback that calls update() add to the emptied list
            // instead of changing the list being looped over.
            completions.addAll(allCompletions);
            allCompletions.clear();
        }, true);
        return completions;
    }

    private void notifyObserversOnAddressChanged(LocationAddress newValue, LocationAddress oldValue) {
        getObserversController().notifyObservers(observer -> observer.onAddressChanged(this, newValue, oldValue));
    }

    private void notifyObserversOnAuthorizedChanged(boolean newValue, boolean oldValue) {
        getObserversController().notifyObservers(observer -> observer.onAuthorizedChanged(this, newValue, oldValue));
    }

    private void notifyObserversOnUpdatingChanged(boolean newValue, boolean oldValue) {
        getObserversController().notifyObservers(observer -> observer.onUpdatingChanged(this, newValue, oldValue));
    }

    private void performCompletions(int errorCode, String errorDescription) {
        performCompletions(errorCode, errorDescription, null);
    }

    private void performCompletions(int errorCode, String errorDescription, Throwable cause) {
        performCompletions(new Error(ERROR_DOMAIN, errorCode, errorDescription, cause));
    }

    private void performCompletions(Error error) {
        performOnMainThread(() -> {
            List<Blocks.CompletionBlock<LocationAddress>> completions = copyAndClearCompletions();
            for (Blocks.CompletionBlock<LocationAddress> completion : completions) {
                // Failure is reported as success false, a null address and the error.
                completion.execute(false, null, error);
            }
        });
    }

    private void performCompletions(LocationAddress address) {
        performOnMainThread(() -> {
            List<Blocks.CompletionBlock<LocationAddress>> completions = copyAndClearCompletions();
            for (Blocks.CompletionBlock<LocationAddress> completion : completions) {
                // Every queued callback receives the same address object.
                completion.execute(true, address, null);
            }
        });
    }

    public void addObserver(Observer observer) {
        getObserversController().addObserver(observer);
    }

    public void removeObserver(Observer observer) {
        getObserversController().removeObserver(observer);
    }

    private boolean updateAndCheckAuthorized() {
        // A one-element array lets the main-thread block hand its result back out of the lambda.
        boolean[] isAuthorized = {false};
        performOnMainThread(() -> {
            updateAuthorized();
            isAuthorized[0] = isAuthorized();
        }, true);
        return isAuthorized[0];
    }

    private void updateAuthorized() {
        // Authorization here means only that the GPS provider is enabled.
        performOnMainThread(() -> setAuthorized(getManager().isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)));
    }
    // endregion

    // region Listeners
    // region LocationListener
    @Override
    public void onLocationChanged(Location location) {
        performOnMainThread(() -> {
            // Ignores fixes that arrive after the update already ended, for example after a
            // timeout.
            if (!isUpdating()) {
                return;
            }
            Logger.logDebug(getLogTag(), String.format(Locale.US, "Location updated. [location = '%s']", location));
            completeUpdate(location);
        });
    }

    @Override
    public void onProviderDisabled(String provider) {
        // Provider changes are only logged; authorization is rechecked by update() and by the
        // timer ticks.
        Logger.logDebug(getLogTag(), String.format(Locale.US, "Provider disabled. [provider = '%s']", provider));
    }

    @Override
    public void onProviderEnabled(String provider) {
        Logger.logDebug(getLogTag(), String.format(Locale.US, "Provider enabled. [provider = '%s']", provider));
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        Logger.logDebug(getLogTag(), String.format(Locale.US, "Provider status changed. [provider = '%s'; status = '%s'; bundle = '%s']", provider, status, extras));
    }
    // endregion
    // endregion
}
