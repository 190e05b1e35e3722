/*
 * Tracks whether the app has any started activity and turns that into a foreground or background
 * state. After start() registers the Helper with the app root's activity lifecycle callbacks, each
 * started activity is added to a set and each stopped one is removed. After every change the state
 * is recomputed from the set's size. When the state actually changes, it is logged and broadcast
 * to observers. stop() unregisters the Helper, empties the set and returns to UNKNOWN, and one
 * shared instance is created lazily on first request.
 */
package com.dorvano.core.utilities;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.dorvano.logs.Logger;
import com.dorvano.roots.AppObject;
import com.dorvano.roots.AppRoot;
import com.jackfelle.jfkit.utilities.Lazy;
import com.jackfelle.jfkit.utilities.ObserversController;
import com.jackfelle.jfkit.utilities.ParameterizedLazy;

import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class BackgroundStateMonitor extends AppObject {

    //Static variables

    private final static Lazy<BackgroundStateMonitor> SHARED_INSTANCE = Lazy.newSynchronizedInstance(BackgroundStateMonitor::new);

    //Enumerators

    public enum BackgroundState {

        UNKNOWN, BACKGROUND, FOREGROUND
    }

    //Observer classes & interfaces

    private static class Helper extends com.jackfelle.jfkit.utilities.BaseObserver<BackgroundStateMonitor> implements Application.ActivityLifecycleCallbacks {

        public Helper(BackgroundStateMonitor owner) {
            super(owner);
        }

        //ActivityLifecycleCallbacks

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

            // A null activity is ignored so it can never enter the tracked set.
            if (activity != null) execute(v -> v.addStartedActivity(activity));
        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

            // Removing an activity that was never added leaves the set unchanged, but the state is
            // still recomputed.
            if (activity != null) execute(v -> v.removeStartedActivity(activity));
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }

        //ActivityLifecycleCallbacks
    }

    /**
     * No-op implementation of every Observer method, so a subclass overrides only the callbacks it
     * cares about.
     */
    public static class BaseObserver<OwnerType> extends com.jackfelle.jfkit.utilities.BaseObserver<OwnerType> implements Observer {

        public BaseObserver(OwnerType owner) {
            super(owner);
        }

        //Observer

        @Override
        public void onApplicationDidChangeState(BackgroundStateMonitor sender, BackgroundState newState, BackgroundState previousState) {

        }

        @Override
        public void onApplicationDidEnterBackground(BackgroundStateMonitor sender) {

        }

        @Override
        public void onApplicationDidEnterForeground(BackgroundStateMonitor sender) {

        }

        //Observer
    }

    public interface Observer {

        /**
         * Fires on every state transition, including the first one out of UNKNOWN and the return
         * to UNKNOWN on stop().
         */
        void onApplicationDidChangeState(BackgroundStateMonitor sender, BackgroundState newState, BackgroundState previousState);

        /**
         * Fires only for a transition into BACKGROUND whose previous state was known.
         */
        void onApplicationDidEnterBackground(BackgroundStateMonitor sender);

        void onApplicationDidEnterForeground(BackgroundStateMonitor sender);
    }

    //Observer classes & interfaces

    //Instance variables

    private final ParameterizedLazy<Helper, BackgroundStateMonitor> _helper = ParameterizedLazy.newSynchronizedInstance(Helper::new);
    /**
     * Holds registered observers; notifications go through it in the order notifyStateChange
     * issues them.
     */
    private final ObserversController<Observer> _notifier = new ObserversController<>();
    /**
     * A set, so an activity reported started twice is counted once. It is wrapped as synchronized
     * because lifecycle callbacks and stop() both modify it.
     */
    private final Set<Activity> _startedActivities = Collections.synchronizedSet(new HashSet<>());
    /**
     * Guards start() and stop() so that each registers or unregisters the Helper at most once per
     * cycle.
     */
    private boolean _started;
    /**
     * Stays UNKNOWN until the first started or stopped event after start(), and goes back to
     * UNKNOWN on stop().
     */
    private BackgroundState _state = BackgroundState.UNKNOWN;

    //Instance variables

    //Computed

    public boolean isAppInBackground() {

        return getState() == BackgroundState.BACKGROUND;
    }

    public boolean isAppInForeground() {

        return getState() == BackgroundState.FOREGROUND;
    }

    private Helper getHelper() {

        return _helper.get(this);
    }

    private ObserversController<Observer> getNotifier() {

        return _notifier;
    }

    public synchronized boolean isStarted() {

        return _started;
    }

    private synchronized void setStarted(boolean started) {

        _started = started;
    }

    private Set<Activity> getStartedActivities() {

        return _startedActivities;
    }

    public synchronized BackgroundState getState() {

        return _state;
    }

    /**
     * The early return on an equal state keeps observers from hearing repeated transitions. For
     * example, a second activity starting while the app is already FOREGROUND produces no log and
     * no notification. Logging and notifying happen while the monitor's lock is held.
     */
    private synchronized void setState(BackgroundState state) {

        var oldState = _state;

        if (oldState == state) {

            return;
        }

        _state = state;

        // Both helpers receive the old state, so they can tell a first determination (old state
        // UNKNOWN) from a real transition.
        logStateChange(state, oldState);
        notifyStateChange(state, oldState);
    }

    //Computed

    //Static methods

    public static BackgroundStateMonitor getSharedInstance() {

        return SHARED_INSTANCE.get();
    }

    //Static methods

    //Constructors

    private BackgroundStateMonitor() {

        super(true);
    }

    //Constructors

    //Instance methods

    protected void addStartedActivity(Activity activity) {

        // The set is updated before the state is recomputed, so the new size already includes this
        // activity.
        getStartedActivities().add(activity);
        updateAppInBackgroundValue();
    }

    protected void removeStartedActivity(Activity activity) {

        getStartedActivities().remove(activity);
        updateAppInBackgroundValue();
    }

    private void updateAppInBackgroundValue() {

        // Example: with two started activities, one stopping leaves size 1, so the state stays
        // FOREGROUND and nothing is reported. When the other stops, size 0 gives BACKGROUND, which
        // is logged and notified.
        setState((getStartedActivities().size() == 0 ? BackgroundState.BACKGROUND : BackgroundState.FOREGROUND));
    }

    public void addObserver(Observer observer) {

        getNotifier().addObserver(observer);
    }

    private void notifyStateChange(final BackgroundState state, BackgroundState previousState) {

        var notifier = getNotifier();

        // The generic change callback always goes out first, before any enter-background or
        // enter-foreground callback.
        notifier.notifyObservers(v -> v.onApplicationDidChangeState(BackgroundStateMonitor.this, state, previousState));

        // On the first determination after start() (UNKNOWN to a known state), observers get only
        // the change callback and no "entered" event.
        if (previousState == BackgroundState.UNKNOWN) {

            return;
        }

        // A transition to UNKNOWN matches neither branch, so stop() produces only the change
        // callback.
        if (state == BackgroundState.BACKGROUND) {

            notifier.notifyObservers(v -> v.onApplicationDidEnterBackground(BackgroundStateMonitor.this));
        }
        else if (state == BackgroundState.FOREGROUND) {

            notifier.notifyObservers(v -> v.onApplicationDidEnterForeground(BackgroundStateMonitor.this));
        }
    }

    public void removeObserver(Observer observer) {

        getNotifier().removeObserver(observer);
    }

    /**
     * Calling start() again while started does nothing, so the Helper is never registered twice.
     */
    public synchronized void start() {

        if (isStarted()) {

            return;
        }

        setStarted(true);
        AppRoot.getSharedInstance().registerActivityLifecycleCallbacks(getHelper());
    }

    /**
     * Unregisters first so no lifecycle callback can repopulate the set. The set is then cleared,
     * and setState notifies observers of the move from the last known state to UNKNOWN.
     */
    public synchronized void stop() {

        if (!isStarted()) {

            return;
        }

        setStarted(false);
        AppRoot.getSharedInstance().unregisterActivityLifecycleCallbacks(getHelper());
        getStartedActivities().clear();
        setState(BackgroundState.UNKNOWN);
    }

    //Instance methods

    //Logging methods

    private void logStateChange(BackgroundState state, BackgroundState oldState) {

        // The wording depends on the old state. "went"/"returned" is used for a real transition,
        // and "is" when the previous state was UNKNOWN.
        switch (state) {

            case BACKGROUND:
                Logger.logInfo(getLogTag(), String.format(Locale.US, "Application %s in background.", oldState != BackgroundState.UNKNOWN ? "went" : "is"));
                break;

            case FOREGROUND:
                Logger.logInfo(getLogTag(), String.format(Locale.US, "Application %s in foreground.", oldState != BackgroundState.UNKNOWN ? "returned" : "is"));
                break;

            case UNKNOWN:
                Logger.logInfo(getLogTag(), "Application background state unknown.");
                break;
        }
    }

    //Logging methods
}
