/*
 * Relays connection events of the smart-glass service to any number of observers. A shared
 * instance is created lazily; start registers a private connection listener with IristickApp and
 * stop unregisters it, both synchronized and returning early when already in the requested state.
 * The listener holds the monitor only weakly, logs each event in a fixed US-locale format and
 * forwards it through notifyObservers, which hands each observer the monitor as sender. Observers
 * are added and removed through an ObserversController and can extend BaseObserver to override
 * only the events they need.
 */
package com.dorvano.utilities;

import com.dorvano.logs.Logger;
import com.iristick.smartglass.core.Headset;
import com.iristick.smartglass.core.IristickBinding;
import com.iristick.smartglass.core.IristickConnection2;
import com.iristick.smartglass.core.PocketUnit;
import com.iristick.smartglass.support.app.IristickApp;
import com.jackfelle.jfkit.data.Blocks;
import com.jackfelle.jfkit.utilities.Lazy;
import com.jackfelle.jfkit.utilities.ObserversController;
import com.jackfelle.jfkit.utilities.ParameterizedLazy;
import com.jackfelle.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;
import java.util.Locale;

public class IristickMonitor {

    //
    // Observer

    protected interface NotificationBlock {

        void notify(IristickMonitor sender, Observer observer);
    }

    public interface Observer {

        void onGlobalStateChanged(IristickMonitor sender, int newState);

        void onHeadsetConnected(IristickMonitor sender, Headset headset);

        void onHeadsetDisconnected(IristickMonitor sender, Headset headset);

        void onPocketUnitConnected(IristickMonitor sender, PocketUnit pocketUnit);

        void onPocketUnitDisconnected(IristickMonitor sender, PocketUnit pocketUnit);

        void onServiceError(IristickMonitor sender, int errorCode);

        void onServiceInitialized(IristickMonitor sender, IristickBinding binding);
    }

    /**
     * Empty implementation of every Observer callback, tied to an owner, so subclasses override
     * only what they handle.
     */
    public static abstract class BaseObserver<T> extends com.jackfelle.jfkit.utilities.BaseObserver<T> implements Observer {
        public BaseObserver(T owner) {
            super(owner);
        }

        @Override
        public void onGlobalStateChanged(IristickMonitor sender, int newState) { }

        @Override
        public void onHeadsetConnected(IristickMonitor sender, Headset headset) { }

        @Override
        public void onHeadsetDisconnected(IristickMonitor sender, Headset headset) { }

        @Override
        public void onPocketUnitConnected(IristickMonitor sender, PocketUnit pocketUnit) { }

        @Override
        public void onPocketUnitDisconnected(IristickMonitor sender, PocketUnit pocketUnit) { }

        @Override
        public void onServiceError(IristickMonitor sender, int errorCode) { }

        @Override
        public void onServiceInitialized(IristickMonitor sender, IristickBinding binding) { }
    }

    public static IristickMonitor getSharedInstance() {
        return SHARED_INSTANCE.get();
    }

    private static final Lazy<IristickMonitor> SHARED_INSTANCE = Lazy.newSynchronizedInstance(IristickMonitor::new);

    protected ObserversController<Observer> getObservers() {
        return _observers;
    }

    private final ObserversController<Observer> _observers = new ObserversController<>();

    protected ServiceObserver getServiceObserver() {
        return _serviceObserver.get(this);
    }

    /**
     * Created with this monitor as its argument; start and stop both go through
     * getServiceObserver, so unregistering only matches when it returns the instance that start
     * registered.
     */
    private final ParameterizedLazy<ServiceObserver, IristickMonitor> _serviceObserver = ParameterizedLazy.newInstance(ServiceObserver::new);

    public synchronized boolean isStarted() {
        return _started;
    }

    private synchronized void setStarted(boolean value) {
        _started = value;
    }

    /**
     * Read and written only through the synchronized accessors; isStopped is its negation.
     */
    private boolean _started;

    public boolean isStopped() {
        return !isStarted();
    }

    public void addObserver(Observer observer) {
        getObservers().addObserver(observer);
    }

    protected void notifyObservers(NotificationBlock block) {
        // Capturing the monitor weakly means the block given to the controller does not keep it
        // alive; if it has been collected by the time an observer is reached, that observer is
        // skipped.
        WeakReference<IristickMonitor> reference = new WeakReference<>(this);
        getObservers().notifyObservers(obs -> {
            IristickMonitor sender = reference.get();
            if (sender != null) {
                block.notify(sender, obs);
            }
        }, false);
    }

    public void removeObserver(Observer observer) {
        getObservers().removeObserver(observer);
    }

    /**
     * A second start while started returns without registering again; being synchronized with
     * stop, the flag change and the registration happen under one lock.
     */
    public synchronized void start() {
        if (isStarted()) {
            return;
        }

        setStarted(true);

        Logger.logInfo(this, "Started.");

        IristickApp.registerConnectionListener(getServiceObserver(), null);
    }

    /**
     * A stop while already stopped returns at once; otherwise the listener is unregistered before
     * the flag is cleared.
     */
    public synchronized void stop() {
        if (isStopped()) {
            return;
        }

        IristickApp.unregisterConnectionListener(getServiceObserver());

        setStarted(false);

        Logger.logInfo(this, "Stopped.");
    }

    /**
     * Turns each IristickApp callback into a log line and an observer notification; holding its
     * owner weakly, it does not by itself keep the monitor reachable while registered.
     */
    private static class ServiceObserver extends IristickConnection2 {

        public IristickMonitor getOwner() {
            return Utilities.unwrapObject(_owner);
        }

        private final WeakReference<IristickMonitor> _owner;

        public ServiceObserver(IristickMonitor owner) {
            super();

            _owner = Utilities.weakWrapObject(owner);
        }

        @Override
        public void onGlobalStateChanged(final int state) {
            execute(owner -> {
                // Locale.US keeps the log text the same whatever the device locale.
                Logger.logInfo(owner, String.format(Locale.US, "Global state changed. [state = '%s']", stringFromGlobalState(state)));

                owner.notifyObservers((o, obs) -> obs.onGlobalStateChanged(o, state));
            });
        }

        @Override
        public void onHeadsetConnected(final Headset headset) {
            execute(owner -> {
                Logger.logInfo(owner, String.format(Locale.US, "Headset connected. [serial = '%s']", headset.getSerialNumber()));

                owner.notifyObservers((o, obs) -> obs.onHeadsetConnected(o, headset));
            });
        }

        @Override
        public void onHeadsetDisconnected(final Headset headset) {
            execute(owner -> {
                Logger.logInfo(owner, String.format(Locale.US, "Headset disconnected. [serial = '%s']", headset.getSerialNumber()));

                owner.notifyObservers((o, obs) -> obs.onHeadsetDisconnected(o, headset));
            });
        }

        /**
         * The only event logged as an error; observers still get the raw code through
         * onServiceError.
         */
        @Override
        public void onIristickServiceError(final int errorCode) {
            execute(owner -> {
                Logger.logError(owner, String.format(Locale.US, "Service error. [error = '%s']", stringFromServiceError(errorCode)));

                owner.notifyObservers((o, obs) -> obs.onServiceError(o, errorCode));
            });
        }

        @Override
        public void onIristickServiceInitialized(final IristickBinding iristickBinding) {
            execute(owner -> {
                Logger.logInfo(owner, "Service initialized.");

                owner.notifyObservers((o, obs) -> obs.onServiceInitialized(o, iristickBinding));
            });
        }

        @Override
        public void onPocketUnitConnected(final PocketUnit pocketUnit) {
            execute(owner -> {
                Logger.logInfo(owner, String.format(Locale.US, "Pocket unit connected. [serial = '%s']", pocketUnit.getSerialNumber()));

                owner.notifyObservers((o, obs) -> obs.onPocketUnitConnected(o, pocketUnit));
            });
        }

        @Override
        public void onPocketUnitDisconnected(final PocketUnit pocketUnit) {
            execute(owner -> {
                Logger.logInfo(owner, String.format(Locale.US, "Pocket unit disconnected. [serial = '%s']", pocketUnit.getSerialNumber()));

                owner.notifyObservers((o, obs) -> obs.onPocketUnitDisconnected(o, pocketUnit));
            });
        }

        /**
         * Runs the block only while the owning monitor is still reachable; callbacks arriving
         * after it has been collected are ignored without logging.
         */
        protected void execute(Blocks.BlockWithObject<IristickMonitor> block) {
            IristickMonitor owner = getOwner();
            if (owner != null) block.execute(owner);
        }

        /**
         * Gives a readable name for logs only; observers receive the raw code, and codes outside 0
         * to 6 print as '?'.
         */
        private static String stringFromGlobalState(final int state) {
            switch (state) {
                case 0: return "Disconnected";
                case 1: return "Connecting";
                case 2: return "PocketConnected";
                case 3: return "HeadsetConnected";
                case 4: return "FirmwareSyncInProgress";
                case 5: return "FirmwareSyncFailed";
                case 6: return "UnsupportedDevice";
                default: return "?";
            }
        }

        /**
         * Same for service error codes; 5 has no name here, so it and any unlisted code print as
         * '?'.
         */
        private static String stringFromServiceError(final int errorCode) {
            switch (errorCode) {
                case 0: return "Unknown";
                case 1: return "NotInstalledUnattached";
                case 2: return "NotAllowed";
                case 3: return "FutureSDK";
                case 4: return "DeprecatedSDK";
                case 6: return "NotInstalledAttached";
                default: return "?";
            }
        }
    }
}
