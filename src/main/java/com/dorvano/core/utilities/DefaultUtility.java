package com.dorvano.core.utilities;

import com.dorvano.client.layout.fragments.expert.ExpertCallbackRouter;
import com.jackfelle.jfkit.utilities.Lazy;
import com.jackfelle.jfkit.utilities.Observers;

/**
 * Tells the registered ScreenControllers when the application enters the foreground or the
 * background, as BackgroundStateMonitor sees it. start and stop follow the application's life.
 */
public final class DefaultUtility implements BackgroundStateMonitor.Observer {
    private static final Lazy<DefaultUtility> instance = Lazy.newSynchronizedInstance(new ExpertCallbackRouter(0));

    private final Observers<ScreenController> controllers = new Observers<>();

    public static DefaultUtility getInstance() {
        return instance.get();
    }

    public final void register(ScreenController controller) {
        controllers.addObserver(controller);
    }

    public final void unregister(ScreenController controller) {
        controllers.removeObserver(controller);
    }

    public final void start() {
        BackgroundStateMonitor monitor = BackgroundStateMonitor.getSharedInstance();
        monitor.addObserver(this);
        monitor.start();
    }

    public final void stop() {
        BackgroundStateMonitor monitor = BackgroundStateMonitor.getSharedInstance();
        monitor.stop();
        monitor.removeObserver(this);
    }

    @Override
    public final void onApplicationDidChangeState(BackgroundStateMonitor sender, BackgroundStateMonitor.BackgroundState newState, BackgroundStateMonitor.BackgroundState previousState) {
    }

    @Override
    public final void onApplicationDidEnterBackground(BackgroundStateMonitor sender) {
        controllers.notifyObservers(new ExpertCallbackRouter(this, 24), false);
    }

    @Override
    public final void onApplicationDidEnterForeground(BackgroundStateMonitor sender) {
        controllers.notifyObservers(new ExpertCallbackRouter(this, 23), false);
    }
}
