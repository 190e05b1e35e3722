/*
 * Wraps a USB device event for one UsbUvcBackend in a Runnable so it can run later; kind picks the
 * handler and the backend and device are passed through unchanged.
 */
package com.dorvano.video.backend;

import android.hardware.usb.UsbDevice;

public final class UsbDeviceRunnable
        implements Runnable {

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                UsbUvcBackend.onUsbDeviceAttached(backend, device);
                return;
            case 1:
                UsbUvcBackend.onUsbDeviceDetached(backend, device);
                return;
            // Every kind other than 0 (attached) and 1 (detached) is treated as a permission
            // grant.
            default:
                UsbUvcBackend.onUsbDevicePermissionGranted(backend, device);
                return;
         }
    }

    public UsbDeviceRunnable(final UsbUvcBackend backend, final UsbDevice device, final int kind) {
        super();
        this.kind = kind;
        this.backend = backend;
        this.device = device;
    }

    public final int kind;
    public final UsbUvcBackend backend;
    public final UsbDevice device;
}
