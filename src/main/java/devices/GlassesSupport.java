package devices;

import com.dorvano.utilities.IristickMonitor;

/**
 * Support for smart glasses attached to a phone: refresh starts watching for them, so that a
 * headset plugged in later is reported.
 */
public final class GlassesSupport {
    private GlassesSupport() {}

    public static void refresh() {
        IristickMonitor monitor = IristickMonitor.getSharedInstance();
        if (!monitor.isStarted()) {
            monitor.start();
        }
    }
}
