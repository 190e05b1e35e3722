/*
 * Defers opening or closing one UvcDev on its UsbUvcBackend through the backend's static helpers.
 */
package com.dorvano.video.backend;

public final class UvcDevRunnable
        implements Runnable {

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                UsbUvcBackend.openUvcDevice(backend, dev);
                return;
            // Kind 0 opens the device; every other value closes it.
            default:
                UsbUvcBackend.closeUvcDevice(backend, dev);
                return;
         }
    }

    public UvcDevRunnable(final UsbUvcBackend backend, final UsbUvcBackend.UvcDev dev, final int kind) {
        super();
        this.kind = kind;
        this.backend = backend;
        this.dev = dev;
    }

    public final int kind;
    public final UsbUvcBackend backend;
    public final UsbUvcBackend.UvcDev dev;
}
